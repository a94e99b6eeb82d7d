package com.rsa.csd.mcf.payload;

import com.rsa.acsp.CallStatus;

/**
 * CredentialValidationResponsePayload represents the response to an out of band validation request. This is interface for CredentialPayload.
 */
public interface CredentialValidationResponsePayload extends CredentialPayload{
	/**
	 * Summary status of the validation call.
	 */
	CallStatus getCallStatus(); 
}
