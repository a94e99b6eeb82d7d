/*
 * Carries a management response with its call status and account id, and exposes both through the
 * CredentialManagementResponsePayload interface.
 */
package com.rsa.csd.mcf.acsp.generic.data;

import com.rsa.acsp.AcspManagementResponse;
import com.rsa.acsp.CallStatus;
import com.rsa.csd.mcf.payload.CredentialManagementResponsePayload;

public class AcspManagementResponseData implements CredentialManagementResponsePayload {

	private AcspManagementResponse payload;
	private CallStatus status;
	private String acspAccountId;
	
	public AcspManagementResponse getPayload() {
		return payload;
	}
	public void setPayload(AcspManagementResponse payload) {
		this.payload = payload;
	}
	/**
	 * @return the status
	 */
	public CallStatus getStatus() {
		return status;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(CallStatus status) {
		this.status = status;
	}
	/**
	 * @return the call status
	 */
	@Override
	public CallStatus getCallStatus() {
		// Same object as getStatus, so it is null until setStatus is called.
		return getStatus();
	}
	/**
	 * Here the account id getter overrides an interface method, so interface callers get whatever
	 * setAcspAccountId stored, which is null by default.
	 */
	@Override
	public String getAcspAccountId() {
		return acspAccountId;
	}
	public void setAcspAccountId(String acspAccountId) {
		this.acspAccountId = acspAccountId;
	}
}
