/*
 * Models the outcome codes a policy can produce as thirteen shared instances, each wrapping one
 * text value. fromValue and fromString map incoming text back to those shared instances, and
 * getValue or toString give the text again. equals is not overridden, so comparing results with ==
 * or equals both test identity, and works because lookups always hand back the same constants.
 */
package com.rsa.csd.api.policy;

public class ActionCode {
	final static public String _NONE_String						= "NONE";
	final static public String _ALLOW_String					= "ALLOW";
	final static public String _REVIEW_String					= "REVIEW";
	final static public String _DELAY_AND_REVIEW_String			= "DELAY_AND_REVIEW";
	final static public String _STOP_AND_REVIEW_String			= "STOP_AND_REVIEW";
	final static public String _ELEVATE_SECURITY_String			= "ELEVATE_SECURITY";
	final static public String _REDIRECT_CHALLENGE_String		= "REDIRECT_CHALLENGE";
	/**
	 * The text differs from the field name here and for COLLECTION: these hold "REDIRECT_COLLECT"
	 * and "COLLECT", so the text "COLLECTION" matches nothing.
	 */
	final static public String _REDIRECT_COLLECTION_String		= "REDIRECT_COLLECT";
	final static public String _CHALLENGE_String				= "CHALLENGE";
	final static public String _COLLECTION_String				= "COLLECT";
	final static public String _DENY_String						= "DENY";
	final static public String _BLOCK_String					= "BLOCK";
	final static public String _LOCKED_String					= "LOCKED";

	/**
	 * Public, non-final String copies of the literals; each wrapper below takes its copy once,
	 * when the class loads.
	 */
	public static String _NONE									= new String(_NONE_String);
	public static String _ALLOW									= new String(_ALLOW_String);
	public static String _REVIEW								= new String(_REVIEW_String);
	public static String _DELAY_AND_REVIEW						= new String(_DELAY_AND_REVIEW_String);
	public static String _STOP_AND_REVIEW						= new String(_STOP_AND_REVIEW_String);
	public static String _ELEVATE_SECURITY						= new String(_ELEVATE_SECURITY_String);
	public static String _REDIRECT_CHALLENGE					= new String(_REDIRECT_CHALLENGE_String);
	public static String _REDIRECT_COLLECTION					= new String(_REDIRECT_COLLECTION_String);
	public static String _CHALLENGE								= new String(_CHALLENGE_String);
	public static String _COLLECTION							= new String(_COLLECTION_String);
	public static String _DENY									= new String(_DENY_String);
	public static String _BLOCK									= new String(_BLOCK_String);
	public static String _LOCKED								= new String(_LOCKED_String);

	/**
	 * The only instances lookups return; each keeps the text it was built with even if a _ field
	 * is later reassigned.
	 */
	public static ActionCode NONE								= new ActionCode(_NONE);
	public static ActionCode ALLOW								= new ActionCode(_ALLOW);
	public static ActionCode REVIEW								= new ActionCode(_REVIEW);
	public static ActionCode DELAY_AND_REVIEW					= new ActionCode(_DELAY_AND_REVIEW);
	public static ActionCode STOP_AND_REVIEW					= new ActionCode(_STOP_AND_REVIEW);
	public static ActionCode ELEVATE_SECURITY					= new ActionCode(_ELEVATE_SECURITY);
	public static ActionCode REDIRECT_CHALLENGE					= new ActionCode(_REDIRECT_CHALLENGE);
	public static ActionCode REDIRECT_COLLECTION				= new ActionCode(_REDIRECT_COLLECTION);
	public static ActionCode CHALLENGE							= new ActionCode(_CHALLENGE);
	public static ActionCode COLLECTION							= new ActionCode(_COLLECTION);
	public static ActionCode DENY								= new ActionCode(_DENY);
	public static ActionCode BLOCK								= new ActionCode(_BLOCK);
	public static ActionCode LOCKED								= new ActionCode(_LOCKED);

	private String	value;

	/**
	 * Protected, so code outside the package can create new codes only through subclasses, and
	 * fromValue and fromString never return those.
	 */
	protected ActionCode(String s) {
		value = s;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * Walks the thirteen constants in order and returns the first whose stored value equals s
	 * exactly; "COLLECT" skips past REDIRECT_COLLECTION and returns COLLECTION. Matching is
	 * case-sensitive.
	 */
	public static ActionCode fromValue(String s) throws IllegalStateException {
		if (NONE.value.equals(s))
			return NONE;
		else if (ALLOW.value.equals(s))
			return ALLOW;
		else if (REVIEW.value.equals(s))
			return REVIEW;
		else if (DELAY_AND_REVIEW.value.equals(s))
			return DELAY_AND_REVIEW;
		else if (STOP_AND_REVIEW.value.equals(s))
			return STOP_AND_REVIEW;
		else if (ELEVATE_SECURITY.value.equals(s))
			return ELEVATE_SECURITY;
		else if (REDIRECT_CHALLENGE.value.equals(s))
			return REDIRECT_CHALLENGE;
		else if (REDIRECT_COLLECTION.value.equals(s))
			return REDIRECT_COLLECTION;
		else if (CHALLENGE.value.equals(s))
			return CHALLENGE;
		else if (COLLECTION.value.equals(s))
			return COLLECTION;
		else if (DENY.value.equals(s))
			return DENY;
		else if (BLOCK.value.equals(s))
			return BLOCK;
		else if (LOCKED.value.equals(s))
			return LOCKED;

		// Reached for null, empty, wrong-case or unknown text; a null s gives the message "Invalid
		// ActionCode: null".
		throw new IllegalStateException("Invalid ActionCode: " + s);
	}

	/**
	 * Same order and results as fromValue, but it compares s against the final literals rather
	 * than each constant's stored value.
	 */
	public static ActionCode fromString(String s) throws IllegalStateException {
		if (_NONE_String.equals(s))
			return NONE;
		else if (_ALLOW_String.equals(s))
			return ALLOW;
		else if (_REVIEW_String.equals(s))
			return REVIEW;
		else if (_DELAY_AND_REVIEW_String.equals(s))
			return DELAY_AND_REVIEW;
		else if (_STOP_AND_REVIEW_String.equals(s))
			return STOP_AND_REVIEW;
		else if (_ELEVATE_SECURITY_String.equals(s))
			return ELEVATE_SECURITY;
		else if (_REDIRECT_CHALLENGE_String.equals(s))
			return REDIRECT_CHALLENGE;
		else if (_REDIRECT_COLLECTION_String.equals(s))
			return REDIRECT_COLLECTION;
		else if (_CHALLENGE_String.equals(s))
			return CHALLENGE;
		else if (_COLLECTION_String.equals(s))
			return COLLECTION;
		else if (_DENY_String.equals(s))
			return DENY;
		else if (_BLOCK_String.equals(s))
			return BLOCK;
		else if (_LOCKED_String.equals(s))
			return LOCKED;

		// Thrown for any text outside the thirteen literals, such as "COLLECTION" or "deny".
		throw new IllegalStateException("Invalid ActionCode: " + s);
	}
}
