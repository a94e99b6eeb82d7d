package com.rsa.csd.mcf.acsp.challengequestion.payload;

import com.rsa.csd.mcf.payload.CredentialChallengeRequestPayload;

/**
 *         Asks for a number of the user's questions, leaving out the given question ids.
 */
public class ChallengeQuestionChallengeRequestPayload implements CredentialChallengeRequestPayload
{
    /**
     * Left unset, this is 0, and excludeQuestions is null rather than an empty list.
     */
    private int numberOfQuestion;
    private ChallengeQuestionIdList excludeQuestions;

    /**
     * @return the number of questions to ask
     */
    public int getNumberOfQuestion()
    {
        return numberOfQuestion;
    }

    /**
     * @param numberOfQuestion the number of questions to ask
     */
    public void setNumberOfQuestion(int numberOfQuestion)
    {
        this.numberOfQuestion = numberOfQuestion;
    }

    /**
     * @return the ids of the questions not to ask
     */
    public ChallengeQuestionIdList getExcludeQuestions()
    {
        return excludeQuestions;
    }

    /**
     * @param excludeQuestions the ids of the questions not to ask
     */
    public void setExcludeQuestions(ChallengeQuestionIdList excludeQuestions)
    {
        this.excludeQuestions = excludeQuestions;
    }

    /**
     * Questions are asked in the session, not sent to a contact, so there is no contact info.
     */
    public String formatContactInfo()
    {
        // Returns an empty string, never null, so callers can join or print it without a check.
        return "";
    }

}
