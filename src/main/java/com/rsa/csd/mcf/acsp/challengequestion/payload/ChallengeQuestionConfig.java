package com.rsa.csd.mcf.acsp.challengequestion.payload;

/**
 *         Criteria for browsing the question catalogue and for getting the user's questions.
 */
public class ChallengeQuestionConfig
{
    /**
     * Whether retired questions are shown, in a group of their own.
     */
    private boolean includeRetired;
    /**
     * Number of groups to show; less than 1 means all groups.
     */
    private int groupCount;
    /**
     * Number of questions per group, or of the user's questions to get.
     */
    private int questionCount;
    /**
     * Whether the questions the user has already selected are left out.
     */
    private boolean excludeUserQuestions;
    /**
     * Ids of questions to leave out of the user's questions.
     */
    private ChallengeQuestionIdList excludeQuestionList;

    /**
     * @return the includeRetired
     */
    public boolean isIncludeRetired()
    {
        // False unless set, so retired questions are hidden by default.
        return includeRetired;
    }

    /**
     * @param includeRetired the includeRetired to set
     */
    public void setIncludeRetired(boolean includeRetired)
    {
        this.includeRetired = includeRetired;
    }

    /**
     * @return the groupCount
     */
    public int getGroupCount()
    {
        // Left unset, this is 0, which is below 1 and so means all groups.
        return groupCount;
    }

    /**
     * @param groupCount the groupCount to set
     */
    public void setGroupCount(int groupCount)
    {
        this.groupCount = groupCount;
    }

    /**
     * @return the questionCount
     */
    public int getQuestionCount()
    {
        // The same count serves both browsing and getting the user's questions. Left unset, it is
        // 0.
        return questionCount;
    }

    /**
     * @param questionCount the questionCount to set
     */
    public void setQuestionCount(int questionCount)
    {
        this.questionCount = questionCount;
    }

    /**
     * @return the excludeUserQuestions
     */
    public boolean isExcludeUserQuestions()
    {
        // False unless set, so the user's selected questions are included by default.
        return excludeUserQuestions;
    }

    /**
     * @param excludeUserQuestions the excludeUserQuestions to set
     */
    public void setExcludeUserQuestions(boolean excludeUserQuestions)
    {
        this.excludeUserQuestions = excludeUserQuestions;
    }

    /**
     * @return the excludeQuestionList
     */
    public ChallengeQuestionIdList getExcludeQuestionList()
    {
        // Null when never set, not an empty list.
        return excludeQuestionList;
    }

    /**
     * @param excludeQuestionList the excludeQuestionList to set
     */
    public void setExcludeQuestionList(ChallengeQuestionIdList excludeQuestionList)
    {
        this.excludeQuestionList = excludeQuestionList;
    }

}
