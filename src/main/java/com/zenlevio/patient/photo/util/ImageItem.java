package com.zenlevio.patient.photo.util;

import android.graphics.Bitmap;

/**
 * One picked picture: a file path (camera shot, downloaded attachment) and/or a bitmap.
 */
public class ImageItem {
	private String imagePath;
	private Bitmap bitmap;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * The bitmap given, or the file decoded (kept once it could be read); null while the file is
	 * not there yet.
	 */
	public Bitmap getBitmap() {
		if (bitmap == null && imagePath != null) {
			bitmap = Bimp.revitionImageSize(imagePath);
		}
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
