/*
 * Fixed challenge response whose getCallStatus builds a new SUCCESS call status with a constant
 * description on each call. Both setters discard their argument, so nothing passed in changes what
 * it returns.
 */
package com.rsa.csd.mcf.acsp.stub.payload;

import com.rsa.acsp.CallStatus;
import com.rsa.acsp.CallStatusCode;
import com.rsa.acsp.StatusDescription;
import com.rsa.csd.mcf.payload.AuthenticationResult;
import com.rsa.csd.mcf.payload.CredentialChallengePayload;

public class StubChallengePayload implements CredentialChallengePayload {

	public void setAuthenticationResult(AuthenticationResult authenticationResult) {
	}

	public CallStatus getCallStatus() {
		StatusDescription statusDescription = new StatusDescription("nothing to report!");
		CallStatus callStatus = new CallStatus(CallStatusCode.SUCCESS,statusDescription);
		return callStatus;
	}

	public void setCallStatus(CallStatus callStatus) {
	}

	/**
	 * Returns null, not an empty array.
	 */
	public String[] getChannelCallStaus() {
		return null;
	}


}
