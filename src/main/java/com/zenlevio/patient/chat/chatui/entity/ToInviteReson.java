/*
 * Serializable holder for a name, head image URL and invite message.
 */
package com.zenlevio.patient.chat.chatui.entity;

import java.io.Serializable;

public class ToInviteReson implements Serializable {

	public String name;
	public String headUrl;
	/**
	 * 邀请留言
	 */
	public String message;
}
