package com.rsa.csd.mcf.acsp.challengequestion.payload;

/**
 *         This class contains list of questions belongs to a group.
 */
public class ChallengeQuestionGroup
{
    private String groupName;
    private ChallengeQuestion[] challengeQuestion;
    /**
     * Defaults to false, so a group is treated as current unless setRetired(true) is called.
     */
    private boolean retired;

    /**
     * @return the groupName
     */
    public String getGroupName()
    {
        return groupName;
    }

    /**
     * @param groupName the groupName to set
     */
    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    /**
     * @return the challengeQuestion
     */
    public ChallengeQuestion[] getChallengeQuestion()
    {
        return challengeQuestion;
    }

    /**
     * @param challengeQuestion the challengeQuestion to set
     */
    public void setChallengeQuestion(ChallengeQuestion[] challengeQuestion)
    {
        // Stores the caller's array directly; a null array is kept as null rather than turned into
        // an empty one.
        this.challengeQuestion = challengeQuestion;
    }

    /**
     * @return the retired
     */
    public boolean isRetired()
    {
        return retired;
    }

    /**
     * @param retired the retired to set
     */
    public void setRetired(boolean retired)
    {
        this.retired = retired;
    }

}
