/*
 * Holds at most one AuthenticatedAcsp per ACSP type and serialises the set as a string. add
 * consults exist, which matches entries by AcspType, so a second entry with a type already present
 * is dropped. marshall encodes each entry's own marshalled string with COMPACT_ENCODE and joins
 * the results with &. The String constructor splits on &, decodes each piece and re-adds it, so
 * that decoding must reverse the encoding.
 */
package com.rsa.csd.mcf;

import com.taldania.utils.Utils;
import com.rsa.csd.mcf.acsp.AcspException;
import com.rsa.csd.mcf.acsp.AcspType;

import java.util.ArrayList;
import java.util.List;

public class AuthenticatedAcspList {
	
	private List list = new ArrayList();

	@Override
	public String toString() {

		String string = list.toString();
		return string;	
	}

	public AuthenticatedAcspList() {
	}

	public void add(AuthenticatedAcsp authenticatedAcsp) throws AcspException {

		if (authenticatedAcsp == null)
			return;

		if (!exist(authenticatedAcsp)) {
			list.add(authenticatedAcsp);
		}

	}
	
	public void remove(AuthenticatedAcsp authenticatedAcsp) throws AcspException{
		
		if (authenticatedAcsp == null)
			return;

		if (exist(authenticatedAcsp)) {
			// exist matched by type, but List.remove matches with Object.equals, which
			// AuthenticatedAcsp does not override, so only the same instance is removed.
			list.remove(authenticatedAcsp);
		}
		
	}

	public AuthenticatedAcsp get(int index) throws AcspException {

		// Only indexes above size are rejected here. For size 3, index 3 or -1 passes and list.get
		// throws an IndexOutOfBoundsException, which the catch wraps.
		if (index > list.size()) {
			throw new AcspException("Invalid index supplied: " + index
					+ " which is greater than list size: " + list.size());
		}

		try {
			AuthenticatedAcsp authenticatedAcsp = (AuthenticatedAcsp) list
					.get(index);
			return authenticatedAcsp;
		} catch (RuntimeException e) {
			throw new AcspException(e);
		}

	}

	public int size() {
		return list.size();
	}

	public boolean exist(AuthenticatedAcsp authenticatedAcsp)
			throws AcspException {

		boolean exists = false;

		if (authenticatedAcsp == null)
			return exists;

		AuthenticatedAcsp authenticatedAcspTest = null;
		


		for (int i = 0; i < list.size(); i++) {
			authenticatedAcspTest = get(i);

			if (authenticatedAcspTest != null) {
				AcspType acspType = authenticatedAcsp.getAcspType();
				AcspType acspTypeTest = authenticatedAcspTest.getAcspType();

				// An argument with a null type never matches, so add always appends such entries.
				if (acspType != null && acspType.equals(acspTypeTest)){
					exists = true;
					break;
				}
				
			}
		}

		return exists;
	}
	

	public int getSize() {
		return list.size();
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	/**
	 * Returns the internal list itself, so changes made through it skip the per-type check in add.
	 */
	public List getList() {
		return list;
	}
	
	public String marshall() throws AcspException{
		
		StringBuffer marshalledValue = new StringBuffer();
		
		try{
			
			if (list != null){
				
				for (int i = 0; i < list.size(); i++) {
					AuthenticatedAcsp aAcsp = get(i);
	
					marshalledValue.append(Utils.EncodeScheme.COMPACT_ENCODE.encode(aAcsp.marshall()));
					marshalledValue.append("&");
				}

				// Drops the trailing separator: two entries give e1&e2& before this step and e1&e2
				// after it; an empty list gives an empty string.
				if (marshalledValue.length() > 1) marshalledValue.deleteCharAt(marshalledValue.length() - 1);
			
			}
		}catch (Exception e) {
			throw new AcspException("Exception while marshalling AuthenticatedAcspList value=" + marshalledValue, e);
		}

		return marshalledValue.toString();
		
	}
	
	public static AuthenticatedAcspList unmarshall(String marshalledValue) throws AcspException {
		
		if (Utils.isNull(marshalledValue)){
			throw new AcspException("Cannot create AuthenticatedAcspList object when string value is null or empty.");
		}
		
		AuthenticatedAcspList authenticatedAcspList = new AuthenticatedAcspList(marshalledValue);
		
		return authenticatedAcspList;
		
	}

	public AuthenticatedAcspList(String marshalledVal) throws AcspException {
		if (Utils.isNull(marshalledVal)){
			throw new AcspException("Cannot create AuthenticatedAcspList object when string value is null or empty.");
		}
		
		try{

	        // Splitting on & works only if COMPACT_ENCODE output never contains &. add then keeps
	        // the first entry of each type.
	        String strAcsps[] = marshalledVal.split("&");
	        
	        for (int i=0; i < strAcsps.length; i++) {
	        	
	        	String urlEncodedVal = Utils.EncodeScheme.COMPACT_ENCODE.decode(strAcsps[i]);
	        	this.add(AuthenticatedAcsp.unmarshall(urlEncodedVal));
	        	
	        }
    
		}catch(Exception e){
			throw new AcspException("Exception while creating new AuthenticatedAcspList from value = " + marshalledVal, e);
		}
		
	}
	
}
