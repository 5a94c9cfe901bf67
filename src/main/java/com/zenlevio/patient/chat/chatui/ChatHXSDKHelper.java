package com.zenlevio.patient.chat.chatui;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.zenlevio.patient.chat.applib.controller.HXSDKHelper;
import com.zenlevio.patient.chat.chatui.db.UserDao;
import com.zenlevio.patient.chat.chatui.domain.User;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * The app's chat helper: keeps the contact list (chat user name to User, plus the fake
 * "item_new_friends" row) in memory and in the UserDao table, and reads robot menu messages.
 */
public class ChatHXSDKHelper extends HXSDKHelper {
	/** Attribute of a robot message; its JSON holds {"choice": {"title": ..., "items": ...}}. */
	public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
	private Map<String, User> contactList;

	/**
	 * The contacts, loaded from the database on first use; contacts the chat service added since
	 * (requests the other side agreed to) are merged in and saved. Never null.
	 */
	public synchronized Map<String, User> getContactList() {
		if (contactList == null) {
			contactList = appContext == null ? new Hashtable<String, User>()
					: new UserDao(appContext).getContactList();
		}
		if (EMChatManager.getInstance().isLoggedIn()) {
			boolean added = false;
			for (String name : EMContactManager.getInstance().getContactUserNames()) {
				if (!contactList.containsKey(name)) {
					User user = new User();
					user.setUsername(name);
					contactList.put(name, user);
					added = true;
				}
			}
			if (added && appContext != null) {
				new UserDao(appContext).saveContactList(new ArrayList<User>(contactList.values()));
			}
		}
		return contactList;
	}

	public synchronized void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public boolean isRobotMenuMessage(EMMessage message) {
		return robotChoice(message) != null;
	}

	/** The menu's title, "" when the message is not a robot menu. */
	public String getRobotMenuMessageDigest(EMMessage message) {
		JSONObject choice = robotChoice(message);
		return choice == null ? "" : choice.optString("title", "");
	}

	private JSONObject robotChoice(EMMessage message) {
		String msgtype = message.getStringAttribute(MESSAGE_ATTR_ROBOT_MSGTYPE, null);
		if (msgtype == null) {
			return null;
		}
		try {
			return new JSONObject(msgtype).optJSONObject("choice");
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected synchronized void onLogout() {
		super.onLogout();
		contactList = null;
	}
}
