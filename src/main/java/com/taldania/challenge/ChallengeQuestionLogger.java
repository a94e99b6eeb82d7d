/*
 * Writes one pipe-delimited record per challenge answer comparison to the log4j logger named
 * failedChallenge, using the map keys defined here. Comparators fill a map with the question id,
 * both answers, the score and the comparator name, then call logChallengeQuestionFailure, which
 * masks both answers before formatting.
 */
package com.taldania.challenge;

import com.taldania.utils.Utils;

import java.util.Arrays;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ChallengeQuestionLogger extends Logger {

	private static org.apache.log4j.Logger failedChallengeLogger = org.apache.log4j.Logger.getLogger("failedChallenge");
	private static final Logger logger = Logger.getLogger(ChallengeQuestionLogger.class);
	private static String DELIMITER = "|";
	public static String QUESTION_ID = "QUESTION_ID";
	public static String CORRECT_ANSWER = "CORRECT_ANSWER";
	public static String USER_ANSWER = "USER_ANSWER";
	public static String FUZZY_MATCH_SCORE = "FUZZY_MATCH_SCORE";
	public static String COMPARATOR_NAME = "COMPARATOR_NAME";
	public static String OTHER_DETAILS = "OTHER_DETAILS";

	public static String COMPARATOR_NAME_DATE_FORMAT = "DateFormatTransformation";
	public static String COMPARATOR_NAME_IGNORE_FINAL = "IgnoreFinal";
	public static String COMPARATOR_NAME_REMOVE_ALL_WHITESPACE = "RemoveAllWhiteSpace";
	public static String COMPARATOR_NAME_STRICT = "Strict";
	public static String COMPARATOR_NAME_TYPO_DISTANCE = "TypoDistance";
	public static String COMPARATOR_NAME_UNIQUE_CHARS = "UniqueChars";
	public static String COMPARATOR_NAME_WORD_ORDER_MITIGATION = "WordOrderMitigation";


	public ChallengeQuestionLogger(String name) {
		super(name);
	}

	/**
	 * Returns the failedChallenge logger, not the class's own error logger.
	 */
	public static Logger getLogger() {
		return failedChallengeLogger;
	}

	public static void logChallengeQuestionFailure(Map details) {
		// A null or empty map is reported on the class logger, and nothing is written to the
		// failedChallenge log.
		if (details == null || details.isEmpty()) {
			logger.error("Failed to log challenge question failure because input params not valid.");
			return;
		}
		// The fields are, in order, question id, masked correct answer, masked user answer, score
		// and comparator name. A missing key or a null answer prints as "null" through string
		// concatenation.
		String detailsString = details.get(QUESTION_ID) + DELIMITER + mask(details.get(CORRECT_ANSWER)) + DELIMITER + mask(details.get(USER_ANSWER)) + DELIMITER + details.get(FUZZY_MATCH_SCORE) + DELIMITER + details.get(COMPARATOR_NAME);
		Map otherDetails = (Map) details.get(OTHER_DETAILS);

		// The trailing delimiter keeps a sixth field present even when there are no other details.
		if (otherDetails != null && !otherDetails.isEmpty()) {
			detailsString += DELIMITER + Utils.encode(otherDetails);
		} else {
			detailsString += DELIMITER;
		}
		failedChallengeLogger.log(Level.INFO, detailsString);
	}

	/**
	 * Replaces each character with '*', so only the answer's length reaches the log; for example,
	 * "abc" becomes "***".
	 */
	private static String mask(Object value) {
		if (value == null) {
			return null;
		}
		char[] masked = new char[value.toString().length()];
		Arrays.fill(masked, '*');
		return new String(masked);
	}
}
