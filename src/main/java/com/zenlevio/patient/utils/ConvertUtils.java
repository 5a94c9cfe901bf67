package com.zenlevio.patient.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Conversions between stored data and bitmaps.
 */
public class ConvertUtils {

	/**
	 * Decodes image bytes (e.g. a Base64-decoded avatar); null for empty or undecodable input.
	 */
	public static Bitmap Bytes2Bitmap(byte[] b) {
		if (b == null || b.length == 0) {
			return null;
		}
		try {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} catch (Exception e) {
			return null;
		}
	}
}
