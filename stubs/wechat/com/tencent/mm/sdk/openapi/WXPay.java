// Stand-in for WeChat pay's send-and-answer path (the real SDK sends a PayReq through IWXAPI.sendReq
// and answers in WXPayEntryActivity.onResp): every pay request ends unpaid; only a test may make it answer paid.
package com.tencent.mm.sdk.openapi;

import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelpay.PayReq;

public final class WXPay {
	/** 支付成功 */
	public static final int ERR_OK = 0;
	/** 未支付 (失败) */
	public static final int ERR_COMM = -1;

	public interface PayCallback {
		/** Called on the main thread with ERR_OK or ERR_COMM. */
		void onPayResult(PayReq req, int errCode);
	}

	// Always false here: only test code (by reflection) makes pay requests answer paid.
	private static volatile boolean answerPaid = false;

	private WXPay() {
	}

	/**
	 * Sends the pay request through a handle; the answer arrives later on the main thread.
	 * Returns false (and never answers) when there is no request or no app is registered.
	 */
	public static boolean sendReq(IWXAPI api, final PayReq req, final PayCallback callback) {
		if (api == null || req == null || api.getRegisteredAppId() == null) {
			return false;
		}
		final int errCode = answerPaid ? ERR_OK : ERR_COMM;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onPayResult(req, errCode);
				}
			}
		});
		return true;
	}
}
