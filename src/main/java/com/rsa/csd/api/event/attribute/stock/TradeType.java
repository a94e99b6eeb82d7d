package com.rsa.csd.api.event.attribute.stock;

/**
 * Fixed set of four trade directions held as static instances, each carrying its name as its value
 * and toString result. String lookups return those instances or throw IllegalStateException.
 */
public class TradeType {

	private String value;

	protected TradeType(String value1) {
		value = value1;
	}

	public String getValue() {
		return value;
	}

	public String toString() {
		return value;
	}

	/**
	 * Given a String return a TradeType
	 * 
	 * @param value1
	 * @throws IllegalStateException
	 * @return TradeType
	 */
	public static TradeType fromValue(String value1) throws IllegalStateException {
		// Exact comparison against stored values: "SELL_SHORT" returns SELL_SHORT on the third
		// test, while "SELL SHORT" with a space matches nothing and throws.
		if (TradeType.BUY.value.equals(value1)) {
			return TradeType.BUY;

		} else if (TradeType.SELL.value.equals(value1)) {
			return TradeType.SELL;

		} else if (TradeType.SELL_SHORT.value.equals(value1)) {
			return TradeType.SELL_SHORT;

		} else if (TradeType.BUY_TO_COVER.value.equals(value1)) {
			return TradeType.BUY_TO_COVER;
		}
		throw new IllegalStateException("Invalid TradeType: " + value1);

	}

	public static TradeType fromString(String value) throws IllegalStateException {
		// A null argument fails every equals test here and in fromValue, so it reaches the
		// exception too.
		if ("BUY".equals(value)) {
			return TradeType.BUY;

		} else if ("SELL".equals(value)) {
			return TradeType.SELL;

		} else if ("SELL_SHORT".equals(value)) {
			return TradeType.SELL_SHORT;

		} else if ("BUY_TO_COVER".equals(value)) {
			return TradeType.BUY_TO_COVER;

		}
		throw new IllegalStateException("Invalid TradeType: " + value);
	}

	public static final String _BUY_String = "BUY";
	public static final String _SELL_String = "SELL";
	public static final String _SELL_SHORT_String = "SELL_SHORT";
	public static final String _BUY_TO_COVER_String = "BUY_TO_COVER";
	public static String _BUY = new String(_BUY_String);
	public static String _SELL = new String(_SELL_String);
	public static String _SELL_SHORT = new String(_SELL_SHORT_String);
	public static String _BUY_TO_COVER = new String(_BUY_TO_COVER_String);
	/**
	 * Each instance depends on the string field above it already being set, which textual static
	 * initialization order guarantees.
	 */
	public static TradeType BUY = new TradeType(_BUY);
	public static TradeType SELL = new TradeType(_SELL);
	public static TradeType SELL_SHORT = new TradeType(_SELL_SHORT);
	public static TradeType BUY_TO_COVER = new TradeType(_BUY_TO_COVER);
}
