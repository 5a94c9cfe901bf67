package com.zenlevio.patient.utils;

import android.util.Log;

/**
 * Log wrapper: never throws on null or odd text; set DEBUG false to silence it in a release.
 */
public class Lg {
	public static boolean DEBUG = true;
	private static final String TAG = "zenlevio";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag(tag), text(msg));
		}
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag(tag), text(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag(tag), text(msg));
		}
	}

	private static String tag(String tag) {
		return tag == null || tag.length() == 0 ? TAG : tag;
	}

	private static String text(String msg) {
		return msg == null ? "null" : msg;
	}
}
