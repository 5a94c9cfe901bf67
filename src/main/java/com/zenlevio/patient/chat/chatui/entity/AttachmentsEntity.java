package com.zenlevio.patient.chat.chatui.entity;

import java.io.Serializable;

/**
 * An attachment of a history record (FamilyHistorysEntity): picture URL and its name.
 */
public class AttachmentsEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String img;
	private String name;

	public String getImg() { return img; }
	public void setImg(String img) { this.img = img; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
