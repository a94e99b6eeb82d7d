package com.taldania.validator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * Filter that empties strings containing illegal scripting characters.
 * Also offers static checks of strings against several character sets
 * and an email format.
 */
public class ScriptCharFilter implements StringFilter {
    
    /**
     * check input strings for illegal characters
     */
    public static final Pattern ILLEGAL_SCRIPTING_PATTERN = Pattern.compile("[(<'\"`]");
    public static final Pattern ILLEGAL_ESCAPES_PATTERN = Pattern.compile( "[\\\\]");
    public static final Pattern ILLEGAL_CHARS_PATTERN = Pattern.compile( "[`<>\"'%;()&+\\\\#\\?\\{\\}|^\\[\\]~]");
    /**
     * Anchored only at the start; isValidEmailPattern uses matches(), so the whole string
     * must fit; the last label may hold an underscore.
     */
    public static final Pattern EMAIL_FORMAT = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[_A-Za-z0-9-]+)");
    /**
     * Matches the empty string; there is no caller of this pattern in this class.
     */
    public static final Pattern ALPHA_NUMERIC_FORMAT=Pattern.compile("[A-Za-z0-9]*");
    
    public static boolean containsIllegalChar(String str) {
    	return containIllegalScriptingChars(str);
    }
    
    /**
     * this is to shorten the expression needed to filter string
     * 
     * @param str The string to be filtered
     * @return the filtered string or empty string
     */
    public static String filter(String str) {
    	
    	// The singleton keeps no state, so sharing one instance between threads is fine.
    	return singleton.applyFilter(str);
    }
    
    /**
     * 
     * @param str String to find scripts
     * @return true if illegal scripting characters are present,
     * false if not or if the string is <b>null</b>
     */
    public static boolean containIllegalScriptingChars(String str) {
        boolean contains = false;
        // Null counts as clean, so applyFilter hands null back.
        if (str==null) return false;
        Matcher m = ILLEGAL_SCRIPTING_PATTERN.matcher(str);
        contains = m.find();     
        return contains;
        
    }

    /**
     *  Check for backslashes only
     * @return true if backslashes extist
     */
    
    public static boolean containIllegalEscapeChars(String str) {
    	boolean contains = false;
    	if (str==null) return false;
    	Matcher m = ILLEGAL_ESCAPES_PATTERN.matcher(str);
    	contains=m.find();
    	return contains;
    	
    }
    public static boolean containsIllegalCharStrict(String str){
        boolean contains=false;
        if(str==null)
            return false;
        Matcher m=ILLEGAL_CHARS_PATTERN.matcher(str);
        contains=m.find();
        return contains;
    }
    

    /**
     * Check filter.
     * 
     * @return true if string contains illegal scripting chars.
     */
    public boolean willAlter(String original) {
        return containIllegalScriptingChars(original);
    }
    /**
     * Checks to see if the string is of valid email format
     */
    public static boolean isValidEmailPattern(String str) {
    	 // Null is never a valid email.
    	 if (str==null) return false;
         Matcher m = EMAIL_FORMAT.matcher(str);
         return m.matches(); 
    }
    
    /** 
     * @return filter value.
     * @see StringFilter#applyFilter(java.lang.String)
     */
    public String applyFilter(String original) {

    	 // A string with any character from ILLEGAL_SCRIPTING_PATTERN is dropped whole rather than
    	 // stripped: "a<b" becomes "".
    	 if (willAlter(original))  {
         	original = ""; // just empty the string
         }
        return original;
    }
    
    
    /**
     * Ignores pattern and defaults to applyFilter
     */
    public String applyFilter(String original, String pattern) {
        return applyFilter(original);
    }

    // singleton used for shortcut method filter
    private static ScriptCharFilter singleton = new ScriptCharFilter();
                                            
}
