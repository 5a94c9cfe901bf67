package com.zenlevio.patient.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the live pages (BaseAct adds itself in onCreate and removes itself in onDestroy).
 * Not android.app.ActivityManager.
 */
public class ActivityManager {
	private static final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized void addActivity(Activity activity) {
		if (activity != null && !activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public static synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}
}
