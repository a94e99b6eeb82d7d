package com.rsa.csd.mcf.acsp.challengequestion.payload;

/**
 *         Holds a list of question ids.
 */
public class ChallengeQuestionIdList
{
    /**
     * Contain the list of question id.
     */
    private String[] questionId;

    /**
     * 
     * @return question id
     */
    public String[] getQuestionId()
    {
        // Null until set; an empty array and null are kept as distinct values.
        return questionId;
    }

    /**
     * 
     * @param questionId
     *            question id
     */
    public void setQuestionId(String[] questionId)
    {
        this.questionId = questionId;
    }

}
