package com.taldania.security;

import com.taldania.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Secure string token: a Map of name/value pairs, encoded with a checksum and encrypted into a single string.
 */
public abstract class SecureToken {

	/**
	 * Exception class used to indicate an exception in token creation or recovery.
	 */
	public static class TokenException extends Exception {
        public TokenException(String msg) {
        	super(msg);
        }
	}
	
	/**
	 * Gets the secure string token associated with this object. The actual representation contains the name-value pairs of data
	 * and more.
	 * @return String object of finished secure token, or null if it couldn't be created.
	 */
	public String getStringToken() {
		// Encryption is deferred until the token is read, so several puts cost one marshall.
		if (dirty) {
			marshall();
			// If marshall failed, stringToken is null and dirty is still cleared, so null is
			// returned until the next put.
			dirty = false;
		}
		return stringToken;
	}
	
	protected boolean setStringToken(String stringTokenArg) {
		stringToken = stringTokenArg;
		// Returns false when decryption or checksum decoding fails; the map is then left empty.
		return unmarshall();
	}
	
	/**
	 * Stores the name/value in internal map.
	 * @param name field name to store.
	 * @param value field value to store.
	 */
	protected void put(String name, String value) {
		map.put(name, value);
		dirty = true;
	}

	/**
	 * Retrieve the value from the internal map given the named field.
	 */
	protected String get(String name) {
		return (String) map.get(name);
	}
	
	/**
	 * Constructor is protected since abstract (must construct derived class)
	 */
	protected SecureToken() {
    }
	
    private void marshall() {
		try {
			String temp =  Utils.encodeWithChecksum(map);
			String cryptToken =  appCrypt.encrypt(temp, null);
			stringToken = cryptToken;
			dirty = false;
		} catch (Exception e) {
			logger.error("Caught exception: " + e.getMessage(), e);
			stringToken = null;
		}
	}

	private boolean unmarshall() {
		// establish field-value pairs in memory
		map.clear();
		
		try {
			String clearToken = appCrypt.decrypt(stringToken, null, null);
			map = Utils.decodeWithChecksum(clearToken);
			dirty = false;
			return true;
		} catch (Exception e) {
			logger.error("Caught exception: " + e.getMessage(), e);
			return false;
		}
		
	}

	private Map map = new HashMap();
	private boolean dirty = true;
	private String stringToken;
	
	private static Logger logger = Logger.getLogger(SecureToken.class);
	private static InternalAppCrypt appCrypt = new InternalAppCrypt();
}
