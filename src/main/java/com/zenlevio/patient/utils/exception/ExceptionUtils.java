package com.zenlevio.patient.utils.exception;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * Hands results of worker threads back to a page's Handler.
 */
public class ExceptionUtils {
	private final Activity mAct;

	private ExceptionUtils(Activity act) {
		mAct = act;
	}

	public static ExceptionUtils init(Activity act) {
		return new ExceptionUtils(act);
	}

	/**
	 * Sends Message{what, obj} to the handler (not when its page is finishing).
	 */
	public void sendHandler(Handler handler, int what, Object obj) {
		if (handler == null || (mAct != null && mAct.isFinishing())) {
			return;
		}
		handler.sendMessage(handler.obtainMessage(what, obj));
	}
}
