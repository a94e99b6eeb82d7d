/*
 * Models the ways an action may be applied as five shared instances, each wrapping one text value.
 * fromValue and fromString turn text back into those same instances, and getValue or toString turn
 * them into text again.
 */
package com.rsa.csd.api.policy;

public class ActionApplyType {
	final static public String _STRICT_String			= "STRICT";
	final static public String _LIGHT_String			= "LIGHT";
	final static public String _OVERRIDE_String			= "OVERRIDE";
	final static public String _LOG_String				= "LOG";
	final static public String _NONE_String				= "NONE";

	/**
	 * Public, non-final String copies of the literals; each wrapper below captures its copy once
	 * at class load.
	 */
	public static String _STRICT 						= new String(_STRICT_String);
	public static String _LIGHT							= new String(_LIGHT_String);
	public static String _OVERRIDE						= new String(_OVERRIDE_String);
	public static String _LOG							= new String(_LOG_String);
	public static String _NONE							= new String(_NONE_String);

	public static ActionApplyType STRICT				= new ActionApplyType(_STRICT);
	public static ActionApplyType LIGHT					= new ActionApplyType(_LIGHT);
	public static ActionApplyType OVERRIDE				= new ActionApplyType(_OVERRIDE);
	public static ActionApplyType LOG					= new ActionApplyType(_LOG);
	public static ActionApplyType NONE					= new ActionApplyType(_NONE);

	private String	value;

	/**
	 * fromValue and fromString only ever return the five constants, never an instance built
	 * through this constructor.
	 */
	protected ActionApplyType(String s) {
		value = s;
	}

	@Override
	public String toString() {
		return value;
	}

	public String getValue() {
		return value;
	}

	public static ActionApplyType fromValue(String s)
			throws IllegalStateException {
		// Exact, case-sensitive match: "LOG" returns LOG, while "log" or null falls through to the
		// exception.
		if (STRICT.value.equals(s))
			return STRICT;
		else if (LIGHT.value.equals(s))
			return LIGHT;
		else if (OVERRIDE.value.equals(s))
			return OVERRIDE;
		else if (LOG.value.equals(s))
			return LOG;
		else if (NONE.value.equals(s))
			return NONE;

		throw new IllegalStateException("Invalid ActionType: " + s);
	}

	/**
	 * Same mapping as fromValue, but checked against the final literals instead of the stored
	 * values.
	 */
	public static ActionApplyType fromString(String s) throws IllegalStateException {
		if (_STRICT_String.equals(s))
			return STRICT;
		else if (_LIGHT_String.equals(s))
			return LIGHT;
		else if (_OVERRIDE_String.equals(s))
			return OVERRIDE;
		else if (_LOG_String.equals(s))
			return LOG;
		else if (_NONE_String.equals(s))
			return NONE;

		throw new IllegalStateException("Invalid ActionType: " + s);
	}
}
