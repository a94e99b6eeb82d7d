/*
 * Extends AcspAuthStatusResponse with one boolean bio validation flag, false until
 * setBioValidation is called.
 */
package com.rsa.csd.trx;

import com.rsa.acsp.AcspAuthStatusResponse;

public class TrxSignAuthStatusResponse extends AcspAuthStatusResponse {
	private boolean bioValidation;

	public boolean getBioValidation() {
		return bioValidation;
	}
	public void setBioValidation(boolean value) {
		this.bioValidation = value;
	}

}
