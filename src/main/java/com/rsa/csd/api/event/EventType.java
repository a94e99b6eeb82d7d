/*
 * Implements a string-backed enumeration of event types as an ordinary class rather than a Java
 * enum. Each public static field wraps one string, and a static map registers each field under
 * that string so fromValue and fromString can turn text back into the shared instance. Class
 * initialization builds the strings, then the instances, then runs the static block at the bottom,
 * which fills the map. Unknown text makes fromValue throw IllegalStateException. Equality and
 * hashing use only the wrapped string, so an instance made with the public constructor equals the
 * registered one with the same value.
 */
package com.rsa.csd.api.event;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumerated list of the types of events.
 *
 */

public class EventType {

	/**
	 * The wrapped string; it is the sole input to equals, hashCode and toString and the key under
	 * which each constant is registered.
	 */
	private String value;

	/**
	 * Registry from string value to instance. It is declared before the constants, so it already
	 * exists when the static block at the end fills it, and only initTypes writes to it.
	 */
	private final static Map<String, EventType> types = new HashMap<String, EventType>();

	/**
	 * Literal spellings, used only to build the String copies below.
	 */
	private static final String _NULL_String = "NULL";
	private static final String _SESSION_SIGNIN_String = "SESSION_SIGNIN";
	private static final String _FAILED_LOGIN_ATTEMPT_String = "FAILED_LOGIN_ATTEMPT";
	private static final String _ENROLL_String = "ENROLL";
	private static final String _UPDATE_USER_String = "UPDATE_USER";
	private static final String _CREATE_USER_String = "CREATE_USER";
	private static final String _OLB_ENROLL_String = "OLB_ENROLL";
	private static final String _FAILED_OLB_ENROLL_ATTEMPT_String = "FAILED_OLB_ENROLL_ATTEMPT";
	private static final String _ACTIVATE_CARD_String = "ACTIVATE_CARD";
	private static final String _OPEN_NEW_ACCOUNT_String = "OPEN_NEW_ACCOUNT";
	private static final String _REQUEST_CREDIT_String = "REQUEST_CREDIT";
	private static final String _ADD_PAYEE_String = "ADD_PAYEE";
	private static final String _EDIT_PAYEE_String = "EDIT_PAYEE";
	private static final String _PAYMENT_String = "PAYMENT";
	private static final String _DEPOSIT_String = "DEPOSIT";
	private static final String _STOCK_TRADE_String = "STOCK_TRADE";
	private static final String _OPTIONS_TRADE_String = "OPTIONS_TRADE";
	private static final String _CHANGE_LOGIN_ID_String = "CHANGE_LOGIN_ID";
	private static final String _CHANGE_EMAIL_String = "CHANGE_EMAIL";
	private static final String _CHANGE_PHONE_String = "CHANGE_PHONE";
	private static final String _CHANGE_ADDRESS_String = "CHANGE_ADDRESS";
	private static final String _CHANGE_PASSWORD_String = "CHANGE_PASSWORD";
	private static final String _CHANGE_LIFE_QUESTIONS_String = "CHANGE_LIFE_QUESTIONS";
	private static final String _CHANGE_STU_String = "CHANGE_STU";
	private static final String _FAILED_CHANGE_PASSWORD_ATTEMPT_String = "FAILED_CHANGE_PASSWORD_ATTEMPT";
	private static final String _CHANGE_ALERT_SETTINGS_String = "CHANGE_ALERT_SETTINGS";
	private static final String _CHANGE_STATEMENT_SETTINGS_String = "CHANGE_STATEMENT_SETTINGS";
	private static final String _CHANGE_AUTH_DATA_String = "CHANGE_AUTH_DATA";
	private static final String _SEND_SECURE_MESSAGE_String = "SEND_SECURE_MESSAGE";
	private static final String _READ_SECURE_MESSAGE_String = "READ_SECURE_MESSAGE";
	private static final String _VIEW_CHECK_String = "VIEW_CHECK";
	private static final String _VIEW_STATEMENT_String = "VIEW_STATEMENT";
	private static final String _REQUEST_CHECK_COPY_String = "REQUEST_CHECK_COPY";
	private static final String _REQUEST_STATEMENT_COPY_String = "REQUEST_STATEMENT_COPY";
	private static final String _REQUEST_CHECKS_String = "REQUEST_CHECKS";
	private static final String _REQUEST_NEW_CARD_String = "REQUEST_NEW_CARD";
	private static final String _REQUEST_NEW_PIN_String = "REQUEST_NEW_PIN";
	private static final String _EXTRA_AUTH_String = "EXTRA_AUTH";
	private static final String _USER_DETAILS_String = "USER_DETAILS";
	private static final String _CLIENT_DEFINED_String = "CLIENT_DEFINED";

	/**
	 * new String makes a distinct object with the same characters, and these copies become the map
	 * keys; HashMap matches keys by equals and hashCode, so fromValue("PAYMENT") called with a
	 * literal still finds the entry.
	 */
	private static final String _NULL = new String(_NULL_String);
	private static final String _SESSION_SIGNIN = new String(
			_SESSION_SIGNIN_String);
	private static final String _FAILED_LOGIN_ATTEMPT = new String(
			_FAILED_LOGIN_ATTEMPT_String);
	private static final String _ENROLL = new String(_ENROLL_String);
	private static final String _UPDATE_USER = new String(_UPDATE_USER_String);
	private static final String _CREATE_USER = new String(_CREATE_USER_String);
	private static final String _OLB_ENROLL = new String(_OLB_ENROLL_String);
	private static final String _FAILED_OLB_ENROLL_ATTEMPT = new String(
			_FAILED_OLB_ENROLL_ATTEMPT_String);
	private static final String _ACTIVATE_CARD = new String(
			_ACTIVATE_CARD_String);
	private static final String _OPEN_NEW_ACCOUNT = new String(
			_OPEN_NEW_ACCOUNT_String);
	private static final String _REQUEST_CREDIT = new String(
			_REQUEST_CREDIT_String);
	private static final String _ADD_PAYEE = new String(_ADD_PAYEE_String);
	private static final String _EDIT_PAYEE = new String(_EDIT_PAYEE_String);
	private static final String _PAYMENT = new String(_PAYMENT_String);
	private static final String _DEPOSIT = new String(_DEPOSIT_String);
	private static final String _STOCK_TRADE = new String(_STOCK_TRADE_String);
	private static final String _OPTIONS_TRADE = new String(
			_OPTIONS_TRADE_String);
	private static final String _CHANGE_LOGIN_ID = new String(
			_CHANGE_LOGIN_ID_String);
	private static final String _CHANGE_EMAIL = new String(_CHANGE_EMAIL_String);
	private static final String _CHANGE_PHONE = new String(_CHANGE_PHONE_String);
	private static final String _CHANGE_ADDRESS = new String(
			_CHANGE_ADDRESS_String);
	private static final String _CHANGE_PASSWORD = new String(
			_CHANGE_PASSWORD_String);
	private static final String _CHANGE_LIFE_QUESTIONS = new String(
			_CHANGE_LIFE_QUESTIONS_String);
	private static final String _CHANGE_STU = new String(_CHANGE_STU_String);
	private static final String _FAILED_CHANGE_PASSWORD_ATTEMPT = new String(
			_FAILED_CHANGE_PASSWORD_ATTEMPT_String);
	private static final String _CHANGE_ALERT_SETTINGS = new String(
			_CHANGE_ALERT_SETTINGS_String);
	private static final String _CHANGE_STATEMENT_SETTINGS = new String(
			_CHANGE_STATEMENT_SETTINGS_String);
	private static final String _CHANGE_AUTH_DATA = new String(
			_CHANGE_AUTH_DATA_String);
	private static final String _SEND_SECURE_MESSAGE = new String(
			_SEND_SECURE_MESSAGE_String);
	private static final String _READ_SECURE_MESSAGE = new String(
			_READ_SECURE_MESSAGE_String);
	private static final String _VIEW_CHECK = new String(_VIEW_CHECK_String);
	private static final String _VIEW_STATEMENT = new String(
			_VIEW_STATEMENT_String);
	private static final String _REQUEST_CHECK_COPY = new String(
			_REQUEST_CHECK_COPY_String);
	private static final String _REQUEST_STATEMENT_COPY = new String(
			_REQUEST_STATEMENT_COPY_String);
	private static final String _REQUEST_CHECKS = new String(
			_REQUEST_CHECKS_String);
	private static final String _REQUEST_NEW_CARD = new String(
			_REQUEST_NEW_CARD_String);
	private static final String _REQUEST_NEW_PIN = new String(
			_REQUEST_NEW_PIN_String);
	private static final String _EXTRA_AUTH = new String(_EXTRA_AUTH_String);
	private static final String _USER_DETAILS = new String(_USER_DETAILS_String);
	private static final String _CLIENT_DEFINED = new String(
			_CLIENT_DEFINED_String);
	/**
	 * These two use literals directly instead of copies, which makes no difference to lookup; the
	 * registered key of CC_PASSWORD_CHANGE is "CARD_PIN_CHANGE", so
	 * fromValue("CC_PASSWORD_CHANGE") throws.
	 */
	private static final String _WITHDRAW = "WITHDRAW";
	private static final String _CC_PASSWORD_CHANGE = "CARD_PIN_CHANGE";

	/** Null or invalid event type */
	public static EventType NULL = new EventType(_NULL);

	/**
	 * Designates a session sign in event.
	 */
	public static EventType SESSION_SIGNIN = new EventType(_SESSION_SIGNIN);

	/**
	 * Indicates that the user has failed to log in.
	 */
	public static EventType FAILED_LOGIN_ATTEMPT = new EventType(
			_FAILED_LOGIN_ATTEMPT);

	/**
	 * Designates an online banking enroll event.
	 */
	public static EventType OLB_ENROLL = new EventType(_OLB_ENROLL);

	/**
	 * Denotes an enroll event.
	 */
	public static EventType ENROLL = new EventType(_ENROLL);

	/**
	 * Denotes an update user event.
	 */
	public static EventType UPDATE_USER = new EventType(_UPDATE_USER);

	/**
	 * Denotes that a new user is created.
	 */
	public static EventType CREATE_USER = new EventType(_CREATE_USER);

	/**
	 * Denotes a failed online banking enroll attempt.
	 */
	public static EventType FAILED_OLB_ENROLL_ATTEMPT = new EventType(
			_FAILED_OLB_ENROLL_ATTEMPT);
	
	/**
	 * Denotes an activate card event.
	 */
	public static EventType ACTIVATE_CARD = new EventType(_ACTIVATE_CARD);
	
	/**
	 * Denotes an open new account event.
	 */
	public static EventType OPEN_NEW_ACCOUNT = new EventType(_OPEN_NEW_ACCOUNT);
	
	/**
	 * Denotes a request credit event.
	 */
	public static EventType REQUEST_CREDIT = new EventType(_REQUEST_CREDIT);
	
	/**
	 * Denotes an add payee event.
	 */
	public static EventType ADD_PAYEE = new EventType(_ADD_PAYEE);
	
	/**
	 * Denotes an edit payee event.
	 */
	public static EventType EDIT_PAYEE = new EventType(_EDIT_PAYEE);
	
	/**
	 * Denotes a payment event.
	 */
	public static EventType PAYMENT = new EventType(_PAYMENT);
	
	/**
	 * Denotes a deposit event.
	 */
	public static EventType DEPOSIT = new EventType(_DEPOSIT);
	
	/**
	 * Denotes a stock trade event.
	 */
	public static EventType STOCK_TRADE = new EventType(_STOCK_TRADE);
	
	/**
	 * Denotes an options trade event.
	 */
	public static EventType OPTIONS_TRADE = new EventType(_OPTIONS_TRADE);
	
	/**
	 * Denotes a change of login id event.
	 */
	public static EventType CHANGE_LOGIN_ID = new EventType(_CHANGE_LOGIN_ID);
	
	/**
	 * Denotes a change of email event.
	 */
	public static EventType CHANGE_EMAIL = new EventType(_CHANGE_EMAIL);
	
	/**
	 * Denotes a change of phone event.
	 */
	public static EventType CHANGE_PHONE = new EventType(_CHANGE_PHONE);
	
	/**
	 * Denotes a change of address event.
	 */
	public static EventType CHANGE_ADDRESS = new EventType(_CHANGE_ADDRESS);
	
	/**
	 * Denotes a change password event.
	 */
	public static EventType CHANGE_PASSWORD = new EventType(_CHANGE_PASSWORD);
	
	/**
	 * Denotes a change of life questions event.
	 */
	public static EventType CHANGE_LIFE_QUESTIONS = new EventType(_CHANGE_LIFE_QUESTIONS);

	/**
	 * The constants from here to CLIENT_DEFINED follow the pattern above: each wraps the string
	 * spelled like its field name and is registered under that string in initTypes.
	 */
	public static EventType CHANGE_STU = new EventType(_CHANGE_STU);

	public static EventType FAILED_CHANGE_PASSWORD_ATTEMPT = new EventType(_FAILED_CHANGE_PASSWORD_ATTEMPT);

	public static EventType CHANGE_ALERT_SETTINGS = new EventType(_CHANGE_ALERT_SETTINGS);

	public static EventType CHANGE_STATEMENT_SETTINGS = new EventType(_CHANGE_STATEMENT_SETTINGS);

	public static EventType CHANGE_AUTH_DATA = new EventType(_CHANGE_AUTH_DATA);

	public static EventType SEND_SECURE_MESSAGE = new EventType(_SEND_SECURE_MESSAGE);

	public static EventType READ_SECURE_MESSAGE = new EventType(_READ_SECURE_MESSAGE);

	public static EventType VIEW_CHECK = new EventType(_VIEW_CHECK);

	public static EventType VIEW_STATEMENT = new EventType(_VIEW_STATEMENT);

	public static EventType REQUEST_CHECK_COPY = new EventType(_REQUEST_CHECK_COPY);

	public static EventType REQUEST_STATEMENT_COPY = new EventType(_REQUEST_STATEMENT_COPY);

	public static EventType REQUEST_CHECKS = new EventType(_REQUEST_CHECKS);

	public static EventType REQUEST_NEW_CARD = new EventType(_REQUEST_NEW_CARD);

	public static EventType REQUEST_NEW_PIN = new EventType(_REQUEST_NEW_PIN);

	public static EventType EXTRA_AUTH = new EventType(_EXTRA_AUTH);

	public static EventType USER_DETAILS = new EventType(_USER_DETAILS);

	public static EventType CLIENT_DEFINED = new EventType(_CLIENT_DEFINED);

	/**
	 * Denotes a withdraw event.
	 */
	public static final EventType WITHDRAW = new EventType(_WITHDRAW);

	/**
	 * Denotes a card PIN change event.
	 */
	public static final EventType CC_PASSWORD_CHANGE = new EventType(_CC_PASSWORD_CHANGE);

	/**
	 * Constructor
	 *
	 * @param value
	 *            The event type
	 */
	public EventType(String value) {
		// Stores the value as given and does not register the instance, so new
		// EventType("PAYMENT") equals PAYMENT but fromValue never returns it; with a null value,
		// getValue and toString return null.
		this.value = value;
	}

	/**
	 * Retrieves the enumerated value for a given string value
	 *
	 * @param value
	 *            The string event type
	 * @return The corresponding EventType
	 */
	public static EventType fromValue(String value) throws IllegalStateException {
		// HashMap.get accepts any string, including null; no entry has a null key, so
		// fromValue(null) throws with the message "Invalid EventType: null".
		EventType type = types.get(value);
		// Matching is exact and case-sensitive: "PAYMENT" returns the PAYMENT instance, while
		// "payment" or " PAYMENT" reach this branch and throw.
		if (type == null) {
			// IllegalStateException is unchecked, so callers need no catch block; the throws
			// clause only documents it.
			throw new IllegalStateException(
					"Invalid EventType: " + value);
		}
		// The result is the shared static instance, so it is identical to the matching field;
		// fromValue("NULL") yields the NULL constant, not a Java null.
		return type;
	}

	/**
	 * Retrieves the enumerated value for a set String value
	 *
	 * @param value
	 *            The string event type
	 * @return The corresponding EventType
	 */
	public static EventType fromString(String value) throws IllegalStateException {
		// Delegates unchanged, so the lookup and the exception for unknown text are the same as in
		// fromValue.
		return fromValue(value);
	}

	/**
	 * Retrieves the string value of this event type
	 *
	 * @return This event type as a String
	 */
	public String getValue() {
		// The same string the instance was built with and the key it is registered under; equals
		// calls this on both objects.
		return value;
	}

	public String toString() {
		// Returns the raw value, so "type=" + EventType.WITHDRAW produces "type=WITHDRAW", and
		// toString output can be passed back to fromValue.
		return value;
	}

	public boolean equals(Object object) {
		// Any argument that is not an EventType, including null, falls through to false; for
		// EventTypes only the wrapped strings are compared, never identity.
		if (object instanceof EventType) {
			return ((EventType) object).getValue().equals(this.getValue());
		}
		return false;
	}

	public int hashCode() {
		// Hashes the wrapped string, which matches equals, so equal types land in the same HashMap
		// bucket; a null value hashes to 0.
		return value == null ? 0 : value.hashCode();
	}

	/**
	 * Registers each constant under its own string. A new type needs a string constant, a public
	 * field and a put here; a field left out of this method still exists, but fromValue throws for
	 * its name.
	 */
	private static void initTypes() {
		// NULL is a real instance registered under "NULL"; it is distinct from fromValue's failure
		// path, which throws instead of returning it.
		types.put(_NULL, NULL);
		types.put(_SESSION_SIGNIN, SESSION_SIGNIN);
		types.put(_FAILED_LOGIN_ATTEMPT, FAILED_LOGIN_ATTEMPT);
		types.put(_ENROLL, ENROLL);
		types.put(_UPDATE_USER, UPDATE_USER);
		types.put(_CREATE_USER, CREATE_USER);
		types.put(_OLB_ENROLL, OLB_ENROLL);
		types.put(_FAILED_OLB_ENROLL_ATTEMPT, FAILED_OLB_ENROLL_ATTEMPT);
		types.put(_ACTIVATE_CARD, ACTIVATE_CARD);
		types.put(_OPEN_NEW_ACCOUNT, OPEN_NEW_ACCOUNT);
		types.put(_REQUEST_CREDIT, REQUEST_CREDIT);
		types.put(_ADD_PAYEE, ADD_PAYEE);
		types.put(_EDIT_PAYEE, EDIT_PAYEE);
		types.put(_PAYMENT, PAYMENT);
		types.put(_DEPOSIT, DEPOSIT);
		types.put(_STOCK_TRADE, STOCK_TRADE);
		types.put(_OPTIONS_TRADE, OPTIONS_TRADE);
		types.put(_CHANGE_LOGIN_ID, CHANGE_LOGIN_ID);
		types.put(_CHANGE_EMAIL, CHANGE_EMAIL);
		types.put(_CHANGE_PHONE, CHANGE_PHONE);
		types.put(_CHANGE_ADDRESS, CHANGE_ADDRESS);
		types.put(_CHANGE_PASSWORD, CHANGE_PASSWORD);
		types.put(_CHANGE_LIFE_QUESTIONS, CHANGE_LIFE_QUESTIONS);
		types.put(_CHANGE_STU, CHANGE_STU);
		types.put(_FAILED_CHANGE_PASSWORD_ATTEMPT, FAILED_CHANGE_PASSWORD_ATTEMPT);
		types.put(_CHANGE_ALERT_SETTINGS, CHANGE_ALERT_SETTINGS);
		types.put(_CHANGE_STATEMENT_SETTINGS, CHANGE_STATEMENT_SETTINGS);
		types.put(_CHANGE_AUTH_DATA, CHANGE_AUTH_DATA);
		types.put(_SEND_SECURE_MESSAGE, SEND_SECURE_MESSAGE);
		types.put(_READ_SECURE_MESSAGE, READ_SECURE_MESSAGE);
		types.put(_VIEW_CHECK, VIEW_CHECK);
		types.put(_VIEW_STATEMENT, VIEW_STATEMENT);
		types.put(_REQUEST_CHECK_COPY, REQUEST_CHECK_COPY);
		types.put(_REQUEST_STATEMENT_COPY, REQUEST_STATEMENT_COPY);
		types.put(_REQUEST_CHECKS, REQUEST_CHECKS);
		types.put(_REQUEST_NEW_CARD, REQUEST_NEW_CARD);
		types.put(_REQUEST_NEW_PIN, REQUEST_NEW_PIN);
		types.put(_EXTRA_AUTH, EXTRA_AUTH);
		types.put(_USER_DETAILS,USER_DETAILS);
		types.put(_CLIENT_DEFINED, CLIENT_DEFINED);
		types.put(_WITHDRAW, WITHDRAW);
		types.put(_CC_PASSWORD_CHANGE, CC_PASSWORD_CHANGE);
	}

	static {
		// Static initializers run in textual order, so this block, placed after every field, runs
		// once the map and all constants exist; moved above the constants, it would find those
		// fields still null.
		initTypes();
	}
}
