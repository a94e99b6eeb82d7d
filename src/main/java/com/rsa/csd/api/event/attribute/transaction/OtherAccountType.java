/*
 * Models the other account as a biller or a personal account using two shared instances, with
 * lookups from text that return those instances or throw IllegalStateException. The string copies
 * come before the instances because static fields initialize in source order.
 */
package com.rsa.csd.api.event.attribute.transaction;

public class OtherAccountType {

	private String value;

	public final static String BILLER_String = "BILLER";
	public final static String PERSONAL_ACCOUNT_String = "PERSONAL_ACCOUNT";
	public static String _BILLER = new String(BILLER_String);
	public static String _PERSONAL_ACCOUNT = new String(PERSONAL_ACCOUNT_String);
	
	public static OtherAccountType BILLER = new OtherAccountType(_BILLER);
	public static OtherAccountType PERSONAL_ACCOUNT = new OtherAccountType(_PERSONAL_ACCOUNT);
	
	protected OtherAccountType(String value) {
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
	public static OtherAccountType fromValue(String value2)
			throws IllegalStateException {
		if (BILLER.value.equals(value2)) {
			return BILLER;
		} else if (PERSONAL_ACCOUNT.value.equals(value2)) {
			return PERSONAL_ACCOUNT;
		}
		throw new IllegalStateException("Invalid OtherAccountType"
				+ ": " + value2);
	}

    /**
     * Checks PERSONAL_ACCOUNT first, the reverse of fromValue. The order has no effect because the
     * two literals differ, so each literal maps to one instance either way, and null or unknown
     * text throws.
     */
    public static OtherAccountType fromString(String value2) throws IllegalStateException {
        if (PERSONAL_ACCOUNT_String.equals(value2)) {
            return PERSONAL_ACCOUNT;
        }
		
        if (BILLER_String.equals(value2)) {
            return BILLER;
        }
        throw new IllegalStateException("Invalid OtherAccountType" + ": "
				+ value2);
    }

}
