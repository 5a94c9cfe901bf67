/*
 * Lazily creates one shared PackageUtils, holding the application context when there is one so the
 * instance does not keep the caller's own context alive; later calls ignore their argument.
 */
package com.zenlevio.patient.utils.sys;

import android.content.Context;

/**
 * One shared holder of the application context for package queries.
 */
public class PackageUtils {
	private static PackageUtils instance;
	private final Context context;

	private PackageUtils(Context context) {
		this.context = context;
	}

	public static synchronized PackageUtils getInstance(Context context) {
		if (instance == null) {
			Context app = context.getApplicationContext();
			instance = new PackageUtils(app != null ? app : context);
		}
		return instance;
	}
}
