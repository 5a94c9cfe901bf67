// Stand-in for the Easemob 2 chat SDK (in memory): called members only.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in account's contacts, the friend requests it sent and its blacklist. A request
 * becomes a contact when the other side agrees (contactAgreed, which tests or runs call in the
 * doctor's place); the app's listener is then told on the calling thread.
 */
public class EMContactManager {
	private static final EMContactManager instance = new EMContactManager();
	private volatile EMContactListener listener;

	public static EMContactManager getInstance() {
		return instance;
	}

	/** Sends a friend request with a reason; -1100 when signed out. */
	public void addContact(String username, String reason) throws EaseMobException {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			EMChatManager.Account account = signedIn(chat);
			if (username == null || username.isEmpty() || username.equals(chat.getCurrentUser())) {
				throw new EaseMobException(-1, "cannot add " + username);
			}
			account.requests.put(username, reason);
		}
	}

	/** The requests sent, user name to reason, oldest first (empty when signed out). */
	public Map<String, String> getRequests() {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			EMChatManager.Account account = chat.current();
			return account == null ? new LinkedHashMap<String, String>()
					: new LinkedHashMap<String, String>(account.requests);
		}
	}

	/** One listener, as the SDK keeps it; a later one replaces it. */
	public void setContactListener(EMContactListener listener) {
		this.listener = listener;
	}

	/** The other side agreed to the request: username becomes a contact (the request stays, as agreed). */
	public void contactAgreed(String username) throws EaseMobException {
		EMChatManager chat = EMChatManager.getInstance();
		boolean added;
		synchronized (chat) {
			EMChatManager.Account account = signedIn(chat);
			added = !account.contacts.contains(username);
			if (added) {
				account.contacts.add(username);
			}
		}
		EMContactListener l = listener;
		if (added && l != null) {
			l.onContactAgreed(username);
		}
	}

	/** The contacts' user names (empty when signed out). */
	public List<String> getContactUserNames() {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			EMChatManager.Account account = chat.current();
			return account == null ? new ArrayList<String>() : new ArrayList<String>(account.contacts);
		}
	}

	/** Blocks username's messages (both: also stop sending to them; the stand-in keeps one list). */
	public void addUserToBlackList(String username, boolean both) throws EaseMobException {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			EMChatManager.Account account = signedIn(chat);
			if (!account.blacklist.contains(username)) {
				account.blacklist.add(username);
			}
		}
	}

	public List<String> getBlackListUsernames() {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			EMChatManager.Account account = chat.current();
			return account == null ? new ArrayList<String>() : new ArrayList<String>(account.blacklist);
		}
	}

	private static EMChatManager.Account signedIn(EMChatManager chat) throws EaseMobException {
		EMChatManager.Account account = chat.current();
		if (account == null) {
			throw new EaseMobException(-1100, "not logged in");
		}
		return account;
	}
}
