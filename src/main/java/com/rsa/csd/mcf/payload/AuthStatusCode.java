package com.rsa.csd.mcf.payload;

import java.util.HashMap;
import java.util.Map;

/**Object to represent OOB Authentication result to be carried in CredentialAuthStatusResponsePayload as part of {@link AuthenticationResult}. This information reflects the result of an authentication
 * & authorization of a passmark transaction. It's composed 
 * of following attributes: <br/>
 * <ol>
 * 	<li> {@link AuthStatusCode#SUCCESS} : Successful authentication/authorization. </li>
 *  <li> {@link AuthStatusCode#FAIL}    : Unsuccessful authentication/authorization.</li>
 *  <li> {@link AuthStatusCode#PENDING} : Authentication/authorization is in progress; the result should be requested again until
 *                                        SUCCESS or FAIL is received. </li>
 *  
 * </ol>
 * @see CredentialAuthStatusResponsePayload
 */
public class AuthStatusCode {
    /**
     * Filled by the private constructor, so it holds exactly the three constants below, keyed by
     * name.
     */
    private static final Map stringAuthStatusCodeMap = new HashMap();
	
    private String stringVal;
    private int intVal;
    public static final int SUCCESS_CASE = 1;
    public static final int PENDING_CASE = 2;
    public static final int FAIL_CASE    = 3;
    
    /**
     * These constants must stay after the map field, because static initializers run in source
     * order and the constructor needs the map already built.
     */
    public static final AuthStatusCode FAIL = new AuthStatusCode( "FAIL"   , FAIL_CASE   ); //Authentication/authorization failed.
    public static final AuthStatusCode SUCCESS = new AuthStatusCode( "SUCCESS"   , SUCCESS_CASE   ); //Authentication/authorization succeeded.
    public static final AuthStatusCode PENDING = new AuthStatusCode( "PENDING"   , PENDING_CASE   ); //Authentication/authorization still in progress.
    
    public String toString()
    {   
        return stringVal;
    }
    
    /**
     * Overloads equals(Object) rather than overriding it, so only calls with an
     * AuthStatusCode-typed argument compare codes. Codes with the same int value count as equal;
     * null is never equal.
     */
    public boolean equals(AuthStatusCode other)
    {
        boolean areEqual = false;
        if(other == null)
        {
            return areEqual;
        }
    
        if(other.returnSwitchValue() == this.intVal )
        {
            areEqual = true;
        }
        
        return areEqual;
    }


  /**
   * Instances built this way have a null name and an int value of 0, matching none of the
   * constants.
   */
  public AuthStatusCode() {
  }
  
  /**
   * Looks up the instance matching the String representation; null if there is none.
   */
    public static AuthStatusCode fromString( String stringRep )
    {   
        // The match is exact and case-sensitive: "SUCCESS" finds a code, but "success" returns
        // null.
        return (stringRep == null) ? null : (AuthStatusCode)stringAuthStatusCodeMap.get( stringRep );
    }

    /**
     * Returns the *_CASE value, for use in switch statements.
     */
    public int returnSwitchValue(){
    	return intVal;
    }
    
    private AuthStatusCode(String stringVal, int intVal)
    {   
        this.stringVal = stringVal;
        this.intVal = intVal;
        stringAuthStatusCodeMap.put( stringVal, this );
    }
}
