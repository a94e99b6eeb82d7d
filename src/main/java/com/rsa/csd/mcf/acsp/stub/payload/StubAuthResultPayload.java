/*
 * Fixed CredentialAuthResultPayload with no state and no input. Every call to
 * getAuthenticationResult builds a new SUCCESS result with risk 10. Every call to getCallStatus
 * builds a new SUCCESS call status with a constant description.
 */
package com.rsa.csd.mcf.acsp.stub.payload;

import com.rsa.acsp.CallStatus;
import com.rsa.acsp.CallStatusCode;
import com.rsa.acsp.StatusDescription;
import com.rsa.csd.mcf.payload.AuthStatusCode;
import com.rsa.csd.mcf.payload.AuthenticationResult;
import com.rsa.csd.mcf.payload.CredentialAuthResultPayload;

public class StubAuthResultPayload implements CredentialAuthResultPayload {

	public AuthenticationResult getAuthenticationResult() {
		int risk=10;
		AuthStatusCode authStatusCode = AuthStatusCode.SUCCESS;
		AuthenticationResult authenticationResult = new AuthenticationResult(authStatusCode, risk);
		return authenticationResult;
	}

	public CallStatus getCallStatus() {
		StatusDescription statusDescription = new StatusDescription("nothing to report!");
		CallStatus callStatus = new CallStatus(CallStatusCode.SUCCESS,statusDescription);
		return callStatus;
	}

}
