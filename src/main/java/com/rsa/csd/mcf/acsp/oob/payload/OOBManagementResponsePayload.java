/*
 * Base class for OOB management responses. It holds the call status and ACSP account id required
 * by CredentialManagementResponsePayload. Subclasses store the contact list in a typed array and
 * exchange it as OOBContactInfoObject[] through assignContactList and returnContactList.
 */
package com.rsa.csd.mcf.acsp.oob.payload;

import com.rsa.acsp.CallStatus;
import com.rsa.csd.mcf.acsp.AcspException;
import com.rsa.csd.mcf.payload.CredentialManagementResponsePayload;

public abstract class OOBManagementResponsePayload implements CredentialManagementResponsePayload {

			private CallStatus callStatus;
			private String acspAccountId;
			
			@Override
			public String getAcspAccountId() {
				return acspAccountId;
			}

			public void setAcspAccountId(String acspAccountId) {
				this.acspAccountId = acspAccountId;
			}

			@Override
			public CallStatus getCallStatus() {
				return callStatus;
			}

			public void setCallStatus(CallStatus callStatus) {
				this.callStatus = callStatus;
			}


			/**
			 * The e-mail and phone implementations reject an element of the wrong contact type
			 * with AcspException and ignore a null array.
			 */
			public abstract void assignContactList(OOBContactInfoObject[] oobContactInfoObjects) throws AcspException;
			public abstract OOBContactInfoObject[] returnContactList();

			


}
