package com.zenlevio.patient.utils.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlevio.patient.utils.Lg;

/**
 * Shared Gson: maps answer JSON onto the entity classes by field name.
 */
public class GsonUtils {
	private static GsonUtils instance;
	private final Gson gson;

	private GsonUtils() {
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	}

	public static synchronized GsonUtils getInstance() {
		if (instance == null) {
			instance = new GsonUtils();
		}
		return instance;
	}

	/**
	 * The object read from json, or null when json is null or does not fit cls.
	 */
	public <T> T jsonToObject(String json, Class<T> cls) {
		if (json == null) {
			return null;
		}
		try {
			return gson.fromJson(json, cls);
		} catch (Exception e) {
			Lg.e("GsonUtils", "jsonToObject " + cls.getSimpleName() + ": " + e);
			return null;
		}
	}
}
