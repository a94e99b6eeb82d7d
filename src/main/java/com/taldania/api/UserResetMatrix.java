/*
 * Defines named presets of boolean reset actions, one for each UserResetMode, and exposes each
 * flag through a getter and setter. The private constructor sets every flag from the mode it is
 * given, matched by object identity. The five public static instances at the bottom are built that
 * way once, when the class loads. The presets are shared mutable objects, so a setter call on one
 * changes it for every caller that holds it.
 */
package com.taldania.api;

public class UserResetMatrix {


	private boolean autoPhraseEnabled;

	private boolean clearAcspFailures;

	private boolean clearAcsps;

	private boolean clearChallenges;

	private boolean clearHistory;

	private boolean clearPreferences;

	private boolean deleteNotifications;

	private boolean unbindDevices;

	private String name;

	/**
	 * Leaves every flag false and name null, so the getters report no reset actions and toString
	 * returns null.
	 */
	public UserResetMatrix() {
	}

	/**
	 * Takes its name from the mode and sets all nine flags. The == checks rely on UserResetMode
	 * having only its five constants, since its constructor is private.
	 */
	private UserResetMatrix(UserResetMode resetMode) {
		name = resetMode.getResetName();
		// Every flag is false here, the same as the field defaults.
		if (UserResetMode.MODE_NEW == resetMode) {
			autoPhraseEnabled = false;
			clearChallenges = false;
			unbindDevices = false;
			deleteNotifications = false;
			clearHistory = false;
			clearPreferences = false;
			clearAcsps = false;
			clearAcspFailures = false;
			clearContacts = false;

		} else if (UserResetMode.MODE_REENROLL == resetMode) {
			autoPhraseEnabled = false;
			clearChallenges = true;
			unbindDevices = true;
			deleteNotifications = true;
			clearHistory = false;
			clearPreferences = true;
			clearAcsps = true;
			clearAcspFailures = false;
			clearContacts = false;

		} else if (UserResetMode.MODE_UNLOCK == resetMode) {
			autoPhraseEnabled = false;
			clearChallenges = false;
			unbindDevices = false;
			deleteNotifications = true;
			clearHistory = false;
			clearPreferences = false;
			clearAcsps = false;
			clearAcspFailures = true;
			clearContacts = false;

		} else if (UserResetMode.MODE_LOCKOUT == resetMode) {
			autoPhraseEnabled = false;
			clearChallenges = false;
			unbindDevices = true;
			deleteNotifications = false;
			clearHistory = false;
			clearPreferences = false;
			clearAcsps = false;
			clearAcspFailures = false;
			clearContacts = false;

		} else if (UserResetMode.MODE_DELETE == resetMode) {
			autoPhraseEnabled = false;
			clearChallenges = true;
			unbindDevices = true;
			deleteNotifications = true;
			clearHistory = true;
			clearPreferences = true;
			clearAcsps = true;
			clearAcspFailures = false;
			clearContacts = true;
		}
	}

	public boolean isAutoPhraseEnabled() {
		return autoPhraseEnabled;
	}

	public void setAutoPhraseEnabled(boolean autoPhraseEnabled) {
		this.autoPhraseEnabled = autoPhraseEnabled;
	}

	public boolean isClearAcspFailures() {
		return clearAcspFailures;
	}

	public void setClearAcspFailures(boolean clearAcspFailures) {
		this.clearAcspFailures = clearAcspFailures;
	}

	public boolean isClearAcsps() {
		return clearAcsps;
	}

	public void setClearAcsps(boolean clearAcsps) {
		this.clearAcsps = clearAcsps;
	}

	public boolean isClearChallenges() {
		return clearChallenges;
	}

	public void setClearChallenges(boolean clearChallenges) {
		this.clearChallenges = clearChallenges;
	}

	public boolean isClearHistory() {
		return clearHistory;
	}

	public void setClearHistory(boolean clearHistory) {
		this.clearHistory = clearHistory;
	}

	public boolean isClearPreferences() {
		return clearPreferences;
	}

	public void setClearPreferences(boolean clearPreferences) {
		this.clearPreferences = clearPreferences;
	}

	public boolean isDeleteNotifications() {
		return deleteNotifications;
	}

	public void setDeleteNotifications(boolean deleteNotifications) {
		this.deleteNotifications = deleteNotifications;
	}

	public boolean isUnbindDevices() {
		return unbindDevices;
	}

	public void setUnbindDevices(boolean unbindDevices) {
		this.unbindDevices = unbindDevices;
	}

	public String getName() {
		return this.name;
	}
	
	public String toString() {
		return this.name;
	}

	private boolean clearContacts;

	public boolean isClearContacts() {
		return clearContacts;
	}

	public void setClearContacts(boolean clearContacts) {
		this.clearContacts = clearContacts;
	}

	/**
	 * Built once at class load. The fields are public and not final, so reassigning one replaces
	 * that preset for every later reader.
	 */
	public static UserResetMatrix NEWUSER = new UserResetMatrix(UserResetMode.MODE_NEW);
	public static UserResetMatrix REENROLL =  new UserResetMatrix(UserResetMode.MODE_REENROLL);
	public static UserResetMatrix UNLOCK = new UserResetMatrix(UserResetMode.MODE_UNLOCK);
	public static UserResetMatrix LOCKOUT = new UserResetMatrix(UserResetMode.MODE_LOCKOUT);
	public static UserResetMatrix DELETE =  new UserResetMatrix(UserResetMode.MODE_DELETE);
}
