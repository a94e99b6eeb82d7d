package com.rsa.csd.mcf.payload;

/**
 * Credential request interface
 * 
 * 
 */
public interface CredentialRequestPayload extends CredentialPayload {
}
