package com.rsa.csd.api.event.attribute.stock;

/**
 * Represents one of four order term types as a shared static instance wrapping its name. Lookups
 * by string are exact and case-sensitive; unknown text or null ends in IllegalStateException.
 */
public class TermType {

	private String value;

	protected TermType(String value1) {
		value = value1;
	}

	public String getValue() {
		return value;
	}

	public String toString() {
		return value;
	}

	/**
	 * Given a String return a TermType
	 * 
	 * @param value1
	 * @throws IllegalStateException
	 * @return TermType
	 */
	public static TermType fromValue(String value1) throws IllegalStateException {
		// fromValue("FILL_OR_KILL") misses the first three stored values and returns FILL_OR_KILL
		// on the fourth test; "fill_or_kill" throws.
		if (TermType.GOOD_FOR_DAY.value.equals(value1)) {
			return TermType.GOOD_FOR_DAY;

		} else if (TermType.GOOD_UNTIL_CANCELLED.value.equals(value1)) {
			return TermType.GOOD_UNTIL_CANCELLED;

		} else if (TermType.IMMEDIATE_OR_CANCEL.value.equals(value1)) {
			return TermType.IMMEDIATE_OR_CANCEL;

		} else if (TermType.FILL_OR_KILL.value.equals(value1)) {
			return TermType.FILL_OR_KILL;
		}
		throw new IllegalStateException("Invalid TermType: " + value1);

	}

	public static TermType fromString(String value) throws IllegalStateException {
		// Tests the literal names in the same order as fromValue, so with the current constants
		// the two methods agree.
		if ("GOOD_FOR_DAY".equals(value)) {
			return TermType.GOOD_FOR_DAY;

		} else if ("GOOD_UNTIL_CANCELLED".equals(value)) {
			return TermType.GOOD_UNTIL_CANCELLED;

		} else if ("IMMEDIATE_OR_CANCEL".equals(value)) {
			return TermType.IMMEDIATE_OR_CANCEL;

		} else if ("FILL_OR_KILL".equals(value)) {
			return TermType.FILL_OR_KILL;

		}
		throw new IllegalStateException("Invalid TermType: " + value);
	}

	public static final String _GOOD_FOR_DAY_String = "GOOD_FOR_DAY";
	public static final String _GOOD_UNTIL_CANCELLED_String = "GOOD_UNTIL_CANCELLED";
	public static final String _IMMEDIATE_OR_CANCEL_String = "IMMEDIATE_OR_CANCEL";
	public static final String _FILL_OR_KILL_String = "FILL_OR_KILL";
	/**
	 * new String makes objects separate from the literals; lookups use equals, so only the content
	 * matters.
	 */
	public static String _GOOD_FOR_DAY = new String(_GOOD_FOR_DAY_String);
	public static String _GOOD_UNTIL_CANCELLED = new String(_GOOD_UNTIL_CANCELLED_String);
	public static String _IMMEDIATE_OR_CANCEL = new String(_IMMEDIATE_OR_CANCEL_String);
	public static String _FILL_OR_KILL = new String(_FILL_OR_KILL_String);
	/**
	 * Declared after the strings they wrap, since static initializers run top to bottom and an
	 * earlier position would pass null to the constructor.
	 */
	public static TermType GOOD_FOR_DAY = new TermType(_GOOD_FOR_DAY);
	public static TermType GOOD_UNTIL_CANCELLED = new TermType(_GOOD_UNTIL_CANCELLED);
	public static TermType IMMEDIATE_OR_CANCEL = new TermType(_IMMEDIATE_OR_CANCEL);
	public static TermType FILL_OR_KILL = new TermType(_FILL_OR_KILL);
}
