/*
 * Response payload for phone contact management, created by OOBPhonePMAcsp. It stores the contacts
 * as a PhoneInfo array and converts them to and from the generic OOBContactInfoObject arrays used
 * by its parent.
 */
package com.rsa.csd.mcf.acsp.oob.payload;

import com.rsa.csd.mcf.acsp.AcspException;

/**
 * This object acts as a holder for the response object
 *
 */
public class PhoneManagementResponsePayload extends OOBManagementResponsePayload {

	private PhoneInfo[] contactList;

	public PhoneInfo[] getContactList() {
		return contactList;
	}

	public void setContactList(PhoneInfo[] contactList) {
		this.contactList = contactList;
	}
	
	@Override
	public void assignContactList(OOBContactInfoObject[] oobContactInfoObjects) throws AcspException{
		
		// A null argument keeps the existing list.
		if (oobContactInfoObjects == null) {
			return;
		}
		
		int arrayLength = oobContactInfoObjects.length;
		// The array is replaced before checking, so a failure partway through leaves the elements
		// before the bad one and nulls after it; a null element is rejected because instanceof is
		// false for null.
		this.contactList = new PhoneInfo[arrayLength];
		
		for (int i = 0; i < arrayLength; i++) {
			Object object = oobContactInfoObjects[i];
			if (object instanceof PhoneInfo) {
				this.contactList[i] = (PhoneInfo)object;
			} else {
				throw new AcspException("Encountered a non phoneInfo object in the list: " + object);
			}
		}
		
	}
	
	@Override
	public OOBContactInfoObject[] returnContactList() {
		return this.contactList;
	}

		
}
