package com.rsa.csd.api;

import java.io.Serializable;

/**
 * A risk or match score from MIN_SCORE (0) to MAX_SCORE (100); NO_SCORE (-1) means no score was
 * computed. Scores compare and order by their value.
 */
public class RSAScore implements Comparable<RSAScore>, Serializable {

    private static final long serialVersionUID = 1L;

    public static final RSAScore MIN_SCORE = new RSAScore(0);

    public static final RSAScore MAX_SCORE = new RSAScore(100);

    /**
     * Below MIN_SCORE, so ordering puts "no score" before every real score.
     */
    public static final RSAScore NO_SCORE = new RSAScore(-1);

    private final int score;

    /**
     * Not range-checked: a value outside -1 to 100 is kept as given.
     */
    public RSAScore(int score) {
        this.score = score;
    }

    public int getScore() {
        return score;
    }

    public int compareTo(RSAScore other) {
        // Explicit comparison rather than subtraction, which could overflow for extreme values.
        return (score < other.score) ? -1 : ((score == other.score) ? 0 : 1);
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof RSAScore) && ((RSAScore) obj).score == score;
    }

    @Override
    public int hashCode() {
        return score;
    }

    @Override
    public String toString() {
        return String.valueOf(score);
    }
}
