package com.rsa.csd.mcf.acsp.oob.payload;

import com.rsa.acsp.CallStatus;
import com.rsa.csd.mcf.payload.AuthenticationResult;
import com.rsa.csd.mcf.payload.CredentialAuthResultPayload;
import com.rsa.csd.mcf.payload.CredentialAuthStatusResponsePayload;
import com.rsa.csd.mcf.payload.CredentialChallengePayload;

/**
 * The answer of an OOB token ACSP to challenge, authenticate and getAuthStatus: the call status,
 * the authentication result, the status of the notification on its channel with the reason, and
 * the token when the caller is to deliver it itself (collection flow or no-op).
 */
public class OOBInfoResponsePayload implements CredentialAuthResultPayload, CredentialChallengePayload,
		CredentialAuthStatusResponsePayload {

	/**
	 * The fields are package-private, and each is null until set.
	 */
	CallStatus callStatus;
	AuthenticationResult authenticationResult;
	String channelStatus;
	String reason;
	String token;

	public CallStatus getCallStatus() {
		return callStatus;
	}

	public void setCallStatus(CallStatus callStatus) {
		this.callStatus = callStatus;
	}

	public AuthenticationResult getAuthenticationResult() {
		return authenticationResult;
	}

	public void setAuthenticationResult(AuthenticationResult authenticationResult) {
		this.authenticationResult = authenticationResult;
	}

	public String getChannelStatus() {
		return channelStatus;
	}

	public void setChannelStatus(String channelStatus) {
		this.channelStatus = channelStatus;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * The channel status and its reason, in that order.
	 */
	public String[] getChannelCallStaus() {
		// Builds a new array on each call, so writing into it leaves the payload unchanged. Either
		// element is null when not set.
		return new String[] { channelStatus, reason };
	}

}
