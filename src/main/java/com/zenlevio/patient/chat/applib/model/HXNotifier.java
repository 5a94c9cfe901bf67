package com.zenlevio.patient.chat.applib.model;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The chat's status-bar notifications. New-message notifications use NOTIFY_ID (and
 * FOREGROUND_NOTIFY_ID while a chat is open); reset() removes them once the user is back in the app.
 */
public class HXNotifier {
	public static final int NOTIFY_ID = 0x0173;
	public static final int FOREGROUND_NOTIFY_ID = 0x0174;
	private final Context appContext;

	public HXNotifier(Context context) {
		appContext = context.getApplicationContext();
	}

	public void reset() {
		NotificationManager nm = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancel(NOTIFY_ID);
			nm.cancel(FOREGROUND_NOTIFY_ID);
		}
	}
}
