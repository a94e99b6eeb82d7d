/*
 * Wraps an AcspAuthStatusRequest so it can be passed wherever a CredentialAuthStatusRequestPayload
 * is expected; the payload is only stored and returned.
 */
package com.rsa.csd.mcf.acsp.generic.data;

import com.rsa.acsp.AcspAuthStatusRequest;
import com.rsa.csd.mcf.payload.CredentialAuthStatusRequestPayload;

public class AcspAuthStatusRequestData implements CredentialAuthStatusRequestPayload {

	private AcspAuthStatusRequest payload;
	
	public AcspAuthStatusRequest getPayload() {
		return payload;
	}
	public void setPayload(AcspAuthStatusRequest payload) {
		this.payload = payload;
	}
}
