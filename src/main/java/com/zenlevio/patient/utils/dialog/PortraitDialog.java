package com.zenlevio.patient.utils.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picture source chooser: camera (result 3023, the photo is written to getPhotoUri()) or album
 * (result 3021, the picked Uri comes back in the result's data; getPath turns it into a file).
 */
public class PortraitDialog {
	public static final int PHOTO_PICKED_WITH_DATA = 3021;
	public static final int CAMERA_WITH_DATA = 3023;

	private final Activity mAct;
	private static String mPhotoPath; // static: a screen may build a new dialog (onStart) before the camera answers

	public PortraitDialog(Activity activity) {
		mAct = activity;
	}

	public void show() {
		new AlertDialog.Builder(mAct).setTitle("选择图片")
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (which == 0) {
							takePhoto();
						} else {
							pickPhoto();
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Starts the camera, which writes the full picture to a new file in the app's picture folder.
	 */
	private void takePhoto() {
		File dir = mAct.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(mAct.getCacheDir(), "photo");
		}
		if (!dir.exists() && !dir.mkdirs()) {
			ToastUtils.showToast(mAct, "无法保存照片");
			return;
		}
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		mPhotoPath = file.getPath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		try {
			mAct.startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			ToastUtils.showToast(mAct, "没有找到相机");
		}
	}

	private void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		try {
			mAct.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			ToastUtils.showToast(mAct, "没有找到照片");
		}
	}

	/**
	 * File path of the photo the camera was last asked to take; null before any.
	 */
	public String getPhotoUri() {
		return mPhotoPath;
	}

	/**
	 * File path of a picked picture: a file Uri's path, or a content Uri's MediaStore DATA column;
	 * without one, the content is copied to a cache file. Null when it cannot be read.
	 */
	public String getPath(Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = mAct.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				String path = index >= 0 ? cursor.getString(index) : null;
				if (path != null && new File(path).isFile()) {
					return path;
				}
			}
		} catch (Exception e) {
			Lg.e("PortraitDialog", "getPath query " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return copyToCache(uri);
	}

	private String copyToCache(Uri uri) {
		File out = new File(mAct.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		OutputStream os = null;
		try {
			in = mAct.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			os = new FileOutputStream(out);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				os.write(buf, 0, n);
			}
			return out.getPath();
		} catch (Exception e) {
			Lg.e("PortraitDialog", "getPath copy " + e);
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (Exception ignored) {
			}
		}
	}
}
