/*
 * Carries a challenge response with its call status and account id, and exposes them through the
 * CredentialChallengePayload interface.
 */
package com.rsa.csd.mcf.acsp.generic.data;

import com.rsa.acsp.AcspChallengeResponse;
import com.rsa.acsp.CallStatus;
import com.rsa.csd.mcf.payload.CredentialChallengePayload;

public class AcspChallengeResponseData implements CredentialChallengePayload {

	private AcspChallengeResponse payload;
	private CallStatus status;
	private String acspAccountId;
	
	public AcspChallengeResponse getPayload() {
		return payload;
	}
	public void setPayload(AcspChallengeResponse payload) {
		this.payload = payload;
	}
	public CallStatus getStatus() {
		return status;
	}
	public void setStatus(CallStatus status) {
		this.status = status;
	}
	public String getAcspAccountId() {
		return acspAccountId;
	}
	public void setAcspAccountId(String acspAccountId) {
		this.acspAccountId = acspAccountId;
	}
	
	@Override
	public CallStatus getCallStatus() {
		// Same object as getStatus, so it is null until setStatus is called.
		return getStatus();
	}
	
	@Override
	public String[] getChannelCallStaus() {
		// Always a new two-element array of empty strings, whatever the payload or status.
		return new String[]{"",""};
	}
}
