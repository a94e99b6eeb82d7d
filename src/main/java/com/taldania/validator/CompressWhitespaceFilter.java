package com.taldania.validator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * filter used to compress whitespace by replacing all consecutive whitespace
 * characters with a single space
 * 
 */
public class CompressWhitespaceFilter implements StringFilter {

    
    private static final String REPLACE_STRING   = " ";
    private static final String PATTERN_STRING   = "\\s+";

    /** 
     * 
     * A pattern corresponding to the regular expression \s+
     * <p>
     * Will be used to match one or more
     * whitespace characters.
     * @see Pattern
     */
    private static final Pattern PATTERN = Pattern.compile(PATTERN_STRING);
    
    /**
     * @return true if the original
     * contains any whitespace characters
     * @see StringFilter#willAlter(java.lang.String)
     */
    public boolean willAlter(String original) {
        // find() stops at the first whitespace run, so a string of one single space also reports
        // true although replacing it changes nothing.
        Matcher matcher = PATTERN.matcher(original);
        boolean willApplyFilter = matcher.find();
        return willApplyFilter;
    }
    
    /**
     * Precondition: original is a non null string
     * @return a string with each occurence of
     * consecutive whitespace characters replaced
     * with a single space character
     * <p>
     * @see StringFilter#applyFilter(java.lang.String)
     * @see Pattern
     * @see Matcher
     */
    public String applyFilter(String original) {
        // Each run of one or more whitespace characters, tabs and newlines included, becomes one
        // space; leading and trailing runs are kept as a single space, not removed.
        Matcher matcher = PATTERN.matcher(original);
        String filteredString = matcher.replaceAll(REPLACE_STRING);
        return filteredString;
    }

    /**
     * Ignores pattern and defaults to applyFilter
     */
    public String applyFilter(String original, String pattern) {
        return applyFilter(original);
    }
}
