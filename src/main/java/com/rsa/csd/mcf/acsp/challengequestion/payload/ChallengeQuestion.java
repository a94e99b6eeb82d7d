package com.rsa.csd.mcf.acsp.challengequestion.payload;

/**
 *         A challenge question with its answers: the answer stored for the user (actualAnswer), an
 *         answer supplied by the FI for the default question (actualAnswerOnFile) and the answer the
 *         user gave (userAnswer).
 */
public class ChallengeQuestion
{
    /**
     * Every field starts null. The class does no matching, so comparing userAnswer with
     * actualAnswer or actualAnswerOnFile is up to the caller.
     */
    private String questionId;
    private String questionText;
    private String actualAnswer;
    /**
     * This field is kept apart from actualAnswer. Setting one never changes the other.
     */
    private String actualAnswerOnFile;
    /**
     * This is the only field that holds what the user typed.
     */
    private String userAnswer;

    /**
     * @return the questionId
     */
    public String getQuestionId()
    {
        return questionId;
    }

    /**
     * @param questionId the questionId to set
     */
    public void setQuestionId(String questionId)
    {
        this.questionId = questionId;
    }

    /**
     * @return the questionText
     */
    public String getQuestionText()
    {
        return questionText;
    }

    /**
     * @param questionText the questionText to set
     */
    public void setQuestionText(String questionText)
    {
        this.questionText = questionText;
    }

    /**
     * @return the answer stored for the user
     */
    public String getActualAnswer()
    {
        return actualAnswer;
    }

    /**
     * @param actualAnswer the answer stored for the user
     */
    public void setActualAnswer(String actualAnswer)
    {
        this.actualAnswer = actualAnswer;
    }

    /**
     * @return the answer on file supplied by the FI
     */
    public String getActualAnswerOnFile()
    {
        return actualAnswerOnFile;
    }

    /**
     * @param actualAnswerOnFile the answer on file supplied by the FI
     */
    public void setActualAnswerOnFile(String actualAnswerOnFile)
    {
        this.actualAnswerOnFile = actualAnswerOnFile;
    }

    /**
     * @return the answer the user gave
     */
    public String getUserAnswer()
    {
        return userAnswer;
    }

    /**
     * @param userAnswer the answer the user gave
     */
    public void setUserAnswer(String userAnswer)
    {
        this.userAnswer = userAnswer;
    }

}
