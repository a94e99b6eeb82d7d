package com.rsa.csd.mcf.acsp.oob.payload;

import com.rsa.csd.mcf.payload.CredentialChallengeRequestPayload;

/**
 * Asks for a token to be sent by e-mail to the given contact, with the subject and sender to use.
 * With noOp set, nothing is sent and the token is handed back to the caller.
 */
public class OOBEmailChallengeRequestPayload implements CredentialChallengeRequestPayload {

	/**
	 * The fields are package-private, so classes in this package can set them without the setters.
	 * noOp is false unless set.
	 */
	boolean noOp;
	EmailInfo emailInfo;
	String subject;
	String fromAddress;
	String fromName;

	public boolean isNoOp() {
		return noOp;
	}

	public void setNoOp(boolean noOp) {
		this.noOp = noOp;
	}

	public EmailInfo getEmailInfo() {
		return emailInfo;
	}

	public void setEmailInfo(EmailInfo emailInfo) {
		this.emailInfo = emailInfo;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	/**
	 * The contact info of an e-mail challenge is the e-mail address.
	 */
	@Override
	public String formatContactInfo() {
		// emailInfo must be set before this call. Without it, the call throws
		// NullPointerException.
		return this.emailInfo.getAddress();
	}

}
