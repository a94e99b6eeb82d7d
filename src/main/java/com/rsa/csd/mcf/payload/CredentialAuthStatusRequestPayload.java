package com.rsa.csd.mcf.payload;

/**
 * <b>CredentialAuthStatusRequestPayload</b> represents passmark authentication status request. This is an interface for CredentialRequestPayload.
 * 
 */
public interface CredentialAuthStatusRequestPayload extends CredentialRequestPayload {
}
