/*
 * Holds three out-of-band settings as a mutable bean: a message type, a challenge live time and a
 * flag for disabling health checks.
 */
package com.rsa.csd.mcf.acsp.oob.util;

public class OOBAcspConfig {
	
	private String messageType;
	private int challengeLiveTime;
	/**
	 * Reads false until set; challengeLiveTime starts at 0 and messageType at null.
	 */
	private boolean disableHealthChecks = false;
	
	public OOBAcspConfig() {
		
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public int getChallengeLiveTime() {
		return challengeLiveTime;
	}

	public void setChallengeLiveTime(int challengeLiveTime) {
		this.challengeLiveTime = challengeLiveTime;
	}

	public boolean isDisableHealthChecks() {
		return disableHealthChecks;
	}

	public void setDisableHealthChecks(boolean disableHealthChecks) {
		this.disableHealthChecks = disableHealthChecks;
	}

	/**
	 * Returns the same value as isDisableHealthChecks under a get-style name.
	 */
	public boolean getDisableHealthChecks() {
		return isDisableHealthChecks();
	}
	

}
