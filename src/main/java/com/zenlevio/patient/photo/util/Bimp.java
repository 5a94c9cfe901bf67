package com.zenlevio.patient.photo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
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
		decode(path, opts);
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
			return decode(path, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	// Read through a stream: decodeFile's file-descriptor path fails on some hosts (Robolectric on JDK 17).
	private static Bitmap decode(String path, BitmapFactory.Options opts) {
		try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			return null;
		}
	}
}
