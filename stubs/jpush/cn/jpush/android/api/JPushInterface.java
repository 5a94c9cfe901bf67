// Stand-in for the JPush push SDK (cn.jpush.android.api): keeps whether push is stopped; called members only.
package cn.jpush.android.api;

import android.content.Context;

/**
 * Push is on until stopPush and back on after resumePush; the connection counts as up while push
 * is on. onResume/onPause count the pages on screen (JPush's page statistics).
 */
public class JPushInterface {
	private static boolean stopped;
	private static int resumedPages;

	public static synchronized void onResume(Context context) {
		resumedPages++;
	}

	public static synchronized void onPause(Context context) {
		if (resumedPages > 0) {
			resumedPages--;
		}
	}

	/** Whether a page of the app is on screen, by the onResume/onPause calls. */
	public static synchronized boolean isInForeground() {
		return resumedPages > 0;
	}

	public static synchronized void stopPush(Context context) {
		stopped = true;
	}

	public static synchronized void resumePush(Context context) {
		stopped = false;
	}

	public static synchronized boolean isPushStopped(Context context) {
		return stopped;
	}

	/** True while push is not stopped. */
	public static synchronized boolean getConnectionState(Context context) {
		return !stopped;
	}
}
