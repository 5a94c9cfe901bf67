/*
 * Shows a short toast with the application context and returns at once on a null context or
 * message. Called off the main thread, it posts the toast to the main looper, since toasts have to
 * be made there.
 */
package com.zenlevio.patient.utils.sys;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts; safe to call from any thread.
 */
public class ToastUtils {

	public static void showToast(Context context, final String msg) {
		if (context == null || msg == null) {
			return;
		}
		Context app = context.getApplicationContext();
		final Context ctx = app != null ? app : context;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
