package com.taldania.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a one-time token pair: an OOB token and an HTTP token. Tokens are
 * compared by their OOB token.
 * 
 */
public final class OneTimeToken
{
	public static final class Status
	{
		/**
		 * These constants equal the intVal of the matching Status instance, so they can serve as
		 * switch labels for getSwitchValue.
		 */
		public static final int VALID_CASE = 1;
		public static final int USED_CASE = 2;
		public static final int EXPIRED_CASE = 3;
		public static final int NOT_FOUND_CASE = 4;

		public String toString()
		{
			return stringVal;
		}

		public static Status fromString(String stringRep)
		{
			// Unknown or null codes both yield null.
			return (stringRep == null) ? (null) : ((Status) stringActionMap.get(stringRep));
		}

		public int getSwitchValue()
		{
			return intVal;
		}

		/**
		 * This map must be declared before the Status constants: static fields initialize in text
		 * order, and each constructor puts itself into the map.
		 */
		private static final Map stringActionMap = new HashMap();

		public static final Status VALID = new Status("V", 1);
		public static final Status USED = new Status("U", 2);
		public static final Status EXPIRED = new Status("E", 3);
		public static final Status NOT_FOUND = new Status("N", 4);

		private String stringVal;
		private int intVal;

		private Status(String stringVal, int intVal)
		{
			this.stringVal = stringVal;
			this.intVal = intVal;

			stringActionMap.put(stringVal, this);
		}
	}

	private String oobToken;
	private String httpToken;

	public OneTimeToken(String oob, String http)
	{
		oobToken = oob;
		httpToken = http;
	}

	/**
	 * Gets the HTTP token.
	 * 
	 * @return The HTTP token
	 */
	public String getHttpToken()
	{
		return httpToken;
	}

	/**
	 * Gets the OOB Token for the user.
	 * 
	 * @return The OOB token
	 */
	public String getOobToken()
	{
		return oobToken;
	}

	/**
	 * Only the OOB token decides equality; the HTTP token is ignored. A null oobToken throws a
	 * NullPointerException here.
	 */
	public boolean equals(Object other)
	{
		if (other != null && other instanceof OneTimeToken)
		{
			OneTimeToken otherToken = (OneTimeToken) other;
			return oobToken.equals(otherToken.oobToken);
		}
		else
			return false;
	}

	/**
	 * This is based on the OOB token alone, to stay consistent with equals.
	 */
	public int hashCode()
	{
		return oobToken.hashCode();
	}

	public String toString()
	{
		return "OOB: " + oobToken + "; http: " + httpToken;
	}

	/**
	 * This leaves both tokens null, which would make equals and hashCode throw.
	 */
	private OneTimeToken()
	{
	}
}
