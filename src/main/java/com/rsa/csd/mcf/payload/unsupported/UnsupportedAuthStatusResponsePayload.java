/*
 * Answers every status query as unsupported: a fixed UNSUPPORTED call status, and null for both
 * the authentication result and the channel call statuses.
 */
package com.rsa.csd.mcf.payload.unsupported;

import com.rsa.acsp.CallStatus;
import com.rsa.acsp.CallStatusCode;
import com.rsa.acsp.StatusDescription;
import com.rsa.csd.mcf.payload.AuthenticationResult;
import com.rsa.csd.mcf.payload.CredentialAuthStatusResponsePayload;

public class UnsupportedAuthStatusResponsePayload implements CredentialAuthStatusResponsePayload {

	private static final CallStatus callStatus = new CallStatus(CallStatusCode.UNSUPPORTED, new StatusDescription("Unsupported operation."));

	@Override
	public CallStatus getCallStatus() {
		return callStatus;
	}

	/**
	 * Discards its argument, so getCallStatus keeps returning the shared UNSUPPORTED status.
	 */
	public void setCallStatus(CallStatus callStatus) {
	}

	@Override
	public AuthenticationResult getAuthenticationResult() {
		return null;
	}

	@Override
	public String[] getChannelCallStaus() {
		return null;
	}

}
