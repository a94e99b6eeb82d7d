/*
 * Validation response whose only method builds a new SUCCESS call status with a constant
 * description on each call. It keeps no state.
 */
package com.rsa.csd.mcf.acsp.stub.payload;

import com.rsa.acsp.CallStatus;
import com.rsa.acsp.CallStatusCode;
import com.rsa.acsp.StatusDescription;
import com.rsa.csd.mcf.payload.CredentialValidationResponsePayload;

public class StubValidationResponsePayload implements CredentialValidationResponsePayload {



	public CallStatus getCallStatus() {
		StatusDescription statusDescription = new StatusDescription("nothing to report!");
		CallStatus callStatus = new CallStatus(CallStatusCode.SUCCESS,statusDescription);
		return callStatus;
	}

}
