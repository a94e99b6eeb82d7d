/*
 * Wraps an authentication response with its call status and account id, and turns that status into
 * an AuthenticationResult for the CredentialAuthResultPayload interface.
 */
package com.rsa.csd.mcf.acsp.generic.data;

import com.rsa.acsp.AcspAuthenticationResponse;
import com.rsa.acsp.CallStatus;
import com.rsa.acsp.CallStatusCode;
import com.rsa.csd.mcf.payload.AuthStatusCode;
import com.rsa.csd.mcf.payload.AuthenticationResult;
import com.rsa.csd.mcf.payload.CredentialAuthResultPayload;

public class AcspAuthenticationResponseData implements CredentialAuthResultPayload {

	/**
	 * Risk score put on every result from getAuthenticationResult; it never depends on the status.
	 */
	public static final int DEFAULT_RISK_SCORE = 80;
	private AcspAuthenticationResponse payload;
	private CallStatus status;
	private String acspAccountId;
	
	public AcspAuthenticationResponse getPayload() {
		return payload;
	}
	public void setPayload(AcspAuthenticationResponse payload) {
		this.payload = payload;
	}
	public CallStatus getStatus() {
		return status;
	}
	public void setStatus(CallStatus status) {
		this.status = status;
	}
	public String getAcspAccountId() {
		return acspAccountId;
	}
	public void setAcspAccountId(String acspAccountId) {
		this.acspAccountId = acspAccountId;
	}
	@Override
	public CallStatus getCallStatus() {
		return getStatus();
	}

	@Override
	public AuthenticationResult getAuthenticationResult() {
		int riskScore = DEFAULT_RISK_SCORE;
		AuthStatusCode finalCode = AuthStatusCode.FAIL;
		try {
			// The status code is mapped into AuthStatusCode through its string form.
			CallStatusCode code = status.returnStatusCode();
			//map to mcf domain
			finalCode = AuthStatusCode.fromString(code.toString());
			
		}catch (Exception e) {
			// Any exception from reading or mapping the code gives FAIL. For example, if status
			// was never set, the call above throws a NullPointerException and ends up here.
			finalCode = AuthStatusCode.FAIL;
			//report FAIL when the status cannot be mapped
		}
		
		// The score is 80 on both paths, so only the status code tells the outcomes apart.
		return new AuthenticationResult(finalCode,riskScore);
	}
}
