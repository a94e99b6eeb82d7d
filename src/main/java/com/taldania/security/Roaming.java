/*
 * Issues short-lived, single-use roaming tokens for a user and roam type. The constructor draws a
 * random URL token, registers the object in a static map shared by all instances, and sets an
 * expiry one hour ahead. useToken removes and returns the entry, so each token can be redeemed
 * only once. Every access to the map is synchronized on the map itself.
 */
package com.taldania.security;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class Roaming {

	public static final String ROAM_COOKIE_NAME = "PMRoam";
	/**
	 * Added to the creation time, so an instance expires one hour after it is constructed.
	 */
	public static final int ROAM_TTL_SECS = 3600;
	
	private String mUserName;
	private String mType;
	private Date mExpires;
	private String mURLToken;
	private String mDeviceToken;

	public Roaming(String userName, String type) {
		mUserName = userName;
		mType = type;
		genTokenAndRegister();
	}

	public boolean isExpired() {
		return mExpires.before(new Date());
	}
	
	public String getToken() {
		return mURLToken;
	}
	
	public String getDeviceToken() {
		return mDeviceToken;
	}
	
	public String getUserName() {
		return mUserName;
	}
	
	public String getRoamType() {
		return mType;
	}
	/**
	 * The entry is removed, so a second call with the same token returns null. An expired entry is
	 * still returned, so callers check isExpired.
	 */
	public static Roaming useToken(String token) {
		synchronized (tokens) { return (Roaming) tokens.remove(token); }
	}
	

	private void genTokenAndRegister() {
		synchronized (tokens) {
		boolean tryAgain = false;
		String token = null;
		// Draws again while the token belongs to a live entry; an expired holder is dropped and
		// its token reused.
		do {
			tryAgain = false;
			token = genURLToken();
			Roaming prevValue = (Roaming) tokens.get(token);
			if (prevValue != null) {
				if (prevValue.isExpired()) {
					tokens.remove(token);
				} else {
					tryAgain = true; // regenerate new token and try again
				}
			}
		} while (tryAgain);
		mURLToken = token;
		
		mDeviceToken = Integer.toString(random.nextInt(4000000));

		// establish expiration:
		Calendar cal = new GregorianCalendar();
		cal.setTime(new Date());
		cal.add(Calendar.SECOND, ROAM_TTL_SECS);
		mExpires = cal.getTime();

		tokens.put(mURLToken, this);
		}
	}

	private String genURLToken() {
		// One digit 0-9 followed by a number in 10000-99998, so a token is always six digits, e.g.
		// "3" + "45678".
		return Integer.toString(random.nextInt(10)) + Integer.toString((random.nextInt(89999) + 10000));
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("ROAMING TOKEN: [");
		buf.append("username(");
		buf.append(mUserName);
		buf.append("), type(");
		buf.append(mType);
		buf.append("), expires(");
		buf.append(mExpires.toString());
		buf.append("), token(");
		buf.append(mURLToken);
		buf.append("), cookieToken(");
		buf.append(mDeviceToken);
		buf.append(")]");

		return buf.toString();
	}
	
	private static final int TOKEN_LENGTH = 5;
	
	private static Map tokens = new HashMap();
	private static SecureRandom random = new SecureRandom();

}
