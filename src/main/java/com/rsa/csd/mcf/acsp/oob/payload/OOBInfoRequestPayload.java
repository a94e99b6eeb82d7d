package com.rsa.csd.mcf.acsp.oob.payload;

import com.rsa.csd.mcf.payload.CredentialAuthStatusRequestPayload;
import com.rsa.csd.mcf.payload.CredentialDataPayload;

/**
 * Carries the token the user entered, for authenticate; getAuthStatus takes it with no token.
 */
public class OOBInfoRequestPayload implements CredentialDataPayload, CredentialAuthStatusRequestPayload {

	/**
	 * Null when not set, which is how getAuthStatus takes it.
	 */
	String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
