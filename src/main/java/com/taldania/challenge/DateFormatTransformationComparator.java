/*
 * Scores a typed date against the stored one while tolerating a different field order, a different
 * separator, and missing leading zeros or century. compare strips whitespace, splits each answer
 * into exactly three fields on slash, dash or underscore, and pads single-digit fields with a
 * zero. When only one side has a four-digit year, that year is trimmed to two digits. Each field
 * of the correct answer must then be found once among the test fields, and every pad, trim or
 * out-of-place match costs incrementalRisk points off the maximum score; every outcome, including
 * a successful match, is recorded through ChallengeQuestionLogger.
 */
package com.taldania.challenge;

import com.taldania.PassMarkQuestion;
import com.taldania.api.PassMarkChallengeComparator;
import com.rsa.csd.api.RSAScore;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;


public class DateFormatTransformationComparator implements PassMarkChallengeComparator {

	private static final long serialVersionUID = 1L;

	/**
	 * These are the points deducted per adjustment; with the default of 2, three adjustments lower
	 * the score by 6.
	 */
	private float incrementalRisk = 2f;

	public DateFormatTransformationComparator() {
		super();
	}

	public RSAScore compare(PassMarkQuestion question, String correctAnswer, String testAnswer) {
		Map logDetails = new HashMap();
		if (question != null) {
			logDetails.put(ChallengeQuestionLogger.QUESTION_ID, question.getName());
		}

		logDetails.put(ChallengeQuestionLogger.CORRECT_ANSWER, correctAnswer);
		logDetails.put(ChallengeQuestionLogger.USER_ANSWER, testAnswer);
		logDetails.put(ChallengeQuestionLogger.COMPARATOR_NAME, ChallengeQuestionLogger.COMPARATOR_NAME_DATE_FORMAT);

		int score = RSAScore.MAX_SCORE.getScore();

		correctAnswer = (String) RemoveAllWhiteSpaceComparator.removeAllWhitespace(correctAnswer);
		testAnswer = (String) RemoveAllWhiteSpaceComparator.removeAllWhitespace(testAnswer);

		String correctTokens[] = tokenizeString(correctAnswer);
		String testTokens[] = tokenizeString(testAnswer);

		// An answer with no slash, dash or underscore, such as "1978091", tokenizes to null and
		// fails.
		if (correctTokens == null || testTokens == null) {
			logDetails.put(ChallengeQuestionLogger.FUZZY_MATCH_SCORE, RSAScore.MIN_SCORE);
			ChallengeQuestionLogger.logChallengeQuestionFailure(logDetails);
			return RSAScore.MIN_SCORE;
		}
		// Only three-field dates are accepted. Mixed separators such as "1978/09-12" split only on
		// the slash and give two fields.
		if (!(correctTokens.length == 3 && testTokens.length == 3)) {
			logDetails.put(ChallengeQuestionLogger.FUZZY_MATCH_SCORE, RSAScore.MIN_SCORE);
			ChallengeQuestionLogger.logChallengeQuestionFailure(logDetails);
			return RSAScore.MIN_SCORE;
		}

		int countMisplaced = 0;
		int candidateYearCorrectIndex = -1;
		int candidateYearTestIndex = -1;
		for (int i = 0; i < correctTokens.length; i++) {
			StringBuffer correctTBuff = new StringBuffer(correctTokens[i]);
			countMisplaced = countMisplaced + zeroPrefixSingleDigit(correctTBuff);
			correctTokens[i] = correctTBuff.toString();

			StringBuffer testTBuff = new StringBuffer(testTokens[i]);
			countMisplaced = countMisplaced + zeroPrefixSingleDigit(testTBuff);
			testTokens[i] = testTBuff.toString();

			// If a side has several four-character fields, the last one becomes the year
			// candidate.
			if (testTokens[i].length() == 4) {
				candidateYearTestIndex = i;
			}

			if (correctTokens[i].length() == 4) {
				candidateYearCorrectIndex = i;
			}
		}

		// When only one side gives a full year, that year is cut to its last two digits and
		// counted. For "2008_09_1" against "01-09-8", the correct fields become 08, 09, 01 after
		// one pad and the trim, and the test fields become 01, 09, 08 after two pads.
		if (candidateYearCorrectIndex == -1 && candidateYearTestIndex != -1) {
			testTokens[candidateYearTestIndex] = removeYearFirst2Digit(testTokens[candidateYearTestIndex]);
			countMisplaced++;
		} else if ((candidateYearCorrectIndex != -1) && (candidateYearTestIndex == -1)) {
			correctTokens[candidateYearCorrectIndex] = removeYearFirst2Digit(correctTokens[candidateYearCorrectIndex]);
			countMisplaced++;
		}

		for (int i = 0; i < correctTokens.length; i++) {
			boolean found = false;
			// Only the correct answer is checked for digits. A test field can match only by being
			// equal to a correct field, so letters fail either here or at the lookup.
			if (!DIGIT_PATTERN.matcher(correctTokens[i]).matches()) {
				logDetails.put(ChallengeQuestionLogger.FUZZY_MATCH_SCORE, RSAScore.MIN_SCORE);
				ChallengeQuestionLogger.logChallengeQuestionFailure(logDetails);
				return RSAScore.MIN_SCORE;
			}

			// A matched test field is overwritten with a space so it cannot match again, which
			// stops dates with repeated fields like "01-01-2001" from double counting.
			if (!correctTokens[i].equals(testTokens[i])) {
				for (int j = 0; j < testTokens.length; j++) {
					if (testTokens[j].equals(correctTokens[i])) {
						found = true;
						testTokens[j] = " ";
						countMisplaced++;
						break;
					}
				}
			} else {
				found = true;
				testTokens[i] = " ";
			}

			if (!found) {
				logDetails.put(ChallengeQuestionLogger.FUZZY_MATCH_SCORE, RSAScore.MIN_SCORE);
				ChallengeQuestionLogger.logChallengeQuestionFailure(logDetails);
				return RSAScore.MIN_SCORE;
			}
		}

		// For example, "1978-09-12" against "12-09-1978" finds 1978 and 12 in swapped places,
		// which is two misplacements, so the score is the maximum minus 4.
		score = (int) (score - ((float) countMisplaced * incrementalRisk));
		logDetails.put(ChallengeQuestionLogger.FUZZY_MATCH_SCORE, new RSAScore(score));
		ChallengeQuestionLogger.logChallengeQuestionFailure(logDetails);
		return new RSAScore(score);
	}

	public float getIncrementalRisk() {
		return incrementalRisk;
	}

	public void setIncrementalRisk(float incrementalRisk) {
		this.incrementalRisk = incrementalRisk;
	}

	/**
	 * The first separator found decides the split, checked in the order slash, dash, underscore;
	 * null means no separator was found.
	 */
	private String[] tokenizeString(String answer) {
		String[] answerTokens = null;

		answer = answer.trim();
		if (answer.indexOf('/') != -1) {
			answerTokens = SLASH_PATTERN.split(answer);
		} else if (answer.indexOf('-') != -1) {
			answerTokens = DASH_PATTERN.split(answer);
		} else if (answer.indexOf('_') != -1) {
			answerTokens = UNDERLINE_PATTERN.split(answer);
		}

		return answerTokens;
	}

	private boolean singleDigit(String x) {
		if (x.length() == 1)
			return true;
		else
			return false;
	}

	/**
	 * Appends then reverses, so "9" becomes "90" and then "09". The reverse works in place, so the
	 * caller's buffer holds the padded text.
	 */
	private int zeroPrefixSingleDigit(StringBuffer x) {
		if (singleDigit(x.toString())) {
			x.append("0");
			x = x.reverse();
			return 1;
		} else
			return 0;
	}

	private String removeYearFirst2Digit(String x) {
		if (x.length() == 4) {
			return x.substring(2);
		} else {
			return x;
		}
	}

	private static final Pattern DIGIT_PATTERN = Pattern.compile("\\d+");
	private static final Pattern SLASH_PATTERN = Pattern.compile("/");
	private static final Pattern DASH_PATTERN = Pattern.compile("-");
	private static final Pattern UNDERLINE_PATTERN = Pattern.compile("_");

	/**
	 * Prints scores for sample pairs covering swapped order, missing padding, mixed separators,
	 * missing separators, non-digit fields and embedded spaces.
	 */
	public static void main(String[] args) {
		DateFormatTransformationComparator dfTransformer = new DateFormatTransformationComparator();
		System.out.println(dfTransformer.compare(new PassMarkQuestion(), "1978-09-12", "12-09-1978"));
		System.out.println(dfTransformer.compare(new PassMarkQuestion(), "1978-09-12", "12-09-1978"));
		System.out.println(dfTransformer.compare(new PassMarkQuestion(), "1978-09-12", "12-9-1978"));

		System.out.println(dfTransformer.compare(new PassMarkQuestion(), "1978/09/1", "01-09-1978"));
		System.out.println(dfTransformer.compare(new PassMarkQuestion(), "1978091", "01-09-1978"));
		System.out.println(dfTransformer.compare(new PassMarkQuestion(), "78_09_1", "01-09-78"));
		System.out.println(dfTransformer.compare(new PassMarkQuestion(), "2008_09_1", "01-09-8"));
		System.out.println(dfTransformer.compare(new PassMarkQuestion(), "2008_09_1", "09-1-08"));
		System.out.println(dfTransformer.compare(new PassMarkQuestion(), "ccbb_aa_1", "aa-bb-1"));

		System.out.println(dfTransformer.compare(new PassMarkQuestion(), "09/25/1956", "09/ 25/1956"));
		System.out.println(dfTransformer.compare(new PassMarkQuestion(), "09/25/1956", "09- 25-1956"));
		System.out.println(dfTransformer.compare(new PassMarkQuestion(), "09/25/1956", "09_25 _1956"));

		System.out.println(dfTransformer.compare(new PassMarkQuestion(), "09/ 25/ 1956", "09-25-1956"));

		System.out.println(dfTransformer.compare(new PassMarkQuestion(), "09-25-1956", "09  -25- 1956"));
	}
}
