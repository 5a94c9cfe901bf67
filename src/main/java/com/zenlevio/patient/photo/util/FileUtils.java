package com.zenlevio.patient.photo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import com.zenlevio.patient.utils.Lg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Picture files: the photo folder, saving, Base64 for uploads and downloading server pictures.
 */
public class FileUtils {
	private static final String TAG = "FileUtils";
	/** Folder of camera shots, thumbnails and downloaded pictures (always ends with "/"). */
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/Photo_LJ/";

	public FileUtils(Context context) {
		File dir = new File(SDPATH);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			// no shared storage: keep the pictures in the app's own folder
			File own = context.getExternalFilesDir("Photo_LJ");
			if (own == null) {
				own = new File(context.getFilesDir(), "Photo_LJ");
			}
			own.mkdirs();
			SDPATH = own.getAbsolutePath() + "/";
		}
	}

	/**
	 * Saves bm as JPEG in SDPATH, named after the last segment of picName plus ".JPEG".
	 */
	public static void saveBitmap(Bitmap bm, String picName) {
		if (bm == null || picName == null) {
			return;
		}
		File f = new File(SDPATH, new File(picName).getName() + ".JPEG");
		f.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			Lg.e(TAG, "saveBitmap " + e);
		} finally {
			close(out);
		}
	}

	/** Base64 text (no line breaks) of the bitmap as PNG, as bytes. */
	public byte[] bitmapToBase64(Bitmap bitmap) {
		if (bitmap == null) {
			return new byte[0];
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return Base64.encode(baos.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Base64 text (as bytes) of every picture of Bimp.tempSelectBitmap, in order, as JPEG of at
	 * most 1000 px. Returns a new list: the argument is not added to.
	 */
	public static List<byte[]> imageUrlToBase64(List<byte[]> listByte) {
		List<byte[]> result = new ArrayList<byte[]>();
		for (ImageItem item : Bimp.tempSelectBitmap) {
			Bitmap bm = item.getBitmap();
			if (bm == null) {
				Lg.e(TAG, "imageUrlToBase64 unreadable " + item.getImagePath());
				continue;
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 85, baos);
			result.add(Base64.encode(baos.toByteArray(), Base64.NO_WRAP));
		}
		return result;
	}

	/**
	 * Adds a server picture to Bimp.tempSelectBitmap (in call order) as a file in SDPATH, fetched
	 * in the background unless already there. Returns the file's Uri.
	 */
	public static Uri getImageURI(Context context, final String url) throws IOException {
		if (url == null || !url.startsWith("http")) {
			throw new IOException("not a picture url: " + url);
		}
		final File file = new File(SDPATH, "net_" + Integer.toHexString(url.hashCode())
				+ "_" + Uri.parse(url).getLastPathSegment());
		ImageItem item = new ImageItem();
		item.setImagePath(file.getAbsolutePath());
		Bimp.tempSelectBitmap.add(item);
		if (!file.isFile()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						byte[] data = download(url);
						File part = new File(file.getPath() + ".part");
						FileOutputStream out = new FileOutputStream(part);
						try {
							out.write(data);
						} finally {
							close(out);
						}
						part.renameTo(file);
					} catch (IOException e) {
						Lg.e(TAG, "getImageURI " + url + " " + e);
					}
				}
			}).start();
		}
		return Uri.fromFile(file);
	}

	/** Fetches a picture now (call it off the main thread); null on failure. */
	public static Bitmap getImageURIHeadpic(String url) {
		try {
			byte[] data = download(url);
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			Lg.e(TAG, "getImageURIHeadpic " + url + " " + e);
			return null;
		}
	}

	/**
	 * GETs the url (the code's fixed hosts go to the "server.url" setting when it is set) and
	 * returns the body; IOException unless HTTP 200.
	 */
	public static byte[] download(String url) throws IOException {
		String base = System.getProperty("server.url");
		if (base != null && base.length() > 0) {
			url = url.replaceFirst("^https?://203\\.0\\.113\\.\\d+(:\\d+)?", base);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		InputStream in = null;
		try {
			if (conn.getResponseCode() != 200) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			in = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				baos.write(buf, 0, n);
			}
			return baos.toByteArray();
		} finally {
			close(in);
			conn.disconnect();
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
