package com.rsa.csd.mcf.payload;

import com.taldania.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * <b>AuthenticationResult</b> represents Out of Band Authentication result as part of <b>CredentialAuthStatusResponsePayload</b>. This information reflects the result of the authentication.
 * It's composed of the following attributes -->
 *  #- authStatusCode -   This information reflects the result of an authentication/authorization of a passmark transaction.  
 *  #- risk           -   This represents the risk score associated with the transaction.
 * 
 * @see AuthStatusCode
 */
public class AuthenticationResult {
    private AuthStatusCode authStatusCode;
    private int risk;
    /**
     * These short keys are the field names in the marshalled string. Changing them breaks
     * unmarshalling of values already marshalled.
     */
    private static final String STATUSCODE_SHORT_NAME = "sc";
    private static final String RISK_SHORT_NAME       = "rk";
   
    public AuthenticationResult(){
    }

    public AuthenticationResult(AuthStatusCode authStatusCode, int risk) {
        super();
        this.authStatusCode = authStatusCode;
        this.risk = risk;
    }

	public int getRisk() {
		return risk;
	}

	public void setRisk(int risk) {
		this.risk = risk;
	}

    public AuthStatusCode returnAuthStatusCode() {
        return authStatusCode;
    }

    /**
     * returns a String representation of the responseCode for external users
     * @return String representation of the responseCode
     */
    public String getAuthStatusCode() {
    	// Returns the code name, for example "PENDING", or null when no code is set.
    	if(authStatusCode == null)
    		return null;
    	else
    		return authStatusCode.toString();
    }

    public void setAuthStatusCode(AuthStatusCode authStatusCode) {
        this.authStatusCode = authStatusCode;
    }
	/**
	 * A convenience method for determining if the call was successful.
	 * @return true if the <b>authStatusCode</b> == AuthStatusCode.SUCCESS ; false otherwise.
	 */
	public boolean wasSuccessful() {
		
		if (authStatusCode == null)
			return false;
		else{
			// Compares by int value, so any instance with value 1 counts as successful.
			if(authStatusCode.equals(AuthStatusCode.SUCCESS)){
				return true;
			}
			else{
				return false;
			}
		}
	}
	/**
	 * Marshals the AuthenticationResult to a String which can be passed as the <b>value</b> in a Key Value Pair.
	 * @return A url encoded String with all the fields that make up an AuthenticationResult.
	 */
	public String marshall() {
		Map<String,String> valuesMap = new HashMap<String,String>();
		String authStatusCodeString = null;
		// When no code is set, the key is stored with a null value rather than left out.
		if (authStatusCode != null) {
			authStatusCodeString = authStatusCode.toString();
		}
		valuesMap.put(STATUSCODE_SHORT_NAME, authStatusCodeString);
		// For example, risk 10 is stored as "10" under key "rk".
		valuesMap.put(RISK_SHORT_NAME, "" + risk);

		return Utils.encode(valuesMap, Utils.EncodeScheme.URL_ENCODE);
	}	

	/**
	 * Un-marshals the String value passed as <b>marshalledVal</b> into a AuthenticationResult.
	 * @param marshalledVal A url encoded String value which we expect to contain all the fields that make up an AuthenticationResult.
	 * @return AuthenticationResult , This will return null if the <b>marshalledVal</b> is null.
	 * @throws Exception On error. Exception will contain the marshalledVal & the error message relevant to the exception.
	 */
	public static AuthenticationResult unmarshall(String marshalledVal) throws Exception {
		// Input that Utils.isNull treats as null gives a null result, not an empty
		// AuthenticationResult.
		if (Utils.isNull(marshalledVal))
			return null;

		AuthenticationResult authResult = new AuthenticationResult();

		try {
			// A missing key leaves its field at the default: a null code, or risk 0.
			Map valuesMap = Utils.decode(marshalledVal, Utils.EncodeScheme.URL_ENCODE);

			if (valuesMap != null) {
				// An unrecognised status name gives a null code rather than an error.
				AuthStatusCode status = (valuesMap.containsKey(STATUSCODE_SHORT_NAME) ? AuthStatusCode.fromString((String) valuesMap.get(STATUSCODE_SHORT_NAME)) : null);
				authResult.setAuthStatusCode(status);
				
				if(valuesMap.containsKey(RISK_SHORT_NAME)) {
				    // A non-numeric risk throws NumberFormatException, which is wrapped below.
				    authResult.setRisk(Integer.parseInt((String)valuesMap.get(RISK_SHORT_NAME)));
				}
			}
			
			return authResult;
		} catch (Exception e) {
			// The raw input is included in the message so that bad values can be traced.
			throw new Exception("Exception while creating new AuthenticationResult from value="+marshalledVal, e);
		}
	}

}
