package com.zenlevio.patient.chat.applib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chat side's own preferences: the chat account and password, so the signed-in chat user
 * survives a restart. init(Context) runs in HXSDKHelper.onInit, before any page.
 */
public class HXPreferenceUtils {
	private static final String NAME = "hx_saveInfo";
	private static final String KEY_HX_ID = "hx_id";
	private static final String KEY_PASSWORD = "hx_password";
	private static HXPreferenceUtils instance;
	private final SharedPreferences sp;

	private HXPreferenceUtils(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static synchronized void init(Context context) {
		instance = new HXPreferenceUtils(context);
	}

	public static HXPreferenceUtils getInstance() {
		return instance;
	}

	public String getHXId() {
		return sp.getString(KEY_HX_ID, null);
	}

	public void setHXId(String hxId) {
		sp.edit().putString(KEY_HX_ID, hxId).commit();
	}

	public String getPassword() {
		return sp.getString(KEY_PASSWORD, null);
	}

	public void setPassword(String password) {
		sp.edit().putString(KEY_PASSWORD, password).commit();
	}
}
