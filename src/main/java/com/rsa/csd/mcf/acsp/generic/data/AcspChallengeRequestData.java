/*
 * Wraps an AcspChallengeRequest for use as a CredentialChallengeRequestPayload; the payload is
 * stored and returned unchanged.
 */
package com.rsa.csd.mcf.acsp.generic.data;

import com.rsa.acsp.AcspChallengeRequest;
import com.rsa.csd.mcf.payload.CredentialChallengeRequestPayload;

public class AcspChallengeRequestData implements CredentialChallengeRequestPayload{
	
	private AcspChallengeRequest payload;

	public AcspChallengeRequest getPayload() {
		return payload;
	}

	public void setPayload(AcspChallengeRequest payload) {
		this.payload = payload;
	}

	@Override
	public String formatContactInfo() {
		// No contact info is formatted here; this always returns null.
		return null;
	}
	
	

}
