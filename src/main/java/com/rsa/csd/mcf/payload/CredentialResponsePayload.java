package com.rsa.csd.mcf.payload;

/**
 * Credential response
 * 
 * 
 */
public interface CredentialResponsePayload extends CredentialPayload {
}
