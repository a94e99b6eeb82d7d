/*
 * Fixed auth-status response with a successful call status but an authentication status of PENDING
 * and risk 10. AuthenticationResult.wasSuccessful therefore returns false for it, because
 * PENDING's switch value differs from SUCCESS's. Each getter builds new objects and keeps no
 * state.
 */
package com.rsa.csd.mcf.acsp.stub.payload;

import com.rsa.acsp.CallStatus;
import com.rsa.acsp.CallStatusCode;
import com.rsa.acsp.StatusDescription;
import com.rsa.csd.mcf.payload.AuthStatusCode;
import com.rsa.csd.mcf.payload.AuthenticationResult;
import com.rsa.csd.mcf.payload.CredentialAuthStatusResponsePayload;

public class StubAuthStatusResponsePayload implements CredentialAuthStatusResponsePayload {

	public CallStatus getCallStatus() {
		StatusDescription statusDescription = new StatusDescription("nothing to report!");
		CallStatus callStatus = new CallStatus(CallStatusCode.SUCCESS,statusDescription);
		return callStatus;
	}

	/**
	 * Ignores its argument, so getCallStatus keeps returning the fixed SUCCESS status.
	 */
	public void setCallStatus(CallStatus callStatus) {
	}

	public AuthenticationResult getAuthenticationResult() {
		int risk = 10;
		AuthStatusCode authStatusCode = AuthStatusCode.PENDING;
		AuthenticationResult authenticationResult = new AuthenticationResult(authStatusCode, risk);
		return authenticationResult;
	}

	/**
	 * Returns null rather than an array, so callers must check before iterating.
	 */
	public String[] getChannelCallStaus() {
		return null;
	}

}
