package com.zenlevio.patient.chat.chatui.domain;

/**
 * A chat contact: the chat user name, the name shown, and the unread count (for
 * "item_new_friends": unread requests and notices).
 */
public class User {
	private String username;
	private String nick;
	private int unreadMsgCount;

	public User() {
	}

	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getNick() { return nick; }
	public void setNick(String nick) { this.nick = nick; }
	public int getUnreadMsgCount() { return unreadMsgCount; }
	public void setUnreadMsgCount(int unreadMsgCount) { this.unreadMsgCount = unreadMsgCount; }

	@Override
	public String toString() {
		return nick == null ? username : nick;
	}
}
