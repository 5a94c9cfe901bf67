/*
 * Volley request that POSTs a prepared JSON string as UTF-8 with an application/json content type,
 * adds an optional Cookie header, and parses the answer into a JSONObject for the listener. An
 * answer that is not a JSON object, or text in an unsupported charset, goes to the error listener
 * as a ParseError.
 */
package com.zenlevio.patient.utils.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * POSTs a JSON text body (application/json, UTF-8) and delivers the answer as a JSONObject.
 */
public class JsonObjectPostRequest extends Request<JSONObject> {
	private static final String PROTOCOL_CHARSET = "utf-8";
	private static final String PROTOCOL_CONTENT_TYPE = "application/json; charset=" + PROTOCOL_CHARSET;

	private final Response.Listener<JSONObject> mListener;
	private final String mBody;
	private String mCookie;

	public JsonObjectPostRequest(String url, String body, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mBody = body;
		// Each POST carries its own body: never answer it from the cache or merge it with another
		// request to the same URL.
		setShouldCache(false);
	}

	/**
	 * Sends the cookie text in a Cookie header.
	 */
	public void setSendCookie(String cookie) {
		mCookie = cookie;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Copies the base headers into a HashMap because the base Request returns an empty
		// immutable map, so put would fail on it.
		Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
		if (mCookie != null && mCookie.length() > 0) {
			headers.put("Cookie", mCookie);
		}
		return headers;
	}

	@Override
	public String getBodyContentType() {
		return PROTOCOL_CONTENT_TYPE;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		if (mBody == null) {
			return null;
		}
		try {
			return mBody.getBytes(PROTOCOL_CHARSET);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, falling back to utf-8 when the
			// answer names none.
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
			// new JSONObject throws on an array or an empty body, which lands in the ParseError
			// branch.
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// Volley calls this on its delivery thread, the main thread for a queue made by
		// Volley.newRequestQueue.
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
