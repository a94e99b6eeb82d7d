package com.taldania.challenge;

import com.taldania.PassMarkQuestion;
import com.taldania.api.PassMarkChallengeComparator;
import com.rsa.csd.api.RSAScore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * PassMarkChallengeComparator for the passmarkquestion.
 * 
 * This comparator counts the characters of each answer that do not occur anywhere in the
 * other answer. If that count does not exceed maximumDistance, the answers match.
 * Answers shorter than minimumAnswerLength must match exactly.
 * 
 */
public class UniqueCharsComparator implements PassMarkChallengeComparator {
	
    private static final long serialVersionUID = 1L;
    
    private float incrementalRisk = 1.0f;
	private int minimumAnswerLength = 4;
	private int maximumDistance = 1;
	
	/** 
	 * When set, each distinct missing character is counted once;
	 * otherwise every occurrence of a missing character is counted.
	 */
	private boolean allowStrictMode = false;

    /**
     * Compares a user answer to the challenge question answer
     *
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
            ChallengeQuestionLogger.COMPARATOR_NAME_UNIQUE_CHARS);
        int score = RSAScore.MAX_SCORE.getScore();
    	// Both lengths must reach minimumAnswerLength, whitespace included. Otherwise only an
    	// exact, case-sensitive match scores.
    	if ((correctAnswer.length() >= this.minimumAnswerLength) && (testAnswer.length() >= this.minimumAnswerLength)) {
    		// both answers are equal to or larger than the minimum
    		// Count characters missing from the other answer
    		int unique = 0;
    		// Collects correctAnswer's characters that are absent from testAnswer. It is filled
    		// only in strict mode.
    		Set<Character> testAnswerSet = new HashSet<Character>();
    		for (int i = 0; i < correctAnswer.length(); i++) {
    			// Checks only presence, case-sensitively and ignoring order and counts, so
    			// "listen" against "silent" finds nothing missing and gets the full score.
    			if (testAnswer.indexOf(correctAnswer.charAt(i)) < 0) {
    				if (this.allowStrictMode) {
    					testAnswerSet.add(correctAnswer.charAt(i));
    				} else {
    					unique++;
    				}
    			}
    		}
    		// Collects testAnswer's characters that are absent from correctAnswer. It is filled
    		// only in strict mode.
    		Set<Character> correctAnswerSet = new HashSet<Character>();
    		for (int i = 0; i < testAnswer.length(); i++) {
    			if (correctAnswer.indexOf(testAnswer.charAt(i)) < 0) {
    				if (this.allowStrictMode) {
    					correctAnswerSet.add(testAnswer.charAt(i));
    				} else {
    					unique++;
    				}
    			}
    		}
    		if (this.allowStrictMode) {
    			// Strict mode counts each missing character once. For example, "bbaa" against
    			// "aaaa" counts 2 by default, scoring MIN_SCORE with maximumDistance 1, but only 1
    			// in strict mode.
    			unique = correctAnswerSet.size() + testAnswerSet.size();
    		}
    		if (unique > this.maximumDistance) {
                logDetails.put(ChallengeQuestionLogger.FUZZY_MATCH_SCORE, RSAScore.MIN_SCORE);
                ChallengeQuestionLogger.logChallengeQuestionFailure(logDetails);
    			return RSAScore.MIN_SCORE;
    		} else {
    			// The float product is truncated by the int cast. With defaults, one missing
    			// character gives one below the maximum.
    			score = (int)(score - (unique * this.incrementalRisk));
    			// Keeps the score from dropping under the minimum when incrementalRisk is large.
    			if (score < RSAScore.MIN_SCORE.getScore()) score = RSAScore.MIN_SCORE.getScore();
                logDetails.put(ChallengeQuestionLogger.FUZZY_MATCH_SCORE, new RSAScore(score));
                ChallengeQuestionLogger.logChallengeQuestionFailure(logDetails);
    			return new RSAScore(score);
    		}
    	} else {
            // answers are not large enough to compare characters.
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

	public void setMinimumAnswerLength(int minimumChars) {
		this.minimumAnswerLength = minimumChars;
	}

	public int getMaximumDistance() {
		return maximumDistance;
	}

	public void setMaximumDistance(int maximumDistance) {
		this.maximumDistance = maximumDistance;
	}

	public boolean isAllowStrictMode() {
		return allowStrictMode;
	}
	
	public void setAllowStrictMode(boolean allowStrictMode) {
		this.allowStrictMode = allowStrictMode;
	}
    
}
