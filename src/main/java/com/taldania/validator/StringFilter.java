package com.taldania.validator;

/**
 * 
 * A StringFilter is a testing and
 * transformation interface for a String object
 */
public interface StringFilter {

    /**
     * Used to test whether or not this filter will
     * alter the original string
     * @return true if the string will be altered
     * by the filter, false otherwise
     */
    public boolean willAlter(String original);
    
    /**
     * Applies filter transformation on testString
     * @param original
     * @return the original string after being filtered
     */
    public String applyFilter(String original);
    
    /**
     * This method can by used by filter
     * required an extra parameter (ie. pattern)
     * to transform the input
     * @param original
     * @param pattern
     * @return the original string after being filtered
     */
    public String applyFilter(String original, String pattern);
    
}
