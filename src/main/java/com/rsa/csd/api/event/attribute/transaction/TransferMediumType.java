/*
 * Represents eight transfer medium kinds, INTERNAL through CHECK, as final shared instances that
 * each wrap a text value. Three layers of static fields build on one another in order: literal
 * constants, then string copies of them, then the instances made from those copies. fromValue
 * compares text with each instance's stored value and fromString with the literal constants. Both
 * walk the same eight cases and either return the shared instance or throw IllegalStateException.
 * Because equals is not overridden, returned instances can be compared with ==.
 */
package com.rsa.csd.api.event.attribute.transaction;

public class TransferMediumType {

	private String value;

	public static final String _INTERNAL_String = "INTERNAL";
	public static final String _BILLPAY_MAIL_String = "BILLPAY_MAIL";
	public static final String _BILLPAY_ELEC_String = "BILLPAY_ELEC";
	public static final String _BALANCE_TRANSFER_String = "BALANCE_TRANSFER";
	public static final String _ACH_String = "ACH";
	public static final String _WIRE_String = "WIRE";
	public static final String _INTL_WIRE_String = "INTL_WIRE";
	public static final String _CHECK_String = "CHECK";
	/**
	 * Declared ahead of the instances on purpose. Static initialization runs top to bottom, so an
	 * instance built before its copy would hold null.
	 */
	public static String _INTERNAL = new String(_INTERNAL_String);
	public static String _BILLPAY_MAIL = new String(_BILLPAY_MAIL_String);
	public static String _BILLPAY_ELEC = new String(_BILLPAY_ELEC_String);
	public static String _BALANCE_TRANSFER = new String(_BALANCE_TRANSFER_String);
	public static String _ACH = new String(_ACH_String);
	public static String _WIRE = new String(_WIRE_String);
	public static String _INTL_WIRE = new String(_INTL_WIRE_String);
	public static String _CHECK = new String(_CHECK_String);
	
	public static final TransferMediumType INTERNAL = new TransferMediumType(
			_INTERNAL);
	public static final TransferMediumType BILLPAY_MAIL = new TransferMediumType(
			_BILLPAY_MAIL);
	public static final TransferMediumType BILLPAY_ELEC = new TransferMediumType(
			_BILLPAY_ELEC);
	public static final TransferMediumType BALANCE_TRANSFER = new TransferMediumType(
			_BALANCE_TRANSFER);
	public static final TransferMediumType ACH = new TransferMediumType(_ACH);
	public static final TransferMediumType WIRE = new TransferMediumType(_WIRE);
	public static final TransferMediumType INTL_WIRE = new TransferMediumType(
			_INTL_WIRE);
	public static final TransferMediumType CHECK = new TransferMediumType(_CHECK);

	protected TransferMediumType(String value2) {
		this.value = value2;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
	
	public String toString() {
		return this.value;
	}

	/**
	 * Each comparison is a whole-string equals, so "INTL_WIRE" is not caught by the WIRE test and
	 * returns INTL_WIRE from the seventh test. Null and lowercase text such as "ach" reach the
	 * throw.
	 */
	public static TransferMediumType fromValue(String value2)
			throws IllegalStateException {
		if (INTERNAL.value.equals(value2)) {
			return INTERNAL;
		} else if (BILLPAY_MAIL.value.equals(value2)) {
			return BILLPAY_MAIL;
		} else if (BILLPAY_ELEC.value.equals(value2)) {
			return BILLPAY_ELEC;
		} else if (BALANCE_TRANSFER.value.equals(value2)) {
			return BALANCE_TRANSFER;
		} else if (ACH.value.equals(value2)) {
			return ACH;
		} else if (WIRE.value.equals(value2)) {
			return WIRE;
		} else if (INTL_WIRE.value.equals(value2)) {
			return INTL_WIRE;
		} else if (CHECK.value.equals(value2)) {
			return CHECK;
		} 
		throw new IllegalStateException("Invalid TransferMediumType" + ": "
				+ value2);
	}
	
	/**
	 * Mirrors fromValue case for case. A new medium must be added to both chains and to the
	 * constants above, or one of the two lookups will throw for it.
	 */
	public static TransferMediumType fromString(String value2)
	throws IllegalStateException {
		if (_INTERNAL_String.equals(value2)) {
			return INTERNAL;
		} else if (_BILLPAY_MAIL_String.equals(value2)) {
			return BILLPAY_MAIL;
		} else if (_BILLPAY_ELEC_String.equals(value2)) {
			return BILLPAY_ELEC;
		} else if (_BALANCE_TRANSFER_String.equals(value2)) {
			return BALANCE_TRANSFER;
		} else if (_ACH_String.equals(value2)) {
			return ACH;
		} else if (_WIRE_String.equals(value2)) {
			return WIRE;
		} else if (_INTL_WIRE_String.equals(value2)) {
			return INTL_WIRE;
		} else if (_CHECK_String.equals(value2)) {
			return CHECK;
		}
		throw new IllegalStateException("Invalid TransferMediumType" + ": "
				+ value2);
	}

}
