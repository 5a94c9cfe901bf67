package com.zenlevio.patient.entity.data;

import java.io.Serializable;

/**
 * An attachment of a family case: picture URL and the name the user gave it.
 */
public class Attachments implements Serializable {
	private static final long serialVersionUID = 1L;
	private String img;
	private String name;

	public String getImg() { return img; }
	public String getName() { return name; }

	@Override
	public String toString() {
		return "Attachments{img=" + img + ", name=" + name + "}";
	}
}
