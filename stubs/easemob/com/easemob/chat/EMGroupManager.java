// Stand-in for the Easemob 2 chat SDK (in memory): called members only.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/** The signed-in account's groups (the app makes none; the list is usually empty). */
public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();
	private final List<String> allGroups = new ArrayList<String>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** Reads the signed-in account's groups into memory. */
	public void loadAllGroups() {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			EMChatManager.Account account = chat.current();
			synchronized (allGroups) {
				allGroups.clear();
				if (account != null) {
					allGroups.addAll(account.groups);
				}
			}
		}
	}

	/** The group ids loaded by loadAllGroups. */
	public List<String> getAllGroups() {
		synchronized (allGroups) {
			return new ArrayList<String>(allGroups);
		}
	}
}
