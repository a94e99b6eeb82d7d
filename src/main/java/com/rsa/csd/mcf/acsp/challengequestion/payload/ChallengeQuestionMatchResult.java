package com.rsa.csd.mcf.acsp.challengequestion.payload;

/**
 *         How many of the answered questions matched and how many failed.
 */
public class ChallengeQuestionMatchResult
{
    /**
     * Both counts start at 0. The setters replace the counts rather than add to them, and the
     * number of questions answered is their sum.
     */
    private int matchCount;
    private int failCount;

    /**
     * @return the matchCount
     */
    public int getMatchCount()
    {
        return matchCount;
    }

    /**
     * @param matchCount the matchCount to set
     */
    public void setMatchCount(int matchCount)
    {
        this.matchCount = matchCount;
    }

    /**
     * @return the failCount
     */
    public int getFailCount()
    {
        return failCount;
    }

    /**
     * @param failCount the failCount to set
     */
    public void setFailCount(int failCount)
    {
        this.failCount = failCount;
    }

}
