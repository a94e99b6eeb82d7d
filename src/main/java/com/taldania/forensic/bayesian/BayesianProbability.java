package com.taldania.forensic.bayesian;

/**
 * This class represents an individual word item used in Bayesian classification.
 * Defined here are the count of the matches and non-matches for a particular
 * string, and the probability calculated using those counts.
 *
 */

public class BayesianProbability
{
    /**
     * Use as the lowest probability value when there are far more non-matches
     * for the word.
     */
    public static double MIN_VALUE = 0.01;
    
    /**
     * Use as the highest probability value when there are far more matches
     * for the word.
     */
    public static double MAX_VALUE = 0.99;
    
    /**
     * Default used for a word with neither match or non-match.
     */
    public static double NEUTRAL_VALUE = 0.50;
    
    private String word;
    private long matches;
    private long nonMatches;
    private double probability;

    /**
     * Constructor to require and initialize everything.
     * 
     * @param word String that make up this single element.
     * @param matches Count of this word as a match.
     * @param nonMatches Count of this word as a non-match.
     */
    public BayesianProbability(String word, long matches, long nonMatches)
    {
        // Blank words are rejected so every stored token has content.
        if (word == null || word.length() == 0)
        {
            throw new IllegalArgumentException("word must not be null or empty");            
        }
        
        if (matches < 0 || nonMatches < 0)
        {
            throw new IllegalArgumentException("match counts must not be non-negative");            
        }

        this.word = word;
        this.matches = matches;
        this.nonMatches = nonMatches;
        calculateProbability();
    }

    /**
     * Increment the count in this single element as a match.
     */
    public void addMatch()
    {
        // Check if we need to reduce the match and non-match counts to prevent
        // a calculation overflow.
        if (matches == Long.MAX_VALUE)
        {
            // Halving both counts keeps their ratio roughly unchanged while making room for the
            // increment.
            matches /= 2;
            nonMatches /= 2;
        }

        // The probability is recalculated after every count change, so getProbability never lags.
        matches++;

        calculateProbability();
    }
    
    /**
     * Increment the count in this single element as a non-match.
     */
    public void addNonMatch()
    {
        // Check if we need to reduce the match and non-match counts to prevent
        // a calculation overflow.
        if (nonMatches == Long.MAX_VALUE)
        {
            matches /= 2;
            nonMatches /= 2;
        }

        nonMatches++;

        calculateProbability();
    }
    
    /**
     * Gets the probability calculated for this word. If the number of matches
     * is far less than the non-matches, the probability will be a very small
     * number.
     * 
     * @return Probability for this word.
     */
    public double getProbability()
    {
        return probability;        
    }
        
    /**
     * This method executes the calculation used to determine the probability of
     * a match given the matches and non-matches created through internal
     * processing.
     */
    private void calculateProbability()
    {
        // Example: 3 matches and 1 non-match give 0.75; 5 matches and 0 non-matches give 1.0,
        // clamped to 0.99.
        if (matches > 0)
        {
            probability = normalizeProbability((double)matches / (matches + nonMatches));
        }
        else if (nonMatches > 0)            
        {
            probability = MIN_VALUE;
        }
        else
        {
           probability = NEUTRAL_VALUE;
        }
    }
    
    /**
     * Get the text that makes up this element.
     * 
     * @return String making up element.
     */
    public String getWord()
    {
        return word;
    }

    /**
     * Gets the integer counter for the current match total.
     * 
     * @return current match.
     */
    public long getMatchCount()
    {
        return matches;
    }

    /**
     * Gets the integer counter for the current non-match total.
     * 
     * @return current non-match.
     */
    public long getNonMatchCount()
    {
        return nonMatches;
    }

    /**
     * Minimum and maximum values are valid for probabilities in the algorithm.
     * A value outside of the floor or ceiling is adjusted automatically.
     * 
     * @param probability The potential probability to adjust.
     * @return MIN_VALUE if probability is less that that value, MAX_VALUE if
     *         probability is more that that value, otherwise input probably.
     */
    protected static double normalizeProbability(double probability)
    {
        // Double.compare is used for the comparisons, so NaN sorts above MAX_VALUE and is clamped
        // to 0.99.
        if (Double.compare(MAX_VALUE, probability) < 0)
        {
            return BayesianProbability.MAX_VALUE;
        }
        if (Double.compare(MIN_VALUE, probability) > 0)
        {
            return BayesianProbability.MIN_VALUE;
        }
        
        return probability;
    }
}
