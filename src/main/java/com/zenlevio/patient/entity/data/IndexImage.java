package com.zenlevio.patient.entity.data;

import java.io.Serializable;

/**
 * A banner of the home page or the doctor-team page: picture URL, the page it opens (hmlPath, sic)
 * and its title.
 */
public class IndexImage implements Serializable {
	private static final long serialVersionUID = 1L;
	private String img;
	private String hmlPath;
	private String title;

	public String getImg() { return img; }
	public String getHmlPath() { return hmlPath; }
	public String getTitle() { return title; }

	@Override
	public String toString() {
		return "IndexImage{img=" + img + ", hmlPath=" + hmlPath + ", title=" + title + "}";
	}
}
