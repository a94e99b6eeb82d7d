package com.rsa.csd.mcf.acsp.oob.payload;

import com.rsa.csd.mcf.acsp.AcspException;
import com.rsa.csd.mcf.payload.CredentialManagementRequestPayload;

/**
 * This request payload instance can be downcast to the appropriate concrete 
 * class provided by the AcspType in AcspAccount
 */
public abstract class OOBManagementRequestPayload implements CredentialManagementRequestPayload {

	private OOBActionTypeList oobActionTypeList;
	
	public OOBActionTypeList getOobActionTypeList() {
		return oobActionTypeList;
	}
	public void setOobActionTypeList(OOBActionTypeList oobActionTypeList) {
		this.oobActionTypeList = oobActionTypeList;
	}
		
	public abstract void assignContactList(OOBContactInfoObject[] oobContactInfoObjects) throws AcspException;
	public abstract OOBContactInfoObject[] returnContactList();

}
