/*
 * Runs a runnable on a view's next animation frame through View.postOnAnimation, which needs Jelly
 * Bean or later.
 */
package com.zenlevio.patient.photo.zoom;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
	public static void postOnAnimation(View v, Runnable r) {
		v.postOnAnimation(r);
	}
}
