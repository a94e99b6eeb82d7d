/*
 * Serializable holder for one image text record: a composite ImageTextValueId, the image path,
 * alternative text and keywords. The three-argument constructor leaves altText null. The id-only
 * and no-argument constructors leave all remaining fields null.
 */
package com.rsa.csd.dao.api.value;

import java.io.Serializable;

public class ImageTextValue implements Serializable {

	private ImageTextValueId id;
	private String path;
	private String altText;
	private String keywords;
	
	public ImageTextValue() {
	}

	public ImageTextValue(ImageTextValueId id) {
		this.id = id;
	}

	public ImageTextValue(ImageTextValueId id, String path, String keywords) {
		this.id = id;
		this.path = path;
		this.keywords = keywords;
	}
	
	public ImageTextValue(ImageTextValueId id, String path, String altText, String keywords) {
		this.id = id;
		this.path = path;
		this.altText = altText;
		this.keywords = keywords;
	}

	public ImageTextValueId getId() {
		return id;
	}

	public void setId(ImageTextValueId id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	/**
	 * @return the altText
	 */
	public String getAltText() {
		return altText;
	}

	/**
	 * @param altText the altText to set
	 */
	public void setAltText(String altText) {
		this.altText = altText;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

}
