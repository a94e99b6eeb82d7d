package com.rsa.csd.mcf.payload;

import com.rsa.acsp.CallStatus;

/**
 * <b>CredentialChallengePayload</b> represents response for an OOB passmark authentication request.
 * It's composed of the following attributes:
 *  #- call status       -  This information reflects the central summary status result of the call to passmark OOB channels.
 *  #- channel call status - These attributes reflect a channel by channel status resulting from the OOB authentication request.
 *  
 *  
 *  This is an interface for CredentialResponsePayload
 */

public interface CredentialChallengePayload extends CredentialResponsePayload {
	/**
	 * This information reflects the central summary status result of the call to passmark OOB channels.
	 * @see CallStatus
	 */
	CallStatus getCallStatus(); 
	
	/**
	 * These attributes reflect a channel by channel status resulting from the OOB authentication request.
	 */
	String[] getChannelCallStaus();
}
