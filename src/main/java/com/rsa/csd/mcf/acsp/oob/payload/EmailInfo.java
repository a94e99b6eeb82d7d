package com.rsa.csd.mcf.acsp.oob.payload;

/**
 * This object holds the e-mail address of an OOB contact.
 */
public class EmailInfo extends OOBContactInfoObject {

	String address;

	public String getAddress() {
		return this.address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
