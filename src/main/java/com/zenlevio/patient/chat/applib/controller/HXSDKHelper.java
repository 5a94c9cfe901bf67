package com.zenlevio.patient.chat.applib.controller;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.zenlevio.patient.chat.applib.model.HXNotifier;
import com.zenlevio.patient.chat.applib.utils.HXPreferenceUtils;

/**
 * Glue between the app and the chat service: the one instance is made by the Application
 * (as ChatHXSDKHelper); it owns the notifier and remembers the chat account.
 */
public class HXSDKHelper {
	private static HXSDKHelper me;
	protected Context appContext;
	private HXNotifier notifier;
	private String hxId;
	private String password;

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public synchronized boolean onInit(Context context) {
		appContext = context.getApplicationContext();
		HXPreferenceUtils.init(appContext);
		notifier = new HXNotifier(appContext);
		autoLogin();
		return true;
	}

	/** Signs the saved chat account in again at start, as the SDK does. */
	private void autoLogin() {
		final EMChatManager chat = EMChatManager.getInstance();
		if (chat.isLoggedIn() || getHXId() == null || getPassword() == null) {
			return;
		}
		chat.login(getHXId(), getPassword(), new EMCallBack() {
			@Override
			public void onSuccess() {
				EMGroupManager.getInstance().loadAllGroups();
				chat.loadAllConversations();
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				// the account is unknown to this chat service: stay signed out
			}
		});
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	/** True while the chat service has a signed-in user. */
	public boolean isLogined() {
		return EMChatManager.getInstance().isLoggedIn();
	}

	public String getHXId() {
		if (hxId == null && HXPreferenceUtils.getInstance() != null) {
			hxId = HXPreferenceUtils.getInstance().getHXId();
		}
		return hxId;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
		if (HXPreferenceUtils.getInstance() != null) {
			HXPreferenceUtils.getInstance().setHXId(hxId);
		}
	}

	public String getPassword() {
		if (password == null && HXPreferenceUtils.getInstance() != null) {
			password = HXPreferenceUtils.getInstance().getPassword();
		}
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
		if (HXPreferenceUtils.getInstance() != null) {
			HXPreferenceUtils.getInstance().setPassword(password);
		}
	}

	/**
	 * Signs out of the chat service and forgets the password; callback may be null.
	 * unbindDeviceToken concerns the push token, which the chat stand-in does not hold.
	 */
	public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
		setPassword(null);
		EMChatManager.getInstance().logout(new EMCallBack() {
			@Override
			public void onSuccess() {
				onLogout();
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if (callback != null) {
					callback.onProgress(progress, status);
				}
			}

			@Override
			public void onError(int code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}
		});
	}

	/** Clears what belonged to the signed-out user. */
	protected void onLogout() {
		if (notifier != null) {
			notifier.reset();
		}
	}
}
