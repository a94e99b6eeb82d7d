/*
 * Request payload for managing e-mail contacts. It keeps its contacts as an EmailInfo array and
 * implements its parent's generic OOBContactInfoObject array exchange, checking the type of each
 * element as it comes in.
 */
package com.rsa.csd.mcf.acsp.oob.payload;

import com.rsa.csd.mcf.acsp.AcspException;

/**
 * This request payload instance can be downcast to the appropriate concrete 
 * class provided by the AcspType in AcspAccount
 */
public class EmailManagementRequestPayload extends OOBManagementRequestPayload {

	private EmailInfo[] contactList;

	public EmailInfo[] getContactList() {
		return this.contactList;
	}

	public void setContactList(EmailInfo[] contactList) {
		this.contactList = contactList;
	}
	
	@Override
	public void assignContactList(OOBContactInfoObject[] oobContactInfoObjects) throws AcspException {
		// A null argument leaves the current list untouched instead of clearing it.
		if (oobContactInfoObjects == null) {
			return;
		}
		
		int arrayLength = oobContactInfoObjects.length;
		// The list is replaced before any element is checked, so a rejected element leaves a new
		// array holding the earlier elements followed by nulls.
		this.contactList = new EmailInfo[arrayLength];
		
		for (int i = 0; i < arrayLength; i++) {
			Object object = oobContactInfoObjects[i];
			// A null element also fails instanceof and is rejected.
			if (object instanceof EmailInfo) {
				this.contactList[i] = (EmailInfo)object;
			} else {
				throw new AcspException("Encountered a non emailInfo object in the list: " + object);
			}
		}
		
	}
	
	@Override
	public OOBContactInfoObject[] returnContactList() {
		return this.contactList;
	}
}
