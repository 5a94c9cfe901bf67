// Stand-in for the Easemob 2 chat SDK (in memory): called members only.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/** The messages exchanged with one user, oldest first, and how many received ones are unread. */
public class EMConversation {
	private final String username;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unreadMsgCount;

	public EMConversation(String username) {
		this.username = username;
	}

	/** The other side's user name. */
	public String getUserName() {
		return username;
	}

	public synchronized int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public synchronized int getMsgCount() {
		return messages.size();
	}

	/** The newest message, null when there is none. */
	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	/** Adds the message once; a received one counts as unread. */
	public synchronized void addMessage(EMMessage msg) {
		for (EMMessage m : messages) {
			if (m == msg) {
				return;
			}
		}
		messages.add(msg);
		if (msg.direct == EMMessage.Direct.RECEIVE) {
			unreadMsgCount++;
		}
	}

	public synchronized void markAllMessagesAsRead() {
		unreadMsgCount = 0;
	}
}
