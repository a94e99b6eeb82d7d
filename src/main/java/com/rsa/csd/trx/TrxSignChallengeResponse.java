/*
 * Extends AcspChallengeResponse with three strings: an encrypted key, an encrypted transaction
 * payload and a correlation id, each null until its setter runs.
 */
package com.rsa.csd.trx;

import com.rsa.acsp.AcspChallengeResponse;

public class TrxSignChallengeResponse extends AcspChallengeResponse {
	/**
	 * Accessor names keep the upper-case field names, as in getENCRYPTED_KEY and
	 * setENCRYPTED_TRX_PAYLOAD.
	 */
	private String ENCRYPTED_KEY;
	private String ENCRYPTED_TRX_PAYLOAD;
	private String correlationId;

	public String getENCRYPTED_KEY() {
		return ENCRYPTED_KEY;
	}
	public void setENCRYPTED_KEY(String value) {
		this.ENCRYPTED_KEY = value;
	}
	public String getENCRYPTED_TRX_PAYLOAD() {
		return ENCRYPTED_TRX_PAYLOAD;
	}
	public void setENCRYPTED_TRX_PAYLOAD(String value) {
		this.ENCRYPTED_TRX_PAYLOAD = value;
	}
	public String getCorrelationId() {
		return correlationId;
	}
	public void setCorrelationId(String value) {
		this.correlationId = value;
	}
}
