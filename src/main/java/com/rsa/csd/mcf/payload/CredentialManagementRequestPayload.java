package com.rsa.csd.mcf.payload;

/**
 * Credential management request. This is an interface for CredentialRequestPayload
 * 
 * 
 */
public interface CredentialManagementRequestPayload extends CredentialRequestPayload {
}
