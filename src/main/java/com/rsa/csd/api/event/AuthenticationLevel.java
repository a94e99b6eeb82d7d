package com.rsa.csd.api.event;

/**
 * Represent the authentication level for the event.
 *
 */
public class AuthenticationLevel {
	/**
	 * Holds the attempt count, success flag, level and acspType for one event. Until set, the ints
	 * read 0, the flag false and acspType null.
	 */
	private int attemptsTryCount;
	private boolean successful;
	private int level;
	private String acspType;

	public String getAcspType() {
		return acspType;
	}
	public void setAcspType(String acspType) {
		this.acspType = acspType;
	}
	/**
	 * Indicate the number of attempts it took for the customer to succeed with
	 * the current authentication level.
	 *
	 * @return the number of attempts the customer made with the current
	 *         authentication level.
	 */
	public int getAttemptsTryCount() {
		return attemptsTryCount;
	}

	/**
	 * Indicate the number of attempts it took for the customer to succeed with
	 * the current authentication level. Integer.MIN_VALUE is ignored.
	 *
	 * @param attemptsTryCount
	 *            the number of attempts the customer made with the current
	 *            authentication level.
	 */
	public void setAttemptsTryCount(int attemptsTryCount) {
		// Integer.MIN_VALUE acts as a "not supplied" marker. Passing it keeps the previous value
		// (0 if never set) instead of overwriting it.
		if (attemptsTryCount != Integer.MIN_VALUE)
			this.attemptsTryCount = attemptsTryCount;
	}

	/**
	 * Get the authentication level for the event.
	 *
	 * @return Authentication level.
	 * */
	public int getLevel() {
		return level;
	}

	/**
	 * Set the authentication level for the event. Integer.MIN_VALUE is ignored.
	 *
	 * @param level
	 */
	public void setLevel(int level) {
		// Same marker rule as setAttemptsTryCount: Integer.MIN_VALUE leaves the stored level
		// unchanged.
		if (level != Integer.MIN_VALUE)
			this.level = level;
	}

	/**
	 * Indicate whether an authentication was successful.
	 *
	 * @return true if an authentication was successful, otherwise false.
	 */
	public boolean isSuccessful() {
		return successful;
	}

	/**
	 * Indicate that an authentication was successful.
	 *
	 * @param successful
	 *            pass true if the authentication was successful, otherwise
	 *            false.
	 */
	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

}
