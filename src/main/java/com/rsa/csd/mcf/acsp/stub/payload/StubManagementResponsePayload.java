/*
 * Fixed management response reporting a SUCCESS call status and a constant account id.
 * setCallStatus ignores its argument.
 */
package com.rsa.csd.mcf.acsp.stub.payload;

import com.rsa.acsp.CallStatus;
import com.rsa.acsp.CallStatusCode;
import com.rsa.acsp.StatusDescription;
import com.rsa.csd.mcf.payload.CredentialManagementResponsePayload;

public class StubManagementResponsePayload implements CredentialManagementResponsePayload {

	private String acspAccountId;
	public CallStatus getCallStatus() {
		StatusDescription statusDescription = new StatusDescription("nothing to report!");
		CallStatus callStatus = new CallStatus(CallStatusCode.SUCCESS,statusDescription);
		return callStatus;
	}

	public void setCallStatus(CallStatus callStatus) {
	}

	public String getAcspAccountId() {
		// Overwrites the field on every call, so a value stored by setAcspAccountId is replaced
		// before it can be returned.
		acspAccountId = "123456";
		return acspAccountId;
	}

	public void setAcspAccountId(String acspAccountId) {
		this.acspAccountId = acspAccountId;
	}

}
