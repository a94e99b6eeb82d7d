package com.taldania.security;

import com.rsa.csd.security.DeviceTokenReader;
import com.rsa.csd.security.DeviceTokenWriter;
import com.rsa.csd.security.impl.DeviceTokenImplBase;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The factory API for all device tokens.
 */
public class DeviceToken {

	/** The signature for this impl. */
	public static final String PMV_STRING = "PMV";

	/** Prefix string length. */
	public static final int PMV_STRING_LEN = PMV_STRING.length();

	/** Header length. */
	public static final int VERSION_HEADER_LEN = PMV_STRING_LEN + 1;

	/**
	 * Writers always use currentVersion, while readers use whatever version the token header
	 * carries.
	 */
	private static Logger logger = Logger.getLogger(DeviceToken.class);

	/** Implementation version numbers for the CSD's device token algorithm */
	private Map<Integer, DeviceTokenImplBase> implVersions;

	/** The device token version bootstrap'd for the CSD. */
	private int currentVersion;

	/**
	 * Initialize an object that handles the writing of the DeviceToken.
	 */
	public DeviceTokenWriter createWriter(Map requestAttrs, String deviceID, int isJsEnabled) {
		DeviceTokenImplBase result = createImpl(currentVersion);
		result.build(requestAttrs, deviceID, isJsEnabled, null);
		return result;
	}

	/**
	 * Initialize an object that handles the reading of the DeviceToken.
	 */
	public DeviceTokenReader createReader(String flatString) {
		DeviceTokenImplBase result = null;

		// Base64 text contains no spaces, so any space marks the input as not a token.
		if (flatString.indexOf(' ') != -1) {
			return null; // technically, is not base64
		}

		// The header is "PMV" plus one hex digit at index 3, so "PMV2..." is version 2 and
		// "PMVa..." is version 10. A non-hex digit gives -1. A string of exactly "PMV" throws in
		// charAt, and version stays -1.
		if (flatString.regionMatches(0, PMV_STRING, 0, PMV_STRING_LEN)) {
			int version = -1;

			try {
				version = Character.digit(flatString.charAt(PMV_STRING_LEN), 16);
			} catch (Exception ex) {
				logger.warn(ex);

			}

			// Version 0 is rejected along with negative values.
			if (version > 0)
				result = createImpl(version);
		}

		if (result == null) {
			logger.warn("Corrupt device token: " + flatString);
			return null;
		}

		// The whole string, header included, is handed to parse.
		result.parse(flatString);

		return result;
	}

	/**
	 * Create the correct implementation for the desired algorithm.
	 *
	 * @param version the desired version number of the implementation
	 * @return the appropriate implementation
	 */
	private DeviceTokenImplBase createImpl(int version) {
		Integer ver = new Integer(version);
		DeviceTokenImplBase result = null;

		// An unknown version, or a failed instantiation, is logged and yields null. createReader
		// then reports the token as corrupt.
		if (implVersions.containsKey(ver)) {
			try {
				result = implVersions.get(ver).newInstance();
			} catch (Exception ex) {
				logger.error(ex);
			}
		} else
			logger.error("Device token version " + version + " doesn't exist");

		return result;
	}

	/**
	 * Retrieve the map of supported device token implementations.
	 *
	 * @return the implementations
	 */
	public Map<Integer, DeviceTokenImplBase> getImplVersions() {
		return implVersions;
	}

	/**
	 * Set the map of supported device token implementations.
	 *
	 * @param configuredImplVersions the implementation map
	 */
	public void setImplVersions(Map<Integer, DeviceTokenImplBase> configuredImplVersions) {
		implVersions = configuredImplVersions;
	}

	/**
	 * Get the current version of the device token.
	 *
	 * @return the current version
	 */
	public int getCurrentVersion() {
		return currentVersion;
	}

	/**
	 * Set the default version.
	 *
	 * @param configuredCurrentVersion the default version
	 */
	public void setCurrentVersion(int configuredCurrentVersion) {
		currentVersion = configuredCurrentVersion;
	}
}
