/*
 * Five account ownership kinds are kept as shared constant instances, each holding an uppercase
 * name, with two lookups from a name back to its instance. fromValue checks each constant's stored
 * value, fromString checks the fixed name literals, and both throw IllegalStateException when no
 * name matches.
 */
package com.rsa.csd.api.event.attribute.account;

/**
 * 
 *  type-safe enum class Defines the various Account Ownership types
 *
 */
public class AccountOwnershipType {

    private String value;
    
    public final static String _individualString = "INDIVIDUAL";
    public final static String _jointString = "JOINT";
    public final static String _trustString = "TRUST";
    public final static String _custodialString = "CUSTODIAL";
    public final static String _businessString = "BUSINESS";
	
	/**
	 * These are separate String objects with the same characters as the literals, so they are
	 * equal to them by equals but not by ==.
	 */
	public static String _individual = new String(_individualString);
	public static String _joint = new String(_jointString);
	public static String _trust = new String(_trustString);
	public static String _custodial = new String(_custodialString);
	public static String _business = new String(_businessString);
	
    public static AccountOwnershipType INDIVIDUAL = new AccountOwnershipType(_individual);
    public static AccountOwnershipType JOINT = new AccountOwnershipType(_joint);
    public static AccountOwnershipType TRUST = new AccountOwnershipType(_trust);
    public static AccountOwnershipType CUSTODIAL = new AccountOwnershipType(_custodial);
    public static AccountOwnershipType BUSINESS = new AccountOwnershipType(_business);
    
    protected AccountOwnershipType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        return this.value;
    }

    /**
     * A null argument matches nothing here, because equals is called on each constant's value, so
     * it ends in IllegalStateException.
     */
    public static AccountOwnershipType fromValue(String value) throws IllegalStateException {
    	
        if (INDIVIDUAL.value.equals(value)) {
            return INDIVIDUAL;
        } 
        if (JOINT.value.equals(value)) {
            return JOINT;
        } 
        if (TRUST.value.equals(value)) {
            return TRUST;
        } 
        if (CUSTODIAL.value.equals(value)) {
            return CUSTODIAL;
        }
        if (BUSINESS.value.equals(value)) {
            return BUSINESS;
        }
        throw new IllegalStateException("Invalid AccountOwnershipType: " + value);
    }
    
  
    
    /**
     * Unlike fromValue, this calls equals on the argument, so a null name throws
     * NullPointerException instead of IllegalStateException. Matching is case-sensitive, so
     * "joint" fails.
     */
    public static AccountOwnershipType fromString(String value) throws IllegalStateException {
    	
    	if(value.equals(_individualString)) {
    		return INDIVIDUAL;
    	} else if(value.equals(_jointString)) {
    		return JOINT;
    	} else if(value.equals(_trustString)) {
    		return TRUST;
    	} else if(value.equals(_custodialString)) {
    		return CUSTODIAL;
    	} else if(value.equals(_businessString)) {
    		return BUSINESS;
    	} else {
    		throw new IllegalStateException("Invalid AccountOwnershipType: " + value);
    		 
    	}
    	
    }
   
   
}
