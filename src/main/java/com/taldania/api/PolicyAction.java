package com.taldania.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Fixed set of policy outcomes with a string and an integer form; the constructor is private, so
 * no instances exist beyond the constants here.
 */
public class PolicyAction {
    /**
     * Denotes the case where the action is 'ALLOW'
     *
     */
    public static final int ALLOW_CASE=1;
    /**
     * Denotes the case where the action is 'CHALLENGE'
     *
     */
    public static final int CHALLENGE_CASE=2;
    /**
     * Denotes the case where the action is 'STRONG_CHALLENGE'
     *
     */
    public static final int STRONG_CHALLENGE_CASE=3;
    /**
     * Denotes the case where the action is 'DENY'
     *
     */
    public static final int DENY_CASE=4;
    /**
     * Denotes the case where the action is 'ERROR'
     *
     */
    public static final int ERROR_CASE=5;
    /**
     * Denotes the case where the action is 'ALLOW_MONITOR'
     *
     */
    public static final int ALLOW_MONITOR_CASE=6;
    /**
     * Denotes the case where the action is 'CHALLENGE_MONITOR'
     *
     */
    public static final int CHALLENGE_MONITOR_CASE=7;
    /**
     * Denotes the case where the action is 'REVIEW'
     *
     */
    public static final int REVIEW_CASE=8;

    /**
     * This returns the string form of the PolicyAction.
     *
     * @return String form
     *
     * @see PolicyAction#fromString(String)
     */
    public String toString(){
        return stringVal;
    }

    /**
     * This returns a PolicyAction of the matching string.
     *
     * @param stringRep String form
     *
     * @return the PolicyAction corresponding to the PolicyAction of the String
     *
     * @see PolicyAction#toString()
     */
    public static PolicyAction fromString(String stringRep){
        // Returns null for an unknown, misspelled or null string. The match is exact and
        // case-sensitive, so "allow" does not find ALLOW.
        return (PolicyAction)	stringActionMap.get(stringRep);
    }

       
    /**
     * This returns the matching integer value.
     *
     * @return int representative of the PolicyAction
     */
    public int getSwitchValue(){
        // Matches the *_CASE constants above (ALLOW gives 1, REVIEW gives 8), so callers can
        // switch on it. The numbers passed to the constructors must be kept in step with those
        // constants by hand.
        return intVal;
    }
    
    /**
     * Lookup table for fromString, filled by the constructor. It must be declared before the
     * constants below, because static initializers run in textual order; placed after them it
     * would still be null when the constructors call put.
     */
    private static final  Map stringActionMap = new HashMap();
    /**
     * The ALLOW type
     *
     */	
    public static final PolicyAction ALLOW = new PolicyAction("ALLOW",1);
    /**
     * The CHALLENGE type
     *
     */	
    public static final PolicyAction CHALLENGE = new PolicyAction("CHALLENGE",2);
    /**
     * The STRONG_CHALLENGE type
     *
     */	
    public static final PolicyAction STRONG_CHALLENGE = new PolicyAction("STRONG_CHALLENGE",3);
    /**
     * The DENY type
     *
     */	
    public static final PolicyAction DENY = new PolicyAction("DENY",4);
    /**
     * The ERROR type
     *
     */	
    public static final PolicyAction ERROR = new PolicyAction("ERROR",5);

    /**
     * The ALLOW_MONITOR type
     *
     */	
    public static final PolicyAction ALLOW_MONITOR = new PolicyAction("ALLOW_MONITOR",6);
    /**
     * The CHALLENGE_MONITOR  type
     *
     */	
    public static final PolicyAction CHALLENGE_MONITOR = new PolicyAction("CHALLENGE_MONITOR",7);
    /**
     * The REVIEW  type
     *
     */	
    public static final PolicyAction REVIEW = new PolicyAction("REVIEW",8);


    private String stringVal;
    private int intVal;
	
    /**
     * Each instance registers itself under its string form, so fromString only knows the eight
     * constants declared in this class. A repeated string would replace the earlier entry.
     */
    private PolicyAction(String stringVal,int intVal){
        this.stringVal=stringVal;
        this.intVal=intVal;
        stringActionMap.put(stringVal,this);
    }	
}
