package com.rsa.csd.mcf.payload;

/**
 * CredentialDataPayload represents a passmark credential data request. This is an interface for CredentialRequestPayload
 *
 */
public interface CredentialDataPayload extends CredentialRequestPayload {
}
