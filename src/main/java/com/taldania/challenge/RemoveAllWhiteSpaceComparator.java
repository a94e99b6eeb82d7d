package com.taldania.challenge;

import com.taldania.PassMarkQuestion;
import com.taldania.api.PassMarkChallengeComparator;
import com.rsa.csd.api.RSAScore;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PassMarkChallengeComparator for the passmarkquestion.
 * 
 * This comparator ignores whitespace.
 * All whitespace characters in each answer will be removed prior to comparison.
 * All other answer comparisons for options  and free form questions are exact ,  case - insensitive matches.
 * 
 */
public class RemoveAllWhiteSpaceComparator implements PassMarkChallengeComparator {
    private static final long serialVersionUID = 1L;

    /**
     * Compares a user answer to the challenge question answer
     *
     * Determines user's answer to be correct if correct answer matches user answer once all
     * whitespace is removed from both, ignoring case.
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
            ChallengeQuestionLogger.COMPARATOR_NAME_REMOVE_ALL_WHITESPACE);

        // Both answers must be non-null. For example, "New  York" and "new york" both become
        // "NewYork" or "newyork" and then match, since case is ignored.
        String correctAnswerNoSpace = removeAllWhitespace(correctAnswer).toString();
        String testAnswerNoSpace = removeAllWhitespace(testAnswer).toString();
        if (correctAnswerNoSpace.equalsIgnoreCase(testAnswerNoSpace)) {
            logDetails.put(ChallengeQuestionLogger.FUZZY_MATCH_SCORE, RSAScore.MAX_SCORE);
            // The detail map is logged on both outcomes, with the returned score stored under
            // FUZZY_MATCH_SCORE.
            ChallengeQuestionLogger.logChallengeQuestionFailure(logDetails);
            return RSAScore.MAX_SCORE;
        }

        logDetails.put(ChallengeQuestionLogger.FUZZY_MATCH_SCORE, RSAScore.MIN_SCORE);
        ChallengeQuestionLogger.logChallengeQuestionFailure(logDetails);
        return RSAScore.MIN_SCORE;
    }

    /**
     * Replaces each run of consecutive whitespace in a CharSequence with a single space.
     *
     * @param inputStr A CharSequence to process.
     * @return Returns a CharSequence with each whitespace run replaced by a single space.
     */
    public static CharSequence removeDuplicateWhitespace(CharSequence inputStr) {

        // \s+ matches each run of spaces, tabs, newlines or form feeds. For example, "a \t\n b"
        // becomes "a b".
        String patternStr = "\\s+";
        String replaceStr = " ";
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(inputStr);
        return matcher.replaceAll(replaceStr);
    }

    /**
     * Removes all whitespace from a CharSequence.
     *
     * @param inputStr A CharSequence for processing into a CharSequence without whitespace.
     * @return Returns a CharSequence with all whitespace removed.
     */
    public static CharSequence removeAllWhitespace(CharSequence inputStr) {

        // The same pattern with an empty replacement, so "a \t b" becomes "ab". The pattern is
        // compiled again on every call.
        String patternStr = "\\s+";
        String replaceStr = "";
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(inputStr);
        return matcher.replaceAll(replaceStr);
    }

    /**
     * Prints sample text through both helpers to show collapsed and fully removed whitespace.
     */
    public static void main(String[] args) {

        CharSequence charSequence = new StringBuffer("The     cat  ate \n a mouse \f for \t dinner.");
        System.out.println(removeDuplicateWhitespace(charSequence).toString());

        charSequence = new StringBuffer("The   cat  ate \n a mouse \f for  dinner\t    .");
        System.out.println(removeAllWhitespace(charSequence).toString());
    }
}
