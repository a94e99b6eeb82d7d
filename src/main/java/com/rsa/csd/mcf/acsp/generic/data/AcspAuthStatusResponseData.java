/*
 * Carries an auth-status response with its call status and account id, and exposes them through
 * the CredentialAuthStatusResponsePayload interface.
 */
package com.rsa.csd.mcf.acsp.generic.data;

import com.rsa.acsp.AcspAuthStatusResponse;
import com.rsa.acsp.CallStatus;
import com.rsa.csd.mcf.payload.AuthenticationResult;
import com.rsa.csd.mcf.payload.CredentialAuthStatusResponsePayload;

public class AcspAuthStatusResponseData implements CredentialAuthStatusResponsePayload {

	private AcspAuthStatusResponse payload;
	private CallStatus status;
	private String acspAccountId;
	
	public AcspAuthStatusResponse getPayload() {
		return payload;
	}
	public void setPayload(AcspAuthStatusResponse payload) {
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
	
	/**
	 * The interface call status is the value given to setStatus, so it stays null until that
	 * setter runs.
	 */
	@Override
	public CallStatus getCallStatus() {
		return getStatus();
	}
	
	@Override
	public String[] getChannelCallStaus() {
		// Always a new two-element array of empty strings, whatever the payload or status.
		return new String[]{"",""};
	}
	
	@Override
	public AuthenticationResult getAuthenticationResult() {
		// Null for every instance, so callers of the interface cannot rely on an authentication
		// result from this type.
		return null;
	}
}
