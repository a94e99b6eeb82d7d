/*
 * Version-6 tokens reuse version-5 handling but turn off backward-compatible decryption in parse.
 */
package com.rsa.csd.security.impl;

public class DeviceTokenImplv6 extends DeviceTokenImplv5 {

	DeviceTokenImplv6() {
		VERSION_NUMBER = 6;
		VERSION_HEADER = "PMV" + VERSION_NUMBER;
	}

	@Override
	protected boolean isBackwardCompatibility() {
		return false;
	}
}
