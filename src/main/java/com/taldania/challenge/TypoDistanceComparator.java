package com.taldania.challenge;

import com.taldania.PassMarkQuestion;
import com.taldania.api.PassMarkChallengeComparator;
import com.taldania.utils.StringDistanceUtil;
import com.rsa.csd.api.RSAScore;

import java.util.HashMap;
import java.util.Map;

/**
 * PassMarkChallengeComparator for the passmarkquestion.
 * 
 * This comparator utilizes string distance purely for the purpose of matching
 * answers of minimum characters, such that answers containing typos (ex. misspellings)
 * will match the correct answer.
 * 
 */
public class TypoDistanceComparator implements PassMarkChallengeComparator {
	
    private static final long serialVersionUID = 1L;
    
    /**
     * Score taken off per unit of typo distance.
     */
    private float incrementalRisk = 1.0f;
	/**
	 * Both answers must be at least this long before a non-exact match is allowed.
	 */
	private int minimumAnswerLength = 4;
	private int maximumDistance = 1;

    /**
     * Compares a user answer to the challenge question answer.
     * If both answers are at least minimumAnswerLength long, the user's answer is considered
     * correct if the typo distance between correct and test answer is <= the configured maximumDistance.
     * In that case a score is returned that is the maximum score reduced by the distance
     * times incrementalRisk. Otherwise the minimum score is returned.
     * Shorter answers must match exactly.
     * Example with defaults:
     * distance 0 = maximum score
     * distance 1 = maximum score - 1
     * distance 2 or > = minimum score
     * 
     * @param question Question object
     * @param correctAnswer Correct answer
     * @param testAnswer User answer
     * @return RSAScore representing the most likely correct answer
     */
    public RSAScore compare(PassMarkQuestion question, String correctAnswer, String testAnswer) {
        Map logDetails = new HashMap();
        if (question != null) logDetails.put(ChallengeQuestionLogger.QUESTION_ID, question.getName());
        logDetails.put(ChallengeQuestionLogger.CORRECT_ANSWER, correctAnswer);
        logDetails.put(ChallengeQuestionLogger.USER_ANSWER, testAnswer);
        logDetails.put(
            ChallengeQuestionLogger.COMPARATOR_NAME,
            ChallengeQuestionLogger.COMPARATOR_NAME_TYPO_DISTANCE);
        int score = RSAScore.MAX_SCORE.getScore();
    	// Lengths count every character, including whitespace. With the default of 4, "cat" can
    	// only pass through the exact-match branch below.
    	if ((correctAnswer.length() >= this.minimumAnswerLength) && (testAnswer.length() >= this.minimumAnswerLength)) {
    		// both answers are equal to or larger than the minimum
    		// Compute typo distance
    		int distance = StringDistanceUtil.typoDistance(correctAnswer, testAnswer);
    		// A distance above maximumDistance always scores MIN_SCORE, however small
    		// incrementalRisk is.
    		if (distance > this.maximumDistance) {
                logDetails.put(ChallengeQuestionLogger.FUZZY_MATCH_SCORE, RSAScore.MIN_SCORE);
                ChallengeQuestionLogger.logChallengeQuestionFailure(logDetails);
    			return RSAScore.MIN_SCORE;
    		} else {
    			// The float product is subtracted and then truncated by the int cast. With
    			// defaults, distance 1 gives one below the maximum. A positive score minus 0.5
    			// also truncates to one below.
    			score = (int)(score - (distance * this.incrementalRisk));
    			// Clamps the score, so a large incrementalRisk or maximumDistance never goes below
    			// the minimum score.
    			if (score < RSAScore.MIN_SCORE.getScore()) score = RSAScore.MIN_SCORE.getScore();
                logDetails.put(ChallengeQuestionLogger.FUZZY_MATCH_SCORE, new RSAScore(score));
                ChallengeQuestionLogger.logChallengeQuestionFailure(logDetails);
    			return new RSAScore(score);
    		}
    	} else {
            // answers are not large enough to use typo distance.
            // Check for pure equals.
            if (correctAnswer.equals(testAnswer)) {
                logDetails.put(ChallengeQuestionLogger.FUZZY_MATCH_SCORE, RSAScore.MAX_SCORE);
                ChallengeQuestionLogger.logChallengeQuestionFailure(logDetails);
                return RSAScore.MAX_SCORE;
            }
            logDetails.put(ChallengeQuestionLogger.FUZZY_MATCH_SCORE, RSAScore.MIN_SCORE);
            ChallengeQuestionLogger.logChallengeQuestionFailure(logDetails);
            return RSAScore.MIN_SCORE;

    	}

    }

    public float getIncrementalRisk() {
		return incrementalRisk;
	}

	public void setIncrementalRisk(float incrementalRisk) {
		this.incrementalRisk = incrementalRisk;
	}

	public int getMinimumAnswerLength() {
		return minimumAnswerLength;
	}

	/**
	 * The parameter name differs from the field, but it sets minimumAnswerLength.
	 */
	public void setMinimumAnswerLength(int minimumChars) {
		this.minimumAnswerLength = minimumChars;
	}

	public int getMaximumDistance() {
		return maximumDistance;
	}

	public void setMaximumDistance(int maximumDistance) {
		this.maximumDistance = maximumDistance;
	}
    
}
