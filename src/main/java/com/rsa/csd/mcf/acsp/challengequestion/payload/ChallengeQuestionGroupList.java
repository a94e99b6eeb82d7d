/*
 * Holds an array of question groups under the accessor names getQuestionGroup and
 * setQuestionGroup; the field is null until set, and the same array reference is stored and
 * returned.
 */
package com.rsa.csd.mcf.acsp.challengequestion.payload;

public class ChallengeQuestionGroupList
{
    private ChallengeQuestionGroup[] challengeQuestionGroup;

    /**
     * 
     * @return challenge question group
     */
    public ChallengeQuestionGroup[] getQuestionGroup()
    {
        return challengeQuestionGroup;
    }

    /**
     * 
     * @param challengeQuestionGroup
     *            challengeQuestionGroup
     */
    public void setQuestionGroup(ChallengeQuestionGroup[] challengeQuestionGroup)
    {
        this.challengeQuestionGroup = challengeQuestionGroup;
    }
}
