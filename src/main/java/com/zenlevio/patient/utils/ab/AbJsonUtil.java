package com.zenlevio.patient.utils.ab;

import com.google.gson.Gson;

/**
 * Object to JSON text with Gson (fields by name).
 */
public class AbJsonUtil {
	private static final Gson gson = new Gson();

	public static String toJson(Object src) {
		return gson.toJson(src);
	}
}
