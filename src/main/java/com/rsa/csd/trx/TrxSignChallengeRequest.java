/*
 * Extends AcspChallengeRequest with one Payload carrying the transaction details; it stays null
 * until setPayload runs.
 */
package com.rsa.csd.trx;

import com.rsa.acsp.AcspChallengeRequest;

public class TrxSignChallengeRequest extends AcspChallengeRequest {
	private Payload payload;

	public Payload getPayload() {
		return payload;
	}
	public void setPayload(Payload value) {
		this.payload = value;
	}
}
