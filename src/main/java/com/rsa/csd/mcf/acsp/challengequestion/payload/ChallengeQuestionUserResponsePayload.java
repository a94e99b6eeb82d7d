/*
 * Has the same shape as ChallengeQuestionDataPayload: one array of questions passed as credential
 * data, with no copying or checking.
 */
package com.rsa.csd.mcf.acsp.challengequestion.payload;

import com.rsa.csd.mcf.payload.CredentialDataPayload;

/**
 * Holds the user's challenge questions and answers.
 */
public class ChallengeQuestionUserResponsePayload implements CredentialDataPayload
{
    /**
     * Null until setChallengeQuestion is called; the caller's array is kept by reference.
     */
    private ChallengeQuestion[] challengeQuestion;

    public ChallengeQuestion[] getChallengeQuestion()
    {
        return challengeQuestion;
    }

    public void setChallengeQuestion(ChallengeQuestion[] challengeQuestion)
    {
        this.challengeQuestion = challengeQuestion;
    }
}
