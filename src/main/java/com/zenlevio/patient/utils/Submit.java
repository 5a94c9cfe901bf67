package com.zenlevio.patient.utils;

import com.zenlevio.patient.entity.data.UserEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the request body: {"u_params": {...credentials}, "d_params": {...data}}, posted as
 * application/json. A null value leaves its key out.
 */
public class Submit {

	/**
	 * Logged-in call: u_params = {mobile, passwd: MD5 of the stored plain password}.
	 */
	public static String postSubmit(UserEntity user, JSONObject d_params) {
		return envelope(credentials(user), d_params);
	}

	/**
	 * Logged-in call used for order pay/delete; same envelope as postSubmit.
	 */
	public static String postSubmit1(UserEntity user, JSONObject d_params) {
		return envelope(credentials(user), d_params);
	}

	/**
	 * Public data: u_params = {}.
	 */
	public static String postSubmitPublic(JSONObject d_params) {
		return envelope(new JSONObject(), d_params);
	}

	/**
	 * Login, register, forgotten password and version check: u_params as the caller gives them.
	 */
	public static String postSubmitLogin(JSONObject u_params, JSONObject d_params) {
		return envelope(u_params, d_params);
	}

	private static JSONObject credentials(UserEntity user) {
		JSONObject u = new JSONObject();
		if (user == null) {
			return u;
		}
		try {
			u.put("mobile", user.getMobile());
			if (user.getPasswd() != null) {
				u.put("passwd", new ToolMD5().getMD5ofStr(user.getPasswd()));
			}
		} catch (JSONException e) {
			Lg.e("Submit", "credentials " + e);
		}
		return u;
	}

	private static String envelope(JSONObject u_params, JSONObject d_params) {
		JSONObject o = new JSONObject();
		try {
			o.put("u_params", u_params == null ? new JSONObject() : u_params);
			o.put("d_params", d_params == null ? new JSONObject() : d_params);
		} catch (JSONException e) {
			// Not reached: both keys and values are non-null.
			Lg.e("Submit", "envelope " + e);
		}
		return o.toString();
	}
}
