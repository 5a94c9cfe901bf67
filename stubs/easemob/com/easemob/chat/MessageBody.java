// Stand-in for the Easemob 2 chat SDK (in memory): called members only.
package com.easemob.chat;

/** The content of a message (text, picture, file ...). */
public abstract class MessageBody {
}
