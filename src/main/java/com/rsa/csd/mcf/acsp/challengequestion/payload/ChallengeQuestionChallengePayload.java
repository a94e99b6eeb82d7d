package com.rsa.csd.mcf.acsp.challengequestion.payload;

import com.rsa.acsp.CallStatus;
import com.rsa.csd.mcf.payload.AuthenticationResult;
import com.rsa.csd.mcf.payload.CredentialChallengePayload;

/**
 * Carries only a call status and the questions to present to the user; it keeps no authentication
 * result.
 */
public class ChallengeQuestionChallengePayload implements CredentialChallengePayload
{
    /**
     * Contains status of the RSA Call.
     */
    private CallStatus callStatus;
    
    private ChallengeQuestionList challengeQuestions;

    /**
     * Ignored; this payload does not keep an authentication result.
     */
    public void setAuthenticationResult(AuthenticationResult authenticationResult)
    {
       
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
     * @return the challengeQuestions
     */
    public ChallengeQuestionList getChallengeQuestions()
    {
        return challengeQuestions;
    }

    /**
     * @param challengeQuestions
     *            the challengeQuestions to set
     */
    public void setChallengeQuestions(ChallengeQuestionList  challengeQuestions)
    {
        this.challengeQuestions = challengeQuestions;
    }

    /**
     * Always returns null, so callers must check for null before iterating.
     */
    @Override
    public String[] getChannelCallStaus()
    {
        return null;
    }

}
