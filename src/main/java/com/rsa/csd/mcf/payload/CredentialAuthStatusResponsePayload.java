package com.rsa.csd.mcf.payload;

import com.rsa.acsp.CallStatus;

/**
 * CredentialAuthStatusResponsePayload represents passmark pending authentication result. This is an interface for CredentialResponsePayload.
 * It's composed of the following attributes:
 *  #- call status    -  This information reflects the central summary status result of out of band authentication request call.
 *  #- channel status -  These attributes reflect a channel by channel status of the progress of an out of band authentication request.
 * 	#- authentication result -  This information reflects the result of an authentication/authorization of a passmark transaction.
 * 
 * @see AuthenticationResult
 * @see CallStatus
 **/
public interface CredentialAuthStatusResponsePayload extends CredentialResponsePayload {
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
	/** These attributes reflect a channel by channel status of the progress of an out of band authentication request. 
	 */
	String[] getChannelCallStaus();
}
