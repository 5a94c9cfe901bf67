package com.zenlevio.patient.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Bitmap helpers for avatars and case pictures.
 */
public class ToolImage {
	// Target edge used when the view is not laid out yet (width or height 0).
	private static final int DEFAULT_EDGE = 480;
	// compressImage lowers the JPEG quality until the data is at most this size.
	private static final int MAX_BYTES = 100 * 1024;

	/**
	 * Decodes the file scaled down (power of two) to at least width × height; null on failure.
	 */
	public static Bitmap decodeThumbBitmapForFile(String path, int width, int height) {
		if (path == null || path.length() == 0 || !new File(path).isFile()) {
			return null;
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			decode(path, opts);
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return null;
			}
			int reqW = width > 0 ? width : DEFAULT_EDGE;
			int reqH = height > 0 ? height : DEFAULT_EDGE;
			int sample = 1;
			while (opts.outWidth / (sample * 2) >= reqW && opts.outHeight / (sample * 2) >= reqH) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			return decode(path, opts);
		} catch (OutOfMemoryError e) {
			Lg.e("ToolImage", "decodeThumbBitmapForFile OOM " + path);
			return null;
		} catch (Exception e) {
			Lg.e("ToolImage", "decodeThumbBitmapForFile " + e);
			return null;
		}
	}

	/**
	 * BitmapFactory.decodeFile read through a buffered stream (decodeFile's file-descriptor path
	 * fails on some hosts, Robolectric on JDK 17); null when the file can't be read.
	 */
	public static Bitmap decode(String path, BitmapFactory.Options opts) {
		try (java.io.InputStream in = new java.io.BufferedInputStream(new java.io.FileInputStream(path))) {
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (java.io.IOException e) {
			return null;
		}
	}

	/**
	 * Returns a JPEG-compressed copy (quality lowered step by step to about 100 KB); null on
	 * failure.
	 */
	public static Bitmap compressImage(Bitmap image) {
		if (image == null || image.isRecycled()) {
			return null;
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int quality = 100;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			while (baos.size() > MAX_BYTES && quality > 10) {
				baos.reset();
				quality -= 10;
				image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			}
			byte[] data = baos.toByteArray();
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (OutOfMemoryError e) {
			Lg.e("ToolImage", "compressImage OOM");
			return null;
		} catch (Exception e) {
			Lg.e("ToolImage", "compressImage " + e);
			return null;
		}
	}
}
