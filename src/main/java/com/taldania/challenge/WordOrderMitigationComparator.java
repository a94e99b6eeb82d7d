package com.taldania.challenge;

import com.taldania.PassMarkQuestion;
import com.taldania.api.PassMarkChallengeComparator;
import com.rsa.csd.api.RSAScore;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * PassMarkChallengeComparator for the passmarkquestion.
 * <p/>
 * This comparator tolerates differences in word order.
 * All words in each answer will be extracted.
 * The comparator will detect transposition, where words are common between the
 * user answers and correct answers, but are not in the correct order.
 * For all other answer comparisons for options  and free form questions,
 * exact, case - insensitive matches are required.
 */
public class WordOrderMitigationComparator implements PassMarkChallengeComparator {
    private static final long serialVersionUID = 1L;

    /**
     * Each misplaced word costs this much, so two misplaced words lower the score by 10.
     */
    private float incrementalRisk = 5.0f;

    /**
     * Compares a user answer to the challenge question answer
     *
     * The comparator will detect transposition, where words are common between the
     * user answers and correct answers, but are not in the correct order.
     *
     * All other answer comparisons for options and free form questions are
     * exact, case-insensitive matches.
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
            ChallengeQuestionLogger.COMPARATOR_NAME_WORD_ORDER_MITIGATION);

        int score = RSAScore.MAX_SCORE.getScore();

        // Collapsing whitespace runs to single spaces lets WS_PATTERN split on one space. Leading
        // whitespace still leaves an empty first token, while split drops trailing empty tokens.
        correctAnswer =
            RemoveAllWhiteSpaceComparator.removeDuplicateWhitespace(correctAnswer).toString();

        testAnswer =
            RemoveAllWhiteSpaceComparator.removeDuplicateWhitespace(testAnswer).toString();

        String[] correctTokens = WS_PATTERN.split(correctAnswer);
        String[] testTokens = WS_PATTERN.split(testAnswer);
        String[] consumed = new String[testTokens.length];
        int consumedIndex = 0;
        int misplacedTokenCount = 0;

        // The word counts must be equal. For example, "Lila and Dian ate Pizza Salad " has 6 words
        // against 7, so it scores MIN_SCORE.
        if (correctTokens.length != testTokens.length) {
            logDetails.put(ChallengeQuestionLogger.FUZZY_MATCH_SCORE, RSAScore.MIN_SCORE);
            ChallengeQuestionLogger.logChallengeQuestionFailure(logDetails);
            return RSAScore.MIN_SCORE;
        }

        for (int i = 0; i < correctTokens.length; i++) {
            boolean found = false;
            // if we don't have a straight hit, look for some out of order answer hits
            if (!testTokens[i].equalsIgnoreCase(correctTokens[i])) {
                // Takes the first unconsumed case-insensitive match anywhere. Consumed slots are
                // blanked, so each test word is used at most once.
                for (int j = 0; j < testTokens.length; j++) {
                    if (correctTokens[i].equalsIgnoreCase(testTokens[j])) {
                        // the word is present, but in another position
                        testTokens[j] = ""; // consume the match.
                        found = true;
                        misplacedTokenCount++;
                        break;
                    }
                }
            } else {
                consumed[consumedIndex++] = testTokens[i];
                testTokens[i] = ""; // consume the match.
                found = true;
            }

            // we can't match the correctTokens[i] with any of the
            // testTokens answers. The test answer is not even close.
            // Bail. This test doesn't match
            if (!found) {
                logDetails.put(ChallengeQuestionLogger.FUZZY_MATCH_SCORE, RSAScore.MIN_SCORE);
                ChallengeQuestionLogger.logChallengeQuestionFailure(logDetails);
                return RSAScore.MIN_SCORE;
            }

        }

        // A swapped pair counts twice. "Lila and Dian ..." against "Dian and Lila ..." finds Dian
        // and Lila each out of place, so the score is the maximum minus 2 × 5.
        score = (int) (score - (misplacedTokenCount * this.incrementalRisk));
        if (score < RSAScore.MIN_SCORE.getScore()) score = RSAScore.MIN_SCORE.getScore();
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
     * Splits on a single space only, which depends on the whitespace being collapsed first.
     */
    private static final Pattern WS_PATTERN = Pattern.compile(" ");

    /**
     * Shows a swapped pair costing 10, a reordered answer with five misplaced words costing 25,
     * and a six-word answer failing outright.
     */
    public static void main(String[] args) {

        WordOrderMitigationComparator wordOrderComp = new WordOrderMitigationComparator();
        System.out.println(wordOrderComp.compare(new PassMarkQuestion(),
            "Dian and Lila ate Salad and Pizza",
            "Lila and Dian ate Salad and Pizza"));
        System.out.println(wordOrderComp.compare(new PassMarkQuestion(),
            "Dian and Lila ate Salad and Pizza",
            "Lila and Dian ate  Pizza   Salad and"));
        System.out.println(wordOrderComp.compare(new PassMarkQuestion(),
            "Dian and Lila ate Salad and Pizza",
            "Lila and Dian ate  Pizza   Salad "));
    }

}
