/*
 * Holds static state shared app-wide: an integer defaulting to 3 and a shared mutable list of
 * activities.
 */
package com.zenlevio.patient.photo.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {

	public static int num = 3;
	public static List<Activity> activityList = new ArrayList<Activity>();


}
