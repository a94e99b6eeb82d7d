package com.taldania.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Fixed set of termination reasons with a string and an integer form, built like PolicyAction; the
 * private constructor allows no other instances.
 */
public class SessionTerminationReason {
    /**
     * Denotes the case where the termination reason is 'user terminated'
     *
     */
    public static final int USER_TERMINATED_CASE=1;
    /**
     * Denotes the case where the termination reason is 'system terminated'
     *
     */
    public static final int SYSTEM_TERMINATED_CASE=2;
    /**
     * Denotes the case where the termination reason is 'session timeout'
     *
     */
    public static final int SESSION_TIMEOUT_CASE=3;
    /**
     * Denotes the case where the termination reason is 'error'
     *
     */
    public static final int ERROR_CASE=4;
    /**
     * Denotes the case where the termination reason is 'unknown'
     *
     */
    public static final int UNKNOWN_CASE=5;
    
    /**
     * This returns the string form of the SessionTerminationReason.
     *
     * @return String form
     *
     * @see SessionTerminationReason#fromString(String)
     */
    public String toString(){
        return stringVal;
    }

    /**
     * This returns a SessionTerminationReason of the matching string.
     *
     * @param stringRep String form
     *
     * @return the SessionTerminationReason corresponding to the SessionTerminationReason of the String
     *
     * @see SessionTerminationReason#toString()
     */
    public static SessionTerminationReason fromString(String stringRep){
        // Exact, case-sensitive match on the constant's name such as "SESSION_TIMEOUT"; anything
        // else, including null, returns null.
        return (SessionTerminationReason)stringActionMap.get(stringRep);
    }

       
    /**
     * This returns the matching integer value.
     *
     * @return int representative of the SessionTerminationReason
     */
    public int getSwitchValue(){
        // Equals the matching *_CASE constant, e.g. SESSION_TIMEOUT gives 3. The constructor
        // numbers and those constants must be kept equal by hand.
        return intVal;
    }
    
    /**
     * Must come before the constants below: static fields initialize in textual order, and the
     * constructors put into this map as each constant is built.
     */
    private static final  Map stringActionMap = new HashMap();
    /**
     * The USER_TERMINATED type
     *
     */   
    public static final SessionTerminationReason USER_TERMINATED = new SessionTerminationReason("USER_TERMINATED",1);
    /**
     * The SYSTEM_TERMINATED type
     *
     */   
    public static final SessionTerminationReason SYSTEM_TERMINATED = new SessionTerminationReason("SYSTEM_TERMINATED",2);
    /**
     * The SESSION_TIMEOUT type
     *
     */   
    public static final SessionTerminationReason SESSION_TIMEOUT = new SessionTerminationReason("SESSION_TIMEOUT",3);
    /**
     * The ERROR type
     *
     */   
    public static final SessionTerminationReason ERROR = new SessionTerminationReason("ERROR",4);
   /**
    * The UNKNOWN type
    *
    */   
   public static final SessionTerminationReason UNKNOWN  = new SessionTerminationReason("UNKNOWN",5);
    

    private String stringVal;
    private int intVal;
   
    /**
     * Registers the instance for fromString; a duplicate string would replace the earlier entry.
     */
    private SessionTerminationReason(String stringVal,int intVal){
        this.stringVal=stringVal;
        this.intVal=intVal;
        stringActionMap.put(stringVal,this);
    }
}
