package com.zenlevio.patient.photo.util;

import android.content.Context;

/**
 * Resource look-up by name for the photo screens; the screens that pick pictures call init first.
 */
public class Res {
	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	private static int getId(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/** Text of the string resource with this name, or the name itself when there is none. */
	public static String getString(String name) {
		int id = getId(name, "string");
		return id == 0 ? name : context.getString(id);
	}
}
