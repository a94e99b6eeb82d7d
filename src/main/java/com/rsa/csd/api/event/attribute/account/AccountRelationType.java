/*
 * Three kinds of relationship between a party and an account are held as shared constants wrapping
 * uppercase names such as "CO_OWNER", with lookups from a name back to its constant.
 */
package com.rsa.csd.api.event.attribute.account;

/**
 *  type-safe enum class representing the types of relationship for accounts
 */
public class AccountRelationType {

    private String value;
	
	public final static String _primaryownerstring = "PRIMARY_OWNER";
	public final static String _coownerstring = "CO_OWNER";
	public final static String _authorizeduserstring = "AUTHORIZED_USER";
	
	public static String _primaryowner = new String(_primaryownerstring);
	public static String _coowner = new String(_coownerstring);
	public static String _authorizeduser = new String(_authorizeduserstring);
	
    public static AccountRelationType PRIMARY_OWNER = new AccountRelationType(_primaryowner);
    public static AccountRelationType CO_OWNER = new AccountRelationType(_coowner);
    public static AccountRelationType AUTHORIZED_USER = new AccountRelationType(_authorizeduser);
    
    /**
     * Protected, so instances beyond the three constants can only be made in this package or in
     * subclasses.
     */
    protected AccountRelationType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
    /**
    * @see java.lang.Object#toString()
    */
    public String toString() {
        return this.value;
    }

    /**
     * Matches case-sensitively on each constant's stored value. A null or any other string throws
     * IllegalStateException.
     */
    public static AccountRelationType fromValue(String value) throws IllegalStateException {
        if (PRIMARY_OWNER.value.equals(value)) {
            return PRIMARY_OWNER;
        }
        if (CO_OWNER.value.equals(value)) {
            return CO_OWNER;
        }
        if (AUTHORIZED_USER.value.equals(value)) {
            return AUTHORIZED_USER;
        }
        throw new IllegalStateException("Invalid AccountOwnershipType: " + value);
    }
    
    
    /**
     * Compares against the String copies rather than the literals, which match by equals. Because
     * equals is called on the argument, a null name throws NullPointerException.
     */
    public static AccountRelationType fromString(String value) throws IllegalStateException {
       
    	if(value.equals(_primaryowner)) {
    		return PRIMARY_OWNER;
    	} else if(value.equals(_coowner)) {
    		return CO_OWNER;
    	} else if(value.equals(_authorizeduser)) {
    		return AUTHORIZED_USER;
    	} else {
    		throw new IllegalStateException("Invalid AccountOwnershipType: " + value);
    	}
    	
    	
    }
    
    
}
