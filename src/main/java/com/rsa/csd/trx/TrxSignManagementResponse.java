/*
 * Extends AcspManagementResponse with one string field, an encrypted HMAC key, read and written
 * through getENCRYPTED_HMAC_KEY and its setter.
 */
package com.rsa.csd.trx;

import com.rsa.acsp.AcspManagementResponse;

public class TrxSignManagementResponse extends AcspManagementResponse {
	private String ENCRYPTED_HMAC_KEY;

	public String getENCRYPTED_HMAC_KEY() {
		return ENCRYPTED_HMAC_KEY;
	}
	public void setENCRYPTED_HMAC_KEY(String value) {
		this.ENCRYPTED_HMAC_KEY = value;
	}
}
