package com.zenlevio.patient.utils.http.requests;

import org.json.JSONObject;

/**
 * Result of an HttpRequest, delivered on the main thread.
 */
public interface HttpCallBack {
	void success(JSONObject jsonObject);

	void failed(String msg);
}
