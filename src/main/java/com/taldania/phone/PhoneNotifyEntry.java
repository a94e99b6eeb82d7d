package com.taldania.phone;

import java.util.Map;

/**
 * One pending call per phone number, held by PhoneNotifyManager and keyed by phoneNumber.
 */
public class PhoneNotifyEntry {

	private String phoneNumber;
	private int status;
	/**
	 * Set at construction; run() expires the entry once now minus timestamp exceeds expiration,
	 * e.g. 300000 ms after creation at the cap.
	 */
	private long timestamp = System.currentTimeMillis();
	/**
	 * Milliseconds after timestamp; PhoneNotifyManager caps it at EXPIRATION_PERIOD_MAXIMUM, and 0
	 * makes the entry expire on the next sweep after any elapsed time.
	 */
	private long expiration;
	private String dialogueTemplateName;
	/**
	 * Held by reference, not copied; the manager has already removed TEMPLATE_NAME and
	 * EXPIRATION_PERIOD, and every remaining value is set as a template attribute.
	 */
	private Map params;

	public PhoneNotifyEntry(String phoneNumber, Map params, String dialogueTemplateName, long expiration) {
		this.phoneNumber = phoneNumber;
		this.dialogueTemplateName = dialogueTemplateName;
		this.expiration = expiration;
		this.params = params;
		// Status 0 means pending: run() retries entries whose status is below 1.
		status = 0;
	}

	/**
	 * @return Returns the timestamp.
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * @param timestamp
	 *            The timestamp to set.
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @return Returns the phoneNumber.
	 */
	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * @param phoneNumber
	 *            The phoneNumber to set.
	 */
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * @return Returns the params.
	 */
	public Map getParams() {
		return params;
	}

	/**
	 * @param params
	 *            The params to set.
	 */
	public void setParams(Map params) {
		this.params = params;
	}

	/**
	 * @param expiration
	 *            The expiration to set.
	 */
	public void setExpiration(long expiration) {
		this.expiration = expiration;
	}

	/**
	 * @return Returns the expiration.
	 */
	public long getExpiration() {
		return expiration;
	}

	/**
	 * @return Returns the dialogueTemplateName.
	 */
	public String getDialogueTemplateName() {
		return dialogueTemplateName;
	}

	/**
	 * @param dialogueTemplateName
	 *            The dialogueTemplateName to set.
	 */
	public void setDialogueTemplateName(String dialogueTemplateName) {
		this.dialogueTemplateName = dialogueTemplateName;
	}

	/**
	 * @return Returns the status.
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            The status to set.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
}
