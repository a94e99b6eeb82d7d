/*
 * Bundles the inputs of a challenge-question management request: the user's questions, a question
 * configuration, and the list of actions to perform. The three fields are independent and null
 * until set, and this class does no checking between them.
 */
package com.rsa.csd.mcf.acsp.challengequestion.payload;

import com.rsa.csd.mcf.payload.CredentialManagementRequestPayload;

public class ChallengeQuestionManagementRequestPayload implements CredentialManagementRequestPayload
{

    /**
     * Contains user questions.
     */
    private ChallengeQuestionList challengeQuestionList;
    
    private ChallengeQuestionConfig challengeQuestionConfig;
    
    /**
     * Read the actions through getChallengeQuestionActionType, which returns null rather than an
     * empty array when no actions are stored.
     */
    private ChallengeQuestionActionTypeList actionTypeList;

    public ChallengeQuestionList getChallengeQuestionList()
    {
        return challengeQuestionList;
    }

    public void setChallengeQuestionList(ChallengeQuestionList challengeQuestionList)
    {
        this.challengeQuestionList = challengeQuestionList;
    }

    public ChallengeQuestionConfig getChallengeQuestionConfig()
    {
        return challengeQuestionConfig;
    }

    public void setChallengeQuestionConfig(ChallengeQuestionConfig challengeQuestionConfig)
    {
        this.challengeQuestionConfig = challengeQuestionConfig;
    }

    public ChallengeQuestionActionTypeList getActionTypeList()
    {
        return actionTypeList;
    }

    public void setActionTypeList(ChallengeQuestionActionTypeList actionTypeList)
    {
        this.actionTypeList = actionTypeList;
    }
    
   
}
