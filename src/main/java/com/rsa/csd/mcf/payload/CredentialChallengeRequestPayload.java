package com.rsa.csd.mcf.payload;

/**
 * CredentialChallengeRequestPayload represents request for an OOB passmark authentication and authorization.
 * This is an interface for CredentialRequestPayload.
 **/

public interface CredentialChallengeRequestPayload extends CredentialRequestPayload {
	/**
	 * Serialize out of band authentication and authorization info to a string value
	 */
	String formatContactInfo();
}
