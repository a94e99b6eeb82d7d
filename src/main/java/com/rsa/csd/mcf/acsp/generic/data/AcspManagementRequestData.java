/*
 * Wraps an AcspManagementRequest for the CredentialManagementRequestPayload interface and carries
 * a CredentialProvisioningStatus alongside it. The two are set separately, and neither is checked
 * against or derived from the other.
 */
package com.rsa.csd.mcf.acsp.generic.data;

import com.rsa.acsp.AcspManagementRequest;
import com.rsa.csd.mcf.CredentialProvisioningStatus;
import com.rsa.csd.mcf.payload.CredentialManagementRequestPayload;

public class AcspManagementRequestData implements CredentialManagementRequestPayload {

	private AcspManagementRequest payload;
	/**
	 * Starts null; only setCredentialProvisioningStatus assigns it.
	 */
	private CredentialProvisioningStatus credentialProvisioningStatus;
	
	public AcspManagementRequest getPayload() {
		return payload;
	}
	public void setPayload(AcspManagementRequest payload) {
		this.payload = payload;
	}
	
	public CredentialProvisioningStatus getCredentialProvisioningStatus() {
		return credentialProvisioningStatus;
	}
	public void setCredentialProvisioningStatus(
			CredentialProvisioningStatus credentialProvisioningStatus) {
		this.credentialProvisioningStatus = credentialProvisioningStatus;
	}
}
