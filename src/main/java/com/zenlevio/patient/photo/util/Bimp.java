package com.zenlevio.patient.photo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenlevio.patient.utils.ToolImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures picked for the screen being edited (shared by the photo grids and GalleryActivity).
 */
public class Bimp {
	/** Longest edge kept in memory for a picked picture. */
	private static final int MAX_EDGE = 1000;

	public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

	/**
	 * Decodes a picture file scaled down (power of two) so its longest edge is at most 1000 px;
	 * null when the file is missing or not a picture.
	 */
	public static Bitmap revitionImageSize(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		ToolImage.decode(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_EDGE) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		try {
			return ToolImage.decode(path, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
