/*
 * Management response that always reports the UNSUPPORTED call status and a null ACSP account id;
 * both setters discard their arguments, so neither value can change.
 */
package com.rsa.csd.mcf.payload.unsupported;

import com.rsa.acsp.CallStatus;
import com.rsa.acsp.CallStatusCode;
import com.rsa.acsp.StatusDescription;
import com.rsa.csd.mcf.payload.CredentialManagementResponsePayload;

public class UnsupportedManagementResponsePayload implements CredentialManagementResponsePayload {

	private static final CallStatus callStatus = new CallStatus(CallStatusCode.UNSUPPORTED, new StatusDescription("Unsupported operation."));

	@Override
	public CallStatus getCallStatus() {
		return callStatus;
	}

	public void setCallStatus(CallStatus callStatus) {
	}

	@Override
	public String getAcspAccountId() {
		return null;
	}

	/**
	 * No-op, like setCallStatus.
	 */
	public void setAcspAccountId(String acspAccountId) {
	}

}
