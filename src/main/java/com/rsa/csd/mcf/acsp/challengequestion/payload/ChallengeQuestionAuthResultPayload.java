package com.rsa.csd.mcf.acsp.challengequestion.payload;

import com.rsa.acsp.CallStatus;
import com.rsa.csd.mcf.payload.AuthenticationResult;
import com.rsa.csd.mcf.payload.CredentialAuthResultPayload;

/**
 * Is used to send the result of Challenge-question authentication.
 */
public class ChallengeQuestionAuthResultPayload implements CredentialAuthResultPayload
{
    /**
     * Contains the Authentication result.
     */
    private AuthenticationResult authenticationResult;

    /**
     * Contains status of the RSA Call.
     */
    private CallStatus callStatus;

    /**
     * Contains status of the Challenge Question match
     */
    private ChallengeQuestionMatchResult challengeQuestionMatchResult;

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.rsa.csd.mcf.payload.CredentialAuthResultPayload#getAuthenticationResult
     * ()
     */
    @Override
    public AuthenticationResult getAuthenticationResult()
    {
        // May be null until setAuthenticationResult is called; nothing here sets a default.
        return authenticationResult;
    }

    /**
     * Not part of the interface shown; callers building the result must set each of the three
     * fields separately.
     */
    public void setAuthenticationResult(AuthenticationResult authenticationResult)
    {
        this.authenticationResult = authenticationResult;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.csd.mcf.payload.CredentialAuthResultPayload#getCallStatus()
     */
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
     * @return the challengeQuestionMatchResult
     */
    public ChallengeQuestionMatchResult getChallengeQuestionMatchResult()
    {
        // Independent of the authentication result; the two are stored separately and not kept
        // consistent here.
        return challengeQuestionMatchResult;
    }

    /**
     * @param challengeQuestionMatchResult
     *            the challengeQuestionMatchResult to set
     */
    public void setChallengeQuestionMatchResult(ChallengeQuestionMatchResult challengeQuestionMatchResult)
    {
        this.challengeQuestionMatchResult = challengeQuestionMatchResult;
    }
}
