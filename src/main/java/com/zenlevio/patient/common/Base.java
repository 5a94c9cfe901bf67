/*
 * The request contract implemented by BaseAct and BaseFragment: sending a JSON HTTP request with
 * an optional loading dialog, and queuing Volley requests.
 */
package com.zenlevio.patient.common;

import com.android.volley.Request;
import com.zenlevio.patient.utils.http.requests.HttpCallBack;

public interface Base {
	// 网络请求
	public void Http(String url, String json, String dialogMsg,
			HttpCallBack call, boolean isShow);

	// volley
	public void volleyAdd(Request req);

}
