/*
 * Checks each answer comparator's score for an accepted and a refused answer to one fixed
 * question. Expected scores are written as points below the maximum through maxLess, so an exact
 * match is maxLess(0) and a refusal is the minimum score.
 */
package com.taldania.challenge;

import static org.junit.Assert.assertEquals;

import com.rsa.csd.api.RSAScore;
import com.taldania.PassMarkQuestion;

import org.junit.Test;

/**
 * The fuzzy answer comparators, each with a tolerated and a refused answer.
 */
public class ComparatorsTest {
    private static final PassMarkQuestion QUESTION = new PassMarkQuestion("birthCity", "Where were you born?");
    private static final RSAScore MIN = RSAScore.MIN_SCORE;

    /**
     * Builds the maximum score less a penalty. For example, maxLess(1) is one point below
     * MAX_SCORE, the cost of one tolerated slip.
     */
    private static RSAScore maxLess(int points) {
        return new RSAScore(RSAScore.MAX_SCORE.getScore() - points);
    }

    @Test
    public void strictAndWhitespaceComparators() {
        assertEquals(maxLess(0), new StrictComparator().compare(QUESTION, "Paris", "Paris"));
        // The strict comparator refuses a case difference, while the whitespace comparator below
        // ignores case as well as spaces.
        assertEquals(MIN, new StrictComparator().compare(QUESTION, "Paris", "paris"));
        assertEquals(maxLess(0), new RemoveAllWhiteSpaceComparator().compare(QUESTION, "New York", " new  york"));
        assertEquals(MIN, new RemoveAllWhiteSpaceComparator().compare(QUESTION, "New York", "New Yorks"));
    }

    @Test
    public void typoDistanceAndUniqueCharsTolerateOneSlipInLongAnswersOnly() {
        TypoDistanceComparator typo = new TypoDistanceComparator();
        assertEquals(maxLess(1), typo.compare(QUESTION, "London", "Lndon"));
        assertEquals(MIN, typo.compare(QUESTION, "London", "Lndn"));
        // "Rio" against "Rip" is a single substitution yet is refused, because a three-letter
        // answer tolerates no slip while six-letter "London" tolerates one.
        assertEquals(MIN, typo.compare(QUESTION, "Rio", "Rip"));

        UniqueCharsComparator unique = new UniqueCharsComparator();
        assertEquals(maxLess(1), unique.compare(QUESTION, "Lisbon", "Lisbn"));
        assertEquals(MIN, unique.compare(QUESTION, "Lisbon", "Lisbxz"));
    }

    @Test
    public void wordOrderAndIgnoreFinalCostPointsPerWord() {
        WordOrderMitigationComparator order = new WordOrderMitigationComparator();
        // The same words in another order, with different case and a doubled space, cost ten
        // points. Dropping a word is refused.
        assertEquals(maxLess(10), order.compare(QUESTION, "salad and pizza", "Pizza and  salad"));
        assertEquals(MIN, order.compare(QUESTION, "salad and pizza", "salad pizza"));
        // The two answers use the same distinct words but with different multiplicity, and they
        // are refused.
        assertEquals(MIN, order.compare(QUESTION, "big red big", "red big red"));

        IgnoreFinalComparator ignoreFinal = new IgnoreFinalComparator();
        // Leaving off the final word costs one point, but leaving off two is refused.
        assertEquals(maxLess(1), ignoreFinal.compare(QUESTION, "red big car", "red big"));
        assertEquals(MIN, ignoreFinal.compare(QUESTION, "red big car", "red"));
    }

    @Test
    public void dateFormatTransformationMatchesReorderedAndShortenedDates() {
        DateFormatTransformationComparator dates = new DateFormatTransformationComparator();
        assertEquals(maxLess(0), dates.compare(QUESTION, "1978-09-12", "1978/09/12"));
        // A reordered day-month-year costs four points, and so does a two-digit year without
        // leading zeros. A changed separator alone costs nothing.
        assertEquals(maxLess(4), dates.compare(QUESTION, "1978-09-12", "12-09-1978"));
        assertEquals(maxLess(4), dates.compare(QUESTION, "1978-09-12", "78-9-12"));
        assertEquals(MIN, dates.compare(QUESTION, "1978-09-12", "1978-09-13"));
    }
}
