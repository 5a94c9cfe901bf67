// Stand-in for the Easemob 2 chat SDK (in memory): called members only.
package com.easemob;

/** Result of an asynchronous chat call. */
public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
