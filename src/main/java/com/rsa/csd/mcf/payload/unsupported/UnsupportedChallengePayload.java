/*
 * Challenge payload that reports only the shared UNSUPPORTED call status; both setters discard
 * their arguments, and channel call statuses come back null.
 */
package com.rsa.csd.mcf.payload.unsupported;

import com.rsa.acsp.CallStatus;
import com.rsa.acsp.CallStatusCode;
import com.rsa.acsp.StatusDescription;
import com.rsa.csd.mcf.payload.AuthenticationResult;
import com.rsa.csd.mcf.payload.CredentialChallengePayload;

public class UnsupportedChallengePayload implements CredentialChallengePayload {

	private static final CallStatus callStatus = new CallStatus(CallStatusCode.UNSUPPORTED, new StatusDescription("Unsupported operation."));

	/**
	 * Does nothing, since no field in this class holds an authentication result.
	 */
	public void setAuthenticationResult(AuthenticationResult authenticationResult) {
	}

	@Override
	public CallStatus getCallStatus() {
		return callStatus;
	}

	public void setCallStatus(CallStatus callStatus) {
	}

	@Override
	public String[] getChannelCallStaus() {
		return null;
	}

}
