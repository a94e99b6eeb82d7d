package com.taldania.forensic.bayesian;

import java.util.HashMap;
import java.util.Iterator;

/**
 * This class supports Bayesian pattern matching. The purpose is to determine
 * what are the odds (represented by a probability) that the next value will be
 * another match given the matches and the non-matches already seen. This class
 * uses naive Bayes calculations.
 *
 */

public class BayesianFilter {
    
    /**
     * The default cutoff when none is provided.
     */
    public static double DEFAULT_CUTOFF = 0.90;
    
    // Storage for the words and their associated probabilities.
    private HashMap words = new HashMap();
    
    // Current setting for match cutoff.
    protected double cutoff = DEFAULT_CUTOFF;
    
    /**
     * Gets the current probability previously set using {@link #setMatchCutoff(double)
     * <code>setMatchCutoff</code>}. If none was specified,
     * {@link #DEFAULT_CUTOFF <code>DEFAULT_CUTOFF</code>} will be returned.
     * 
     * @return Probability value current set as the match cutoff.
     */
    public double getMatchCutoff()
    {
        return cutoff;
    }
    
    /**
     * Set the match cutoff value that will be used for pattern matching.
     * 
     * @param cutoff Probability value for match cutoff.
     * @exception IllegalArgumentException Thrown when cutoff is not valid.
     */
    public void setMatchCutoff(double cutoff)
    {
        // Both bounds are inclusive: 0.0 and 1.0 are accepted.
        if (cutoff > 1.0 || cutoff < 0.0)
        {
            throw new IllegalArgumentException
                ("Cutoff must be equal or less than 1 and greater than or equal to 0");
        }
        
        this.cutoff = cutoff;
    }
    
    /**
     * Compares the probability against the cutoff previously set using
     * {@link #setMatchCutoff(double) <code>setMatchCutoff</code>}. If none was
     * specified, {@link #DEFAULT_CUTOFF <code>DEFAULT_CUTOFF</code>} will be
     * used.
     * 
     * @param matchProbability Probability to test.
     * @return True if matchProbability is equal or greater than the match
     *         cutoff, false otherwise.
     */
    public boolean isMatch(double matchProbability)
    {
        // A probability equal to the cutoff counts as a match.
        return (matchProbability >= cutoff);
    }
    
    /**
     * Determine if input matches current pattern. This method combines
     * {@link #classify(Iterator) <code>classify</code>} and
     * {@link #isMatch(double) <code>isMatch</code>}.
     * 
     * @param input Values to test.
     * @return True if input is equal or greater than the match cutoff, false
     *         otherwise.
     * @exception BayesianException Thrown if error during resolution.
     */
    public boolean isMatch(Iterator input) throws BayesianException
    {
        return isMatch(classify(input));
    }
    
    
    /**
     * Determine the probability of a match for the input against the tokens
     * that were previously added using {@link #addMatch(Iterator) <code>addMatch</code>}
     * and {@link #addNonMatch(Iterator) <code>addNonMatch</code>}.
     * 
     * @param input Values to test.
     * @return A probability of a potential match.
     * @exception BayesianException Thrown if error during resolution.
     */
    public double classify(Iterator input) throws BayesianException
    {
        if (input == null)
        {
            throw new IllegalArgumentException("input cannot be null");
        }
        
        // Products are kept as sums of logarithms, so an empty product starts at 0.
        double productMatch = 0.0;
        double productNonMatch = 0.0;
        int count = 0;
        
        // Use Bayes' Rule to calculate probability of match and non-match.
        while (input.hasNext())
        {
            // Tokens are looked up by toString(), so any object type works, but a null element
            // throws NullPointerException.
            BayesianProbability wordProbability = getProbability(input.next().toString());

            // If a probability exists for the string, use Bayes' Rule to
            // incorporate into the calculated probability.
            if (wordProbability != null)
            {
                // Counts only tokens seen during training; unknown tokens do not affect the
                // result.
                count++;
                
                double probability = wordProbability.getProbability();
                double inverseProbability = 1.0 - probability;
                
                // Word probabilities are never below 0.01, so the logarithms stay finite and the
                // sums do not underflow however many words are seen.
                productMatch += Math.log(probability);
                
                productNonMatch += Math.log(inverseProbability);
            }
        }
        
        // Example: two known words at 0.9 and 0.8 give 0.72 / (0.72 + 0.02) = 0.973, which stays
        // within the 0.01 to 0.99 range.
        if (count > 0)
        {   
            return BayesianProbability.normalizeProbability
                (1.0 / (1.0 + Math.exp(productNonMatch - productMatch)));
        }
        
        // Input that is empty or has no known tokens gives 0.5.
        return BayesianProbability.NEUTRAL_VALUE;
    }
    
    /**
     * Gets a BayesianProbability that corresponds to a token.
     * 
     * @param word String to find in probabilities.
     * @return A BayesianProbability object if the word is found, otherwise
     *         null.
     */
    public BayesianProbability getProbability(String word) throws BayesianException
    {
        return (BayesianProbability)words.get(word);
    }

    /**
     * Adds the token to the internal probabilities but marks it as a match.
     * 
     * @param word A string token.
     * @exception BayesianException Thrown if error during resolution.
     */
    public void addMatch(String word) throws BayesianException
    {
        BayesianProbability wordProbability = getProbability(word);

        if (wordProbability != null)
        {
            wordProbability.addMatch();
        }
        else
        {
            // A new word starts with one match, so its probability is the 0.99 ceiling.
            words.put(word, new BayesianProbability(word, 1, 0));
        }
    }
    
    /**
     * Adds the tokens in the list to the internal probabilities but marks them
     * as a match.
     * 
     * @param words One or more string tokens.
     * @exception BayesianException Thrown if error during resolution.
     */
    public void addMatch(Iterator words) throws BayesianException
    {
        if (words == null)
        {
            throw new IllegalArgumentException("words cannot be null");
        }
        
        while (words.hasNext())
        {
        	// Each element is counted once per occurrence, so repeated tokens raise the count
        	// repeatedly.
        	addMatch(words.next().toString());
        }
    }
    
    /**
     * Adds the token to the internal probabilities but marks it as a
     * non-match.
     * 
     * @param word A string token.
     * @exception BayesianException Thrown if error during resolution.
     */
    public void addNonMatch(String word) throws BayesianException
    {
        BayesianProbability wordProbability = getProbability(word);

        if (wordProbability != null)
        {
            wordProbability.addNonMatch();
        }
        else
        {
            // A new word starts with one non-match, so its probability is the 0.01 floor.
            words.put(word, new BayesianProbability(word, 0, 1));
        }
    }

    /**
     * Adds the tokens in the list to the internal probabilities but marks them
     * as a non-match.
     * 
     * @param words One or more string tokens.
     * @exception BayesianException Thrown if error during resolution.
     */
    public void addNonMatch(Iterator words) throws BayesianException
        {
        if (words == null)
        {
            throw new IllegalArgumentException("words cannot be null");
        }
        
        while (words.hasNext())
        {
        	addNonMatch(words.next().toString());
        }
    }
}
