/*
 * Carries an array of challenge questions as credential data; the setter stores the caller's array
 * reference and the getter returns that same reference.
 */
package com.rsa.csd.mcf.acsp.challengequestion.payload;

import com.rsa.csd.mcf.payload.CredentialDataPayload;

public class ChallengeQuestionDataPayload implements CredentialDataPayload
{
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
