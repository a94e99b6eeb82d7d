package com.rsa.csd.mcf.payload;

import com.rsa.acsp.CallStatus;

/**
 * CredentialManagementResponsePayload represents any response to management request. This is an interface for CredentialResponsePayload
 * It's composed of the following attributes:
 *  #- call status    -  This information reflects the central summary status result
 * 	#- account id    -  Unique Id for the user credential
 
 * 
 */
public interface CredentialManagementResponsePayload extends CredentialResponsePayload {
	/**
	 * This information reflects the central summary status result of management request which was sent for the passmark credential.
	 * @see CallStatus
	 */
	CallStatus getCallStatus(); 
	/**
	 * This information reflects the acsp account id of the passmark credential.
	 */
	String getAcspAccountId();
}
