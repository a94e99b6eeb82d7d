/*
 * Challenge request whose formatContactInfo always returns an empty string, never null.
 */
package com.rsa.csd.mcf.acsp.stub.payload;

import com.rsa.csd.mcf.payload.CredentialChallengeRequestPayload;

public class StubChallengeRequestPayload implements CredentialChallengeRequestPayload{

	public String formatContactInfo() {
		return "";
	}

	
}
