/*
 * Fixed result for a timed-out transaction. The constructor builds both values once, and the
 * getters return those same objects on every call.
 */
package com.rsa.csd.mcf.acsp.generic.data;

import com.rsa.acsp.CallStatus;
import com.rsa.acsp.CallStatusCode;
import com.rsa.acsp.StatusDescription;
import com.rsa.csd.mcf.payload.AuthStatusCode;
import com.rsa.csd.mcf.payload.AuthenticationResult;
import com.rsa.csd.mcf.payload.CredentialAuthResultPayload;

public class TimedoutAuthResultPayload implements CredentialAuthResultPayload {

	private AuthenticationResult authenticationResult;
	private CallStatus callStatus;
	
	public TimedoutAuthResultPayload() {
		// FAIL with a score of 1000, well above the 80 that AcspAuthenticationResponseData always
		// uses.
		authenticationResult = new AuthenticationResult(AuthStatusCode.FAIL,1000);
		
		// The call itself is reported as SUCCESS with a timeout description, so the failure shows
		// in the authentication result and not in the call status.
		callStatus = new CallStatus(CallStatusCode.SUCCESS,new StatusDescription("Transaction is timed out"));
	}
	
	@Override
	public AuthenticationResult getAuthenticationResult() {
		return authenticationResult;
	}

	@Override
	public CallStatus getCallStatus() {
		return callStatus;
	}

}
