package com.rsa.csd.mcf.acsp.challengequestion.payload;

/**
 *         This class contains list of questions.
 */
public class ChallengeQuestionList
{
    private ChallengeQuestion[] challengeQuestions;

    /**
     * @return the challengeQuestions
     */
    public ChallengeQuestion[] getChallengeQuestion()
    {
        return challengeQuestions;
    }

    /**
     * @param challengeQuestions
     *            the challengeQuestions to set
     */
    public void setChallengeQuestion(ChallengeQuestion[] challengeQuestions)
    {
        this.challengeQuestions = challengeQuestions;
    }
}
