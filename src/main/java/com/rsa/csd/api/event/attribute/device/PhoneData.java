/*
 * Identifies a device by a phone number split into country code, area code, extension and number,
 * with value-based equals and hashCode over those four strings.
 */
package com.rsa.csd.api.event.attribute.device;

import com.taldania.utils.Utils;

public class PhoneData extends DeviceIdentifier {

	private String countryCode;
	private String areaCode;
	private String extension;
	private String phoneNo;

	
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

	public String getExtension() {
		return this.extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	/**
	 * Each field must either be null on both sides or be equal by String.equals; a null or
	 * non-PhoneData argument gives false.
	 */
	public boolean equals(Object o) {
		if ((o instanceof PhoneData)) {
			PhoneData pd = (PhoneData) o;
			
	
			return (((this.areaCode == null) && (pd.getAreaCode() == null))
					|| ((this.areaCode != null) && (this.areaCode.equals(pd.getAreaCode()))))
					&& (((this.countryCode == null) && (pd.getCountryCode() == null))
					|| ((this.countryCode != null) && (this.countryCode.equals(pd.getCountryCode()))))
					&& (((this.extension == null) && (pd.getExtension() == null))
					|| ((this.extension != null) && (this.extension.equals(pd.getExtension()))))
					&& (((this.phoneNo == null) && (pd.getPhoneNo() == null))
					|| ((this.phoneNo != null) && (this.phoneNo.equals(pd.getPhoneNo()))));
		}
		return false;
	}

	/**
	 * When Utils.isNull flags phoneNo the result is 0 whatever the other fields hold; otherwise it
	 * sums the hashes of phoneNo and of each other field not flagged. Equal objects share all four
	 * fields, so their sums agree.
	 */
	public int hashCode() {
		return Utils.isNull(this.phoneNo) ? 0
				: (this.phoneNo.hashCode() + (Utils.isNull(this.areaCode) ? 0 : this.areaCode.hashCode())
						+ (Utils.isNull(this.extension) ? 0 : this.extension.hashCode())
						+ (Utils.isNull(this.countryCode) ? 0 : this.countryCode.hashCode()));
	}

	public String getPhoneNo() {
		return this.phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

}
