package com.rsa.csd.api.event.attribute.stock;

/**
 * Closed set of four price types written as a class with public static instances, each wrapping
 * its name string. fromValue and fromString map text back to an instance by exact, case-sensitive
 * match and throw IllegalStateException for anything else, null included.
 */
public class PriceType {

	private String value;

	protected PriceType(String value1) {
		value = value1;
	}

	public String getValue() {
		return value;
	}

	public String toString() {
		return value;
	}

	/**
	 * Given a String return a PriceType
	 * 
	 * @param value1
	 * @throws IllegalStateException
	 * @return PriceType
	 */
	public static PriceType fromValue(String value1) throws IllegalStateException {
		// Compares against each instance's stored value; since those equal the names,
		// fromValue("BRACKETED_POINTS") reaches the third branch and returns BRACKETED_POINTS,
		// while "market" falls through and throws.
		if (PriceType.MARKET.value.equals(value1)) {
			return PriceType.MARKET;

		} else if (PriceType.BRACKETED_FIXED.value.equals(value1)) {
			return PriceType.BRACKETED_FIXED;

		} else if (PriceType.BRACKETED_POINTS.value.equals(value1)) {
			return PriceType.BRACKETED_POINTS;

		} else if (PriceType.BRACKETED_PERCENTAGES.value.equals(value1)) {
			return PriceType.BRACKETED_PERCENTAGES;
		}
		throw new IllegalStateException("Invalid PriceType: " + value1);

	}

	/**
	 * Matches literal names rather than instance values; with the current constants both methods
	 * give the same mapping.
	 */
	public static PriceType fromString(String value) throws IllegalStateException {
		if ("MARKET".equals(value)) {
			return PriceType.MARKET;
		} else if ("BRACKETED_FIXED".equals(value)) {
			return PriceType.BRACKETED_FIXED;

		} else if ("BRACKETED_POINTS".equals(value)) {
			return PriceType.BRACKETED_POINTS;

		} else if ("BRACKETED_PERCENTAGES".equals(value)) {
			return PriceType.BRACKETED_PERCENTAGES;

		}
		throw new IllegalStateException("Invalid PriceType: " + value);
	}

	public static final String _MARKET_String = "MARKET";
	public static final String _BRACKETED_FIXED_String = "BRACKETED_FIXED";
	public static final String _BRACKETED_POINTS_String = "BRACKETED_POINTS";
	public static final String _BRACKETED_PERCENTAGES_String = "BRACKETED_PERCENTAGES";
	public static String _MARKET = new String(_MARKET_String);
	public static String _BRACKETED_FIXED = new String(_BRACKETED_FIXED_String);
	public static String _BRACKETED_POINTS = new String(_BRACKETED_POINTS_String);
	public static String _BRACKETED_PERCENTAGES = new String(_BRACKETED_PERCENTAGES_String);
	/**
	 * Must stay after the _MARKET-style strings: static fields initialize in textual order, so
	 * moving these up would build instances whose value is null.
	 */
	public static PriceType MARKET = new PriceType(_MARKET);
	public static PriceType BRACKETED_FIXED = new PriceType(_BRACKETED_FIXED);
	public static PriceType BRACKETED_POINTS = new PriceType(_BRACKETED_POINTS);
	public static PriceType BRACKETED_PERCENTAGES = new PriceType(_BRACKETED_PERCENTAGES);
}
