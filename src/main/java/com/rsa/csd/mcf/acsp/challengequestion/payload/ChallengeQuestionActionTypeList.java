/*
 * Gives a typed view over the action storage inherited from ActionTypeList. The setter passes the
 * array to populateFromArray, and the getter reads it back through returnActionTypeArray and casts
 * each element to ChallengeQuestionActionType.
 */
package com.rsa.csd.mcf.acsp.challengequestion.payload;

import com.rsa.csd.mcf.acsp.AcspException;
import com.rsa.csd.mcf.acsp.ActionType;
import com.rsa.csd.mcf.acsp.ActionTypeList;

public class ChallengeQuestionActionTypeList extends ActionTypeList
{

    public ChallengeQuestionActionTypeList()
    {
        super();
    }

    public ChallengeQuestionActionType[] getChallengeQuestionActionType()
        throws AcspException
    {
        // Stays null, not an empty array, when the stored array is null or has length zero.
        ChallengeQuestionActionType result[] = null;
        ActionType actionTypes[] = returnActionTypeArray();
        if(actionTypes != null && actionTypes.length > 0)
        {
            int count = actionTypes.length;
            // The result has the same length and order as the stored array.
            result = new ChallengeQuestionActionType[count];
            ChallengeQuestionActionType questionActionType = null;
            ActionType actionType = null;
            for(int index = 0; index < count; index++)
            {
                actionType = actionTypes[index];
                // Throws ClassCastException if the inherited storage holds any other ActionType
                // subtype.
                questionActionType = (ChallengeQuestionActionType)actionType;
                result[index] = questionActionType;
            }

        }
        return result;
    }

    public void setChallengeQuestionActionType(ChallengeQuestionActionType actionTypes[])
        throws Exception
    {
        populateFromArray(actionTypes);
    }
}
