/*
 * Declares per-user challenge question operations: storing, fetching, shuffling, sorting and
 * rotating a user's questions and answers, reading an answer by question id, tracking failure
 * counts per question and in total, setting whether the user is persistent, and browsing questions
 * by config and group. Most methods throw RsaException, and browseQuestions can also throw
 * AcspException.
 */
package com.rsa.csd.mcf.acsp.challengequestion.api;

import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.RsaException;
import com.rsa.csd.mcf.acsp.AcspException;
import com.rsa.csd.mcf.acsp.challengequestion.payload.ChallengeQuestion;
import com.rsa.csd.mcf.acsp.challengequestion.payload.ChallengeQuestionConfig;
import com.rsa.csd.mcf.acsp.challengequestion.payload.ChallengeQuestionGroupList;
import com.rsa.csd.mcf.acsp.challengequestion.payload.ChallengeQuestionIdList;

import java.util.List;

public interface UserChallengeQuestionManager {

    public void applyQuestionRotation(int count, int timeUnit) throws RsaException;

    /**
     * The raw List return leaves the element type to the implementation.
     */
    public List getUserQuestionsAndAnswers(ChallengeQuestionIdList questionIds, int count, boolean isShuffle) throws RsaException;

    public void setUserQuestionAndAnswer(ChallengeQuestion questionAndAnswer) throws RsaException;

    public ChallengeQuestion getUserQuestionAndAnswer(String successfulCqId) throws RsaException;

    public void rotateQuestions(int timeUnit) throws RsaException;

    /**
     * The payload is a raw List, so the signature does not fix its element type.
     */
    public void addUserQuestionsAndAnswers(List payload, boolean replaceAll) throws RsaException;

    public void shuffleQuestions() throws RsaException;

    public void sortQuestions() throws RsaException;

    public boolean isUserPersistent();

    public void setUserPersistent(boolean b) throws RsaException;

    public String getUserAnswer(String selectedQuestionId) throws RsaException;

    /**
     * This method, incrementQuestionFailureCount and both clearQuestionFailureCounts methods
     * declare no checked exception, unlike setQuestionFailureCount.
     */
    public int getQuestionFailureCount(String selectedQuestionId);

    public void clearQuestionFailureCounts(String selectedQuestionId);

    public int getQuestionFailureCountTotal();

    public void setQuestionFailureCount(String selectedQuestionId, int i) throws RsaException;

    public void incrementQuestionFailureCount(String selectedQuestionId);

    /**
     * This overload takes no question id, unlike the clearQuestionFailureCounts method above,
     * which takes one.
     */
    public void clearQuestionFailureCounts();

    public ChallengeQuestion getCurrentUserQuestionAndAnswer();

    public ChallengeQuestionGroupList browseQuestions(ChallengeQuestionConfig payload, GroupName groupName) throws AcspException, RsaException;

}
