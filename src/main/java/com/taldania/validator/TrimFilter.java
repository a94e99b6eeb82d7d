package com.taldania.validator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * filter used to trim leading and trailing whitespace
 * from a string
 * 
 */
public class TrimFilter implements StringFilter {

   
    /**
     * \A\s|\s\z looks at both the very start and the very end of the input.
     */
    private static final String PATTERN_STRING   = "\\A\\s|\\s\\z";
    
    /** 
     * 
     * A pattern corresponding to the regular expression \A\s|\s\z
     * <p>
     * Will be used to match leading or trailing
     * whitespace characters.
     * @see Pattern
     */
    private static final Pattern PATTERN = Pattern.compile(PATTERN_STRING);
    
    /**
     * @return true if the original
     * has any leading or trailing white space
     * @see StringFilter#willAlter(java.lang.String)
     */
    public boolean willAlter(String original) {
        // A null original throws NullPointerException from matcher().
        Matcher matcher = PATTERN.matcher(original);
        boolean willApplyFilter = matcher.find();
        return willApplyFilter;
    }
    
  
    /**
     * @return a string with no leading or trailing
     * whitespace characters
     * <p>
     * @see StringFilter#applyFilter(java.lang.String)
     */
    public String applyFilter(String original) {
        // String.trim removes chars at or below U+0020, a different set from the regex \s that
        // willAlter uses.
        String filteredString = original.trim();
        return filteredString;
    }

    /**
     * Ignores pattern and defaults to applyFilter
     */
    public String applyFilter(String original, String pattern) {
        return applyFilter(original);
    }
}
