/*
 * Returns an empty contact-info string instead of null, so callers need no null check.
 */
package com.rsa.csd.mcf.payload.unsupported;

import com.rsa.csd.mcf.payload.CredentialChallengeRequestPayload;

public class UnsupportedChallengeRequestPayload implements CredentialChallengeRequestPayload {

	@Override
	public String formatContactInfo() {
		return "";
	}

}
