package com.zenlevio.patient.utils.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue. Its HurlStack points the fixed backend hosts at the address in the
 * system property "server.url" (read on every request; unset leaves URLs as written).
 */
public class RequestManager {
	public static final String SERVER_URL_PROPERTY = "server.url";
	// Fixed hosts written in the code (scheme, host and port); the backend is reached over HTTPS.
	private static final String[] HOSTS = { "https://203.0.113.10", "https://203.0.113.1",
			"https://203.0.113.10:8443" };

	private static RequestQueue mRequestQueue;

	private RequestManager() {
	}

	/**
	 * Builds the queue once, from the application context; later calls return the same queue.
	 */
	public static synchronized RequestQueue init(Context context) {
		if (mRequestQueue == null) {
			Context app = context.getApplicationContext();
			mRequestQueue = Volley.newRequestQueue(app != null ? app : context,
					new HurlStack(new HurlStack.UrlRewriter() {
						@Override
						public String rewriteUrl(String originalUrl) {
							return RequestManager.rewriteUrl(originalUrl);
						}
					}));
		}
		return mRequestQueue;
	}

	public static synchronized RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			throw new IllegalStateException("RequestManager.init(Context) has not been called");
		}
		return mRequestQueue;
	}

	/**
	 * Swaps a fixed host prefix (followed by "/", "?" or the end) for System.getProperty
	 * ("server.url"); other URLs, or any URL when the property is unset, come back unchanged.
	 */
	public static String rewriteUrl(String url) {
		String server = System.getProperty(SERVER_URL_PROPERTY);
		if (url == null || server == null || server.trim().length() == 0) {
			return url;
		}
		server = server.trim();
		while (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		for (String host : HOSTS) {
			if (url.startsWith(host)) {
				String rest = url.substring(host.length());
				if (rest.length() == 0 || rest.charAt(0) == '/' || rest.charAt(0) == '?') {
					return server + rest;
				}
			}
		}
		return url;
	}
}
