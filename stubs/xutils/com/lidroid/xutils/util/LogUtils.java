// Stand-in for xUtils 2 logging (com.lidroid.xutils.util.LogUtils): called members only.
package com.lidroid.xutils.util;

import android.util.Log;

/** Logs under the calling class's name, as xUtils does. */
public class LogUtils {

	public static void i(String content) {
		Log.i(callerTag(), content == null ? "null" : content);
	}

	private static String callerTag() {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		if (trace.length > 2) {
			String cls = trace[2].getClassName();
			return cls.substring(cls.lastIndexOf('.') + 1) + "." + trace[2].getMethodName();
		}
		return "LogUtils";
	}
}
