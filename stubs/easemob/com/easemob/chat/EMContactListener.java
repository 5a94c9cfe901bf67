// Stand-in for the Easemob 2 chat SDK: called members only.
package com.easemob.chat;

/** What the chat service tells the app about its friend requests. */
public interface EMContactListener {
	/** The other side agreed: username is a contact now. */
	void onContactAgreed(String username);
}
