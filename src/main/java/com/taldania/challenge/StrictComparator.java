package com.taldania.challenge;

import com.taldania.PassMarkQuestion;
import com.taldania.api.PassMarkChallengeComparator;
import com.rsa.csd.api.RSAScore;

import java.util.HashMap;
import java.util.Map;

/**
 * PassMarkChallengeComparator for the passmarkquestion.
 * <p/>
 * This comparator strictly compares the correct versus the supplied user answer.
 * The answers are compared with case sensitivity. The user's supplied answer needs to match
 * exactly the possible correct answer.
 */
public class StrictComparator implements PassMarkChallengeComparator {
    private static final long serialVersionUID = 1L;

    /**
     * Compares a user answer to the challenge question answer.
     *
     * @param question Question object
     * @param correctAnswer Correct answer
     * @param testAnswer User answer
     * @return RSAScore representing the most likely correct answer
     */
    public RSAScore compare(PassMarkQuestion question, String correctAnswer, String testAnswer) {
        Map logDetails = new HashMap();
        // A null question is allowed; the log then has no QUESTION_ID entry.
        if (question != null) logDetails.put(ChallengeQuestionLogger.QUESTION_ID, question.getName());
        logDetails.put(ChallengeQuestionLogger.CORRECT_ANSWER, correctAnswer);
        logDetails.put(ChallengeQuestionLogger.USER_ANSWER, testAnswer);
        logDetails.put(ChallengeQuestionLogger.COMPARATOR_NAME, ChallengeQuestionLogger.COMPARATOR_NAME_STRICT);

        // Case-sensitive with no trimming, so "Paris" against "paris" scores MIN_SCORE.
        // correctAnswer must be non-null. A null testAnswer does not match.
        if (correctAnswer.equals(testAnswer)) {
            logDetails.put(ChallengeQuestionLogger.FUZZY_MATCH_SCORE, RSAScore.MAX_SCORE);
            // On a match the method returns without logging; only misses reach the logger.
            return RSAScore.MAX_SCORE;
        }

        logDetails.put(ChallengeQuestionLogger.FUZZY_MATCH_SCORE, RSAScore.MIN_SCORE);
        ChallengeQuestionLogger.logChallengeQuestionFailure(logDetails);
        return RSAScore.MIN_SCORE;
    }

}
