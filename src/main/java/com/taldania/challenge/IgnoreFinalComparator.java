/*
 * Scores an answer that matches the stored one word for word from the start, while allowing a
 * limited number of trailing words to differ or be missing. compare splits both answers on single
 * spaces and counts the leading run of equal tokens. It rejects the answer if no tokens match or
 * if more than tokensToIgnore tokens of the longer answer are left over. Otherwise it subtracts
 * incrementalRisk per leftover token, clamped at the minimum score, and every outcome is recorded
 * through ChallengeQuestionLogger.
 */
package com.taldania.challenge;

import com.taldania.PassMarkQuestion;
import com.taldania.api.PassMarkChallengeComparator;
import com.rsa.csd.api.RSAScore;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class IgnoreFinalComparator implements PassMarkChallengeComparator {

  private static final long serialVersionUID = 1L;

  private float incrementalRisk = 1f;

  private int tokensToIgnore = 1;

  public float getIncrementalRisk() {
    return this.incrementalRisk;
  }

  public void setIncrementalRisk(float incrementalRisk) {
    this.incrementalRisk = incrementalRisk;
  }

  public int getTokensToIgnore() {
    return this.tokensToIgnore;
  }

  public void setTokensToIgnore(int tokensToIgnore) {
    this.tokensToIgnore = tokensToIgnore;
  }

  public RSAScore compare(PassMarkQuestion question, String correctAnswer, String testAnswer) {
    Map logDetails = new HashMap();
    if (question != null) {
      logDetails.put(ChallengeQuestionLogger.QUESTION_ID, question.getName());
    }

    logDetails.put(ChallengeQuestionLogger.CORRECT_ANSWER, correctAnswer);
    logDetails.put(ChallengeQuestionLogger.USER_ANSWER, testAnswer);
    logDetails.put(ChallengeQuestionLogger.COMPARATOR_NAME, ChallengeQuestionLogger.COMPARATOR_NAME_IGNORE_FINAL);

    int score = RSAScore.MAX_SCORE.getScore();

    // Splitting on a single space means two spaces in a row produce an empty token, and that token
    // must match too.
    String[] correctTokens = WS_PATTERN.split(correctAnswer);
    String[] testTokens = WS_PATTERN.split(testAnswer);

    int minLen = correctTokens.length;
    int maxLen = testTokens.length;

    if (minLen > testTokens.length) {
      minLen = testTokens.length;
      maxLen = correctTokens.length;
    }

    int matches = 0;

    // The loop stops at the shorter length, so it never indexes past either array.
    while ((matches < minLen) && correctTokens[matches].equals(testTokens[matches])) {
      matches++;
    }

    if (0 == matches) {

      logDetails.put(ChallengeQuestionLogger.FUZZY_MATCH_SCORE, RSAScore.MIN_SCORE);
      ChallengeQuestionLogger.logChallengeQuestionFailure(logDetails);
      return RSAScore.MIN_SCORE;
    } else if ((maxLen - matches) > tokensToIgnore) {

      logDetails.put(ChallengeQuestionLogger.FUZZY_MATCH_SCORE, RSAScore.MIN_SCORE);
      ChallengeQuestionLogger.logChallengeQuestionFailure(logDetails);
      return RSAScore.MIN_SCORE;
    } else {
      score = (int) (score - ((float) (maxLen - matches) * this.incrementalRisk));
      if (score < RSAScore.MIN_SCORE.getScore()) {
        score = RSAScore.MIN_SCORE.getScore();
      }
      logDetails.put(ChallengeQuestionLogger.FUZZY_MATCH_SCORE, new RSAScore(score));
      ChallengeQuestionLogger.logChallengeQuestionFailure(logDetails);
      return new RSAScore(score);
    }
  }

  private static final Pattern WS_PATTERN = Pattern.compile(" ");
}
