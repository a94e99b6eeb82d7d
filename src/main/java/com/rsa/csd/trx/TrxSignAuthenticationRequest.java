/*
 * Extends AcspAuthenticationRequest with three boolean flags (offline, approved and bio
 * validation), each false until set, plus a transaction signature string that stays null until
 * set.
 */
package com.rsa.csd.trx;

import com.rsa.acsp.AcspAuthenticationRequest;

public class TrxSignAuthenticationRequest extends AcspAuthenticationRequest {
	private boolean isOffline;
	private boolean approved;
	private boolean bioValidation;
	/**
	 * Held as a string; no format or check is applied here.
	 */
	private String trxSignature;

	public boolean getIsOffline() {
		return isOffline;
	}
	public void setIsOffline(boolean value) {
		this.isOffline = value;
	}
	public boolean getApproved() {
		return approved;
	}
	public void setApproved(boolean value) {
		this.approved = value;
	}
	public boolean getBioValidation() {
		return bioValidation;
	}
	public void setBioValidation(boolean value) {
		this.bioValidation = value;
	}
	public String getTrxSignature() {
		return trxSignature;
	}
	public void setTrxSignature(String value) {
		this.trxSignature = value;
	}
}
