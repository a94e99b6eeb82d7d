/*
 * Defines a fixed set of reset modes, each pairing a numeric code with the name that
 * UserResetMatrix copies into its presets. The private constructor limits the instances to the
 * five constants below, so modes can be compared with ==.
 */
package com.taldania.api;

public final class UserResetMode {
	private int resetMode;
	private String resetName;

	private UserResetMode(int resetMode, String resetName) {
		this.resetMode = resetMode;
		this.resetName = resetName;
	}

	public int getResetMode() {
		return resetMode;
	}

	public String getResetName() {
		return resetName;
	}

	public static final UserResetMode MODE_NEW = new UserResetMode(0, "newUserMatrix");
	public static final UserResetMode MODE_REENROLL = new UserResetMode(10, "reenrollUserMatrix");
	public static final UserResetMode MODE_UNLOCK = new UserResetMode(30, "unlockUserMatrix");
	public static final UserResetMode MODE_LOCKOUT = new UserResetMode(40, "lockoutUserMatrix");
	public static final UserResetMode MODE_DELETE = new UserResetMode(50, "deleteUserMatrix");
}
