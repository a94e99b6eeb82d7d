package com.rsa.csd.mcf.payload;

/**
 * CredentialValidationRequestPayload represents request for out of band validation. This is interface for CredentialPayload.
 */
public interface CredentialValidationRequestPayload extends CredentialPayload {
}
