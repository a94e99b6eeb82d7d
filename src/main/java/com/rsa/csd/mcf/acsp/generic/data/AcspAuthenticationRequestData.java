/*
 * Wraps an AcspAuthenticationRequest so it can be passed wherever a CredentialDataPayload is
 * expected; the payload is only stored and returned.
 */
package com.rsa.csd.mcf.acsp.generic.data;

import com.rsa.acsp.AcspAuthenticationRequest;
import com.rsa.csd.mcf.payload.CredentialDataPayload;

public class AcspAuthenticationRequestData implements CredentialDataPayload {

	private AcspAuthenticationRequest payload;
	
	public AcspAuthenticationRequest getPayload() {
		return payload;
	}
	public void setPayload(AcspAuthenticationRequest payload) {
		this.payload = payload;
	}
}
