/*
 * Records that an ACSP type authenticated, together with its result and time, and converts this to
 * and from a query-style string. marshall writes sv=<type string>&<result's own marshalled
 * form>&at=<UTC ISO time> and leaves out any null part. The String constructor reverses this: it
 * gives the whole string to AuthenticationResult.unmarshall and reads the sv and at keys from a
 * URL-decoded map. The static unmarshall only adds an empty-input check in front of that
 * constructor.
 */
package com.rsa.csd.mcf;

import com.taldania.utils.DateTimeUtils;
import com.taldania.utils.Utils;
import com.rsa.csd.mcf.acsp.AcspException;
import com.rsa.csd.mcf.acsp.AcspType;
import com.rsa.csd.mcf.payload.AuthenticationResult;

import java.util.Date;
import java.util.Map;

public class AuthenticatedAcsp {
	
	private AcspType acspType;
	private AuthenticationResult authenticationResult;
	private Date authenticationTime;
	
	/**
	 * Short keys keep the marshalled form compact; marshall and the String constructor must use
	 * the same ones.
	 */
	private static final String AUTHTIME_SHORT_NAME = "at";
	private static final String STRINGVALUE_SHORT_NAME = "sv";
	
	public AuthenticatedAcsp() {
		
	}
	
	public AcspType getAcspType() {
		return acspType;
	}
	
	public void setAcspType(AcspType acspType) {
		this.acspType = acspType;
	}
	
	public AuthenticationResult getAuthenticationResult() {
		return authenticationResult;
	}
	public void setAuthenticationResult(AuthenticationResult authenticationResult) {
		this.authenticationResult = authenticationResult;
	}
	public Date getAuthenticationTime() {
		return authenticationTime;
	}
	public void setAuthenticationTime(Date authenticationTime) {
		this.authenticationTime = authenticationTime;
	}
	
	
	@Override
	public String toString() {
		
		StringBuffer buf = new StringBuffer();
		
		buf.append("authenticateddAcsp [");
		buf.append("acspType = ");
		if (acspType != null){
			buf.append(acspType.toString());
		}else{
			buf.append("null");
		}
		
		buf.append("; authenticationResult = ");
		if (authenticationResult != null){
			buf.append(authenticationResult.toString());
		}else{
			buf.append("null");
		}
		buf.append("; authenticationtime = ");
		if (authenticationTime != null){
			buf.append(authenticationTime.toString());
		}else{
			buf.append("null");
		}
		buf.append("]");

		return buf.toString();
	}
	
	/**
	 * Takes an AuthenticatedAcsp rather than Object, so it overloads Object.equals; calls made
	 * through an Object reference, such as List.remove, do not reach it. It compares type, result
	 * and time together.
	 */
	public boolean equals(AuthenticatedAcsp authenticatedAcsp) {

		boolean isEqual = false;
		
		if (authenticatedAcsp == null){
			return isEqual;
		}
		
		if (	acspType.equals(authenticatedAcsp.getAcspType())
				&& authenticationResult.equals(authenticatedAcsp.getAuthenticationResult())
				&& authenticationTime.equals(authenticatedAcsp.getAuthenticationTime()) ){
			isEqual = true;
		}
		
		return isEqual;
	}
	
	public String marshall() throws AcspException {

		StringBuffer marshalledVal = new StringBuffer();

		try{

			if (acspType != null){
				marshalledVal.append(STRINGVALUE_SHORT_NAME);
				marshalledVal.append("=");
				marshalledVal.append(acspType.getStringVal());
				marshalledVal.append("&");
			}
			
			if (authenticationResult != null) {
				// The result writes its own key/value pairs into the same string, so its keys must
				// not clash with sv or at, which the constructor reads from that same string.
				marshalledVal.append(authenticationResult.marshall());
				marshalledVal.append("&");
			}			
		
			// A null time leaves the string ending in &.
			if (authenticationTime != null) {
				marshalledVal.append(AUTHTIME_SHORT_NAME);
				marshalledVal.append("=");
				marshalledVal.append(DateTimeUtils.toUtcIsoDate(authenticationTime));
			}
		
		}catch(Exception e){
			throw new AcspException("Exception while marshalling AuthenticatedAcsp value=" + marshalledVal.toString(), e);
		}
		
		return marshalledVal.toString();
	}
	
	public static AuthenticatedAcsp unmarshall(String marshalledVal) throws AcspException {
		
		if (Utils.isNull(marshalledVal)){
			throw new AcspException("Cannot create AuthenticatedAcsp object when string value is null or empty.");
		}
		
		AuthenticatedAcsp object = new AuthenticatedAcsp(marshalledVal);
		
		return object;
	}

	public AuthenticatedAcsp(String marshalledVal) throws AcspException {
		try{
			if (Utils.isNull(marshalledVal)){
				throw new AcspException("Cannot create AuthenticatedAcsp object when string value is null or empty.");
			}
			
			
			// The result is read from the full string, sv and at pairs included, rather than from
			// a separated part.
			this.authenticationResult = AuthenticationResult.unmarshall(marshalledVal);
            Map valuesMap = Utils.decode(marshalledVal, Utils.EncodeScheme.URL_ENCODE);

            if (valuesMap != null){
             
            	// A missing key leaves the field null, matching marshall, which omits null fields;
            	// any parse failure is wrapped in AcspException.
            	this.acspType = valuesMap.containsKey(STRINGVALUE_SHORT_NAME) ? AcspType.fromString((String)valuesMap.get(STRINGVALUE_SHORT_NAME)) : null;
            	this.authenticationTime = valuesMap.containsKey(AUTHTIME_SHORT_NAME) ? DateTimeUtils.fromISODate((String)valuesMap.get(AUTHTIME_SHORT_NAME)) : null;
			
            }


            
		}catch(Exception e){
			throw new AcspException("Exception while creating new AuthenticatedAcsp from value = " + marshalledVal, e);
		}
	}

}
