/*
 * Stands in as a credential authentication result that always reports an UNSUPPORTED call status
 * and a FAIL result scored at RSAScore.MAX_SCORE.
 */
package com.rsa.csd.mcf.payload.unsupported;

import com.rsa.acsp.CallStatus;
import com.rsa.acsp.CallStatusCode;
import com.rsa.acsp.StatusDescription;
import com.rsa.csd.api.RSAScore;
import com.rsa.csd.mcf.payload.AuthStatusCode;
import com.rsa.csd.mcf.payload.AuthenticationResult;
import com.rsa.csd.mcf.payload.CredentialAuthResultPayload;

public class UnsupportedAuthResultPayload implements CredentialAuthResultPayload {

	/**
	 * Both objects are built once per class, so every instance hands the same two objects to every
	 * caller.
	 */
	private static final CallStatus callStatus = new CallStatus(CallStatusCode.UNSUPPORTED, new StatusDescription("Unsupported operation."));

	private static final AuthenticationResult authenticationResult = new AuthenticationResult(AuthStatusCode.FAIL, RSAScore.MAX_SCORE.getScore());

	@Override
	public AuthenticationResult getAuthenticationResult() {
		return authenticationResult;
	}

	@Override
	public CallStatus getCallStatus() {
		return callStatus;
	}

}
