/*
 * Carries the result of a management call. It holds the account id and call status that the
 * CredentialManagementResponsePayload interface requires, plus two optional question sets:
 * browsable questions sorted into groups and the user's own questions as a flat list. Nothing here
 * decides which set is filled; each stays null until its setter is called.
 */
package com.rsa.csd.mcf.acsp.challengequestion.payload;

import com.rsa.acsp.CallStatus;
import com.rsa.csd.mcf.payload.CredentialManagementResponsePayload;

public class ChallengeQuestionManagementResponsePayload implements CredentialManagementResponsePayload
{
    /**
     * Contains the ACSP account id.
     */
    private String acspAccountId;

    /**
     * Contains status of the RSA Call.
     */
    private CallStatus callStatus;
    
    /**
     * Contains list of browsable user questions.
     */
    private ChallengeQuestionGroupList browsableChallQuesGroupList;
    
    /**
     * A flat list of the user's questions, unlike the browsable set, which is split into groups.
     */
    private ChallengeQuestionList userChallQuesDataList;

    /**
     * @return the acspAccountId
     */
    @Override
    public String getAcspAccountId()
    {
        return acspAccountId;
    }

    public void setAcspAccountId(String acspAccountId)
    {
        this.acspAccountId = acspAccountId;
    }

    @Override
    public CallStatus getCallStatus()
    {
        return callStatus;
    }

    public void setCallStatus(CallStatus callStatus)
    {
        this.callStatus = callStatus;
    } 
    /**
     * Each group in this list has its own name, its own question array and a retired flag, all
     * read through ChallengeQuestionGroup.
     */
    public ChallengeQuestionGroupList getBrowsableChallQuesGroupList()
    {
        return browsableChallQuesGroupList;
    }

    public void setBrowsableChallQuesGroupList(ChallengeQuestionGroupList browsableChallQuesGroupList)
    {
        this.browsableChallQuesGroupList = browsableChallQuesGroupList;
    }

    /**
     * @return the userChallQuesDataList
     */
    public ChallengeQuestionList getUserChallQuesDataList()
    {
        return userChallQuesDataList;
    }

    /**
     * @param userChallQuesDataList
     *            the userChallQuesDataList to set
     */
    public void setUserChallQuesDataList(ChallengeQuestionList userChallQuesDataList)
    {
        this.userChallQuesDataList = userChallQuesDataList;
    }
}
