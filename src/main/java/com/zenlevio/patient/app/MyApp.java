package com.zenlevio.patient.app;

import android.app.Activity;
import android.app.Application;

import com.easemob.EMCallBack;
import com.zenlevio.patient.chat.chatui.ChatHXSDKHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The Application: creates the chat helper before any page opens, holds the login flag and the
 * chat account, and keeps the list of open order-flow screens so they can be closed together.
 */
public class MyApp extends Application {
	private static MyApp instance;
	/** The order-flow screens (order, confirm, pay ...) that registered themselves. */
	private static final List<Activity> activities = new ArrayList<Activity>();

	/** Whether a patient is signed in to the backend. */
	public boolean IsLogin;

	private ChatHXSDKHelper hxSDKHelper;

	public static MyApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Every page's onResume reaches HXSDKHelper.getInstance().getNotifier().
		hxSDKHelper = new ChatHXSDKHelper();
		hxSDKHelper.onInit(this);
	}

	/** The chat account in use, "" when none. */
	public String getUserName() {
		String name = hxSDKHelper.getHXId();
		return name == null ? "" : name;
	}

	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	/** Signs out of the chat service; callback may be null. */
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		hxSDKHelper.logout(unbindDeviceToken, callback);
	}

	public static void addActivity(Activity activity) {
		synchronized (activities) {
			if (!activities.contains(activity)) {
				activities.add(activity);
			}
		}
	}

	public static void removeActivity(Activity activity) {
		synchronized (activities) {
			activities.remove(activity);
		}
	}

	/** Finishes every registered order-flow screen (not the caller, unless it registered). */
	public static void finishAll() {
		List<Activity> copy;
		synchronized (activities) {
			copy = new ArrayList<Activity>(activities);
			activities.clear();
		}
		for (Activity activity : copy) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
