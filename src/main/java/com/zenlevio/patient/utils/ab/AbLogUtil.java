package com.zenlevio.patient.utils.ab;

import android.content.Context;
import android.util.Log;

/**
 * Log wrapper; the Context overloads log under the caller's class name.
 */
public class AbLogUtil {
	public static boolean D = true;
	public static boolean I = true;

	public static void d(Context context, String msg) {
		if (D) {
			Log.d(tag(context), msg == null ? "null" : msg);
		}
	}

	public static void i(Context context, String msg) {
		if (I) {
			Log.i(tag(context), msg == null ? "null" : msg);
		}
	}

	public static void i(String tag, String msg) {
		if (I) {
			Log.i(tag == null ? "AbLogUtil" : tag, msg == null ? "null" : msg);
		}
	}

	private static String tag(Context context) {
		// A null context logs under "AbLogUtil"; otherwise the runtime subclass name is the tag.
		return context == null ? "AbLogUtil" : context.getClass().getSimpleName();
	}
}
