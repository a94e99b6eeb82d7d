/*
 * Eleven account kinds, covering card, deposit, brokerage, credit, retirement and mortgage
 * accounts plus USER_DEFINED, are shared constants that each wrap an uppercase name. A name is
 * looked up through fromValue, which reads each constant's stored value, or through fromString,
 * which tests the fixed literals. Both check in declaration order and throw IllegalStateException
 * when nothing matches. The lookups return the shared instances and equals is not overridden, so
 * results compare by identity.
 */
package com.rsa.csd.api.event.attribute.account;

public class AccountType {

    private String value;

    /**
     * These are the accepted names. fromString tests against these literals, so renaming one
     * changes which input strings it accepts.
     */
    public final static String _creditcardString = "CREDIT_CARD";
    public final static String _debitcardString = "DEBIT_CARD";
    public final static String _checkingString = "CHECKING";
    public final static String _checkingwithoverdraftString = "CHECKING_WITH_OVERDRAFT";
    public final static String _brokerageString = "BROKERAGE";
    public final static String _savingsString = "SAVINGS";
    public final static String _cdString = "CD";
    public final static String _lineofcreditString = "LINE_OF_CREDIT";
    public final static String _retirementString = "RETIREMENT";
    public final static String _mortgageString = "MORTGAGE";
    public final static String _userdefinedString = "USER_DEFINED";

	/**
	 * new String gives each constant's value its own object, equal to the literal by equals but
	 * not by ==.
	 */
	public static String _creditcard = new String(_creditcardString);
	public static String _debitcard = new String(_debitcardString);
	public static String _checking = new String(_checkingString);
	public static String _checkingwithoverdraft = new String(_checkingwithoverdraftString);
	public static String _brokerage = new String(_brokerageString);
	public static String _savings = new String(_savingsString);
	public static String _cd = new String(_cdString);
	public static String _lineofcredit = new String(_lineofcreditString);
	public static String _retirement = new String(_retirementString);
	public static String _mortgage = new String(_mortgageString);
	public static String _userdefined = new String(_userdefinedString);

    public static AccountType CREDIT_CARD = new AccountType(_creditcard);
    public static AccountType DEBIT_CARD = new AccountType(_debitcard);
    public static AccountType CHECKING = new AccountType(_checking);
    public static AccountType CHECKING_WITH_OVERDRAFT = new AccountType(_checkingwithoverdraft);
    public static AccountType BROKERAGE = new AccountType(_brokerage);
    public static AccountType SAVINGS = new AccountType(_savings);
    public static AccountType CD = new AccountType(_cd);
    public static AccountType LINE_OF_CREDIT = new AccountType(_lineofcredit);
    public static AccountType RETIREMENT = new AccountType(_retirement);
    public static AccountType MORTGAGE = new AccountType(_mortgage);
    public static AccountType USER_DEFINED = new AccountType(_userdefined);

    
    /**
     * Protected, so instances beyond the eleven constants can only be made in this package or in
     * subclasses, and the lookups never return such instances.
     */
    protected AccountType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        return this.value;
    }

    /**
     * A null never matches, because equals runs on each constant's value, so it ends in
     * IllegalStateException like any unknown name. "savings" also fails, because the match is
     * case-sensitive.
     */
    public static AccountType fromValue(String value) throws IllegalStateException {
        if (CREDIT_CARD.value.equals(value)) {
            return CREDIT_CARD;
        }
        if (DEBIT_CARD.value.equals(value)) {
            return DEBIT_CARD;
        }
        if (CHECKING.value.equals(value)) {
            return CHECKING;
        }
        if (CHECKING_WITH_OVERDRAFT.value.equals(value)) {
            return CHECKING_WITH_OVERDRAFT;
        }
        if (BROKERAGE.value.equals(value)) {
            return BROKERAGE;
        }
        if (SAVINGS.value.equals(value)) {
            return SAVINGS;
        }
        if (CD.value.equals(value)) {
            return CD;
        }
        if (LINE_OF_CREDIT.value.equals(value)) {
            return LINE_OF_CREDIT;
        }
        if (RETIREMENT.value.equals(value)) {
            return RETIREMENT;
        }
        if (MORTGAGE.value.equals(value)) {
            return MORTGAGE;
        }
        if (USER_DEFINED.value.equals(value)) {
            return USER_DEFINED;
        }
        throw new IllegalStateException("Invalid AccountType: " + value);
    }

    
    /**
     * equals is called on the argument, so a null throws NullPointerException before any match.
     * Otherwise, for example, "LINE_OF_CREDIT" fails seven checks and then returns LINE_OF_CREDIT.
     */
    public static AccountType fromString(String value) throws IllegalStateException {
       
    	if(value.equals(_creditcardString)) {
    		return CREDIT_CARD;
    	} else if(value.equals(_debitcardString)) {
    		return DEBIT_CARD;
    	} else if(value.equals(_checkingString)) {
    		return CHECKING;
    	} else if(value.equals(_checkingwithoverdraftString)) {
    		return CHECKING_WITH_OVERDRAFT;
    	} else if(value.equals(_brokerageString)) {
    		return BROKERAGE;
    	} else if(value.equals(_savingsString)) {
    		return SAVINGS;
    	} else if(value.equals(_cdString)) {
    		return CD;
    	} else if(value.equals(_lineofcreditString)) {
    		return LINE_OF_CREDIT;
    	} else if(value.equals(_retirementString)) {
    		return RETIREMENT;
    	} else if(value.equals(_mortgageString)) {
    		return MORTGAGE;
    	} else if(value.equals(_userdefinedString)) {
    		return USER_DEFINED;
    	} else {
    		// Unknown names, including lowercase spellings, end here with the given value in the
    		// message.
    		throw new IllegalStateException("Invalid AccountType: " + value);
    	}
    	
    }
    
    
}
