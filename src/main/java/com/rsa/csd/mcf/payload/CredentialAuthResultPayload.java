package com.rsa.csd.mcf.payload;

import com.rsa.acsp.CallStatus;

/**
 * <b>CredentialAuthResultPayload</b> represents passmark authentication result's final response. This is an interface for CredentialResponsePayload.
 * It's composed of the following attributes:
 *  #- call status    -  This information reflects the central summary status result of out of band authentication request call.
 * 	#- authentication result -  This information reflects the result of an authentication/authorization of a passmark transaction.
 *  
 * @see AuthenticationResult
 */
public interface CredentialAuthResultPayload extends CredentialResponsePayload{
	/**
	 * This information reflects the result of an authentication/authorization of a passmark transaction.
	 * @see AuthenticationResult
	 */
	AuthenticationResult getAuthenticationResult();
	/**
	 * This information reflects the central summary status result of out of band authentication request call.
	 * @see CallStatus
	 */
	CallStatus getCallStatus(); 
}
