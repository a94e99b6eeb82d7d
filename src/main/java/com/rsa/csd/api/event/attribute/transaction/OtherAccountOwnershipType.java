/*
 * Models two ownership relations, ME_TO_ME and ME_TO_YOU, as final shared instances and converts
 * text back to them, throwing IllegalStateException for anything else. Since equals is not
 * overridden and the lookups return the shared constants, callers can compare results by identity.
 */
package com.rsa.csd.api.event.attribute.transaction;

public class OtherAccountOwnershipType {

	private String value;

	public final static String ME_TO_ME_String = "ME_TO_ME";
	public final static String ME_TO_YOU_String = "ME_TO_YOU";
	public static String _ME_TO_ME = new String(ME_TO_ME_String);
	public static String _ME_TO_YOU = new String(ME_TO_YOU_String);
	
	protected OtherAccountOwnershipType(String value) {
		this.value = value;
	}

	/**
	 * Built from the literal constants rather than the _ME_TO_ME copies, so these instances do not
	 * depend on where the copies are declared.
	 */
	public final static OtherAccountOwnershipType ME_TO_ME = new OtherAccountOwnershipType(ME_TO_ME_String);
	public final static OtherAccountOwnershipType ME_TO_YOU = new OtherAccountOwnershipType(ME_TO_YOU_String);
	
	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
	
	public String toString() {
		return this.value;
	}
	
	public static OtherAccountOwnershipType fromValue(String value2)
			throws IllegalStateException {
		if (ME_TO_ME.value.equals(value2)) {
			return ME_TO_ME;
		} else if (ME_TO_YOU.value.equals(value2)) {
			return ME_TO_YOU;
		}
		throw new IllegalStateException("Invalid OtherAccountOwnershipType"
				+ ": " + value2);
	}

	/**
	 * Matches case-sensitively. "ME_TO_YOU" fails the first check and returns ME_TO_YOU, while
	 * null fails both checks and throws.
	 */
	public static OtherAccountOwnershipType fromString(String value2)
			throws IllegalStateException {
		if (ME_TO_ME_String.equals(value2)) {
			return ME_TO_ME;
		} else if (ME_TO_YOU_String.equals(value2)) {
			return ME_TO_YOU;
		}
		throw new IllegalStateException("Invalid OtherAccountOwnershipType"
				+ ": " + value2);
	}

}
