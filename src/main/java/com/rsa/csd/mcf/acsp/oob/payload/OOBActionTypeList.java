/*
 * Typed view of ActionTypeList for OOB actions. The getter casts each stored ActionType to
 * OOBActionType, and the setter hands the array to the inherited populateFromArray.
 */
package com.rsa.csd.mcf.acsp.oob.payload;

import com.rsa.csd.mcf.acsp.AcspException;
import com.rsa.csd.mcf.acsp.ActionType;
import com.rsa.csd.mcf.acsp.ActionTypeList;

/**
 * Holds the OOB action types of a management call.
 */
public class OOBActionTypeList extends ActionTypeList {

	
	
	public OOBActionType[] getOobActionType() throws AcspException{
		
		OOBActionType[] oobActionTypeArray  = null;		
		ActionType[] actionTypeArray = this.returnActionTypeArray();
		
		// A null or empty stored array yields null, not an empty array.
		if(actionTypeArray != null && actionTypeArray.length > 0){
			int arrayLength = actionTypeArray.length;
			oobActionTypeArray = new OOBActionType[arrayLength];
			
			OOBActionType oobActionType = null;
			ActionType actionType = null;
						
			for(int i = 0; i < arrayLength; i++){
				actionType =  actionTypeArray[i];
				
				// Each stored element must be an OOBActionType; any other ActionType subtype makes
				// this cast throw ClassCastException.
				oobActionType = (OOBActionType) actionType;
				
				oobActionTypeArray[i] = oobActionType;
				
			}
		}
		
		return oobActionTypeArray;
		
	}

	public void setOobActionType(OOBActionType[] oobActionType) throws Exception {
		
		this.populateFromArray(oobActionType);		
	}

}
