package com.rsa.csd.dao.api.value;

import java.io.Serializable;

/**
 * Key of an ImageTextValue: the image id together with the locale of its text.
 */
public class ImageTextValueId implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Together with locale this forms the key, so one image can carry one text per locale.
	 */
	private Long imageid;

	private String locale;

	public ImageTextValueId(Long imageid, String locale) {
		this.imageid = imageid;
		this.locale = locale;
	}
}
