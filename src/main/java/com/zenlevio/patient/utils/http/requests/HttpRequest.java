/*
 * Wraps one JsonObjectPostRequest with a retry policy and an optional progress dialog, adds it to
 * the queue from RequestManager, and reports back through HttpCallBack. Both Volley listeners
 * close the dialog first and only then call the callback, so the callback may open a new dialog of
 * its own. The dialog is shown only while the page is not finishing. RequestManager.init must have
 * run before getHttpRequest, or the queue lookup throws IllegalStateException.
 */
package com.zenlevio.patient.utils.http.requests;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;

import org.json.JSONObject;

/**
 * One JSON POST through the shared queue. With isShow a progress dialog (its own, closed here)
 * shows dialogMsg until the answer comes; the answer goes to success, a network or parse error
 * to failed.
 */
public class HttpRequest {
	private final Activity mAct;
	private final String url;
	private final JSONObject body;
	private final String dialogMsg;
	private final HttpCallBack callBack;
	private final boolean isShow;
	private ProgressDialog progressDialog;

	public HttpRequest(Activity ctx, String url, JSONObject body, String dialogMsg,
			HttpCallBack callBack, boolean isShow) {
		this.mAct = ctx;
		this.url = url;
		this.body = body;
		this.dialogMsg = dialogMsg;
		this.callBack = callBack;
		this.isShow = isShow;
	}

	public void getHttpRequest() {
		final JsonObjectPostRequest request = new JsonObjectPostRequest(url,
				body == null ? "{}" : body.toString(), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dismiss();
						Lg.d("HttpRequest", url + " -> " + response);
						if (callBack != null) {
							callBack.success(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismiss();
						// A Volley error often has no message; then the class name, e.g.
						// "TimeoutError", is passed to failed.
						String msg = error.getMessage() != null ? error.getMessage()
								: error.getClass().getSimpleName();
						Lg.e("HttpRequest", url + " failed: " + msg);
						if (callBack != null) {
							callBack.failed(msg);
						}
					}
				});
		// 20 s first timeout, one retry, backoff 1.0: the retry's timeout grows by 20 s × 1.0 to
		// 40 s, so a dead server is reported after about 60 s.
		request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
		if (isShow && mAct != null && !mAct.isFinishing()) {
			progressDialog = new ProgressDialog(mAct);
			progressDialog.setMessage(dialogMsg);
			progressDialog.setCanceledOnTouchOutside(false);
			// Back closes the dialog and drops the request: no callback follows.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					request.cancel();
				}
			});
			progressDialog.show();
		}
		RequestManager.getRequestQueue().add(request);
	}

	private void dismiss() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// The page has already gone.
			}
		}
		// Cleared so a later dismiss finds nothing to close.
		progressDialog = null;
	}
}
