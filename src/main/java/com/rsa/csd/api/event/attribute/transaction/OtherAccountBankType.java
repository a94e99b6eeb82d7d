/*
 * Models whether the other account is at the same bank or another bank as two shared instances,
 * and converts text to them. The string copies are declared before the instances so that the
 * instances receive non-null values during static initialization.
 */
package com.rsa.csd.api.event.attribute.transaction;

public class OtherAccountBankType {

	private String value;
	
	public final static String OTHER_BANK_String = "OTHER_BANK";
	public final static String SAME_BANK_String = "SAME_BANK";
	public static String _OTHER_BANK = new String(OTHER_BANK_String);	
	public static String _SAME_BANK = new String(SAME_BANK_String);       
	
	public static OtherAccountBankType OTHER_BANK = new OtherAccountBankType(_OTHER_BANK);
	public static OtherAccountBankType SAME_BANK = new OtherAccountBankType(_SAME_BANK);
	
	protected OtherAccountBankType(String value) {
		this.value = value;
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
	 * Tests SAME_BANK before OTHER_BANK using exact equals. Any other text, including null, throws
	 * IllegalStateException naming the rejected value.
	 */
	public static OtherAccountBankType fromValue(String value2)
			throws IllegalStateException {
		if (SAME_BANK.value.equals(value2)) {
			return SAME_BANK;
		} else if (OTHER_BANK.value.equals(value2)) {
			return OTHER_BANK;
		}
		throw new IllegalStateException("Invalid OtherAccountBankType"
				+ ": " + value2);
	}

	public static OtherAccountBankType fromString(String value2)
			throws IllegalStateException {
		if (OTHER_BANK_String.equals(value2)) {
			return OTHER_BANK;
		} else if (SAME_BANK_String.equals(value2)) {
			return SAME_BANK;
		}
		throw new IllegalStateException("Invalid OtherAccountBankType"
				+ ": " + value2);
	}

}
