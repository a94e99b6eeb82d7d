/*
 * Returns one fixed authentication level, 500, named for the password level.
 */
package com.rsa.csd.utils;

public class AuthLevelUtils {
	private static final int LEVEL_PASSWORD = 500;

	public static final int getAuthLevel() {
		return LEVEL_PASSWORD;
	}

}
