package com.rsa.csd.mcf.acsp.oob.payload;

/**
 * This object holds the phone number of an OOB contact, in parts: country code, area code,
 * number and extension.
 */
public class PhoneInfo extends OOBContactInfoObject {

	/**
	 * The parts stay separate, with nothing joined or formatted here. Any part may be null, and
	 * the fields are package-private.
	 */
	String countryCode;
	String areaCode;
	String phoneNumber;
	String extension;

	public String getCountryCode() {
		return this.countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getAreaCode() {
		return this.areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getPhoneNumber() {
		return this.phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getExtension() {
		return this.extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

}
