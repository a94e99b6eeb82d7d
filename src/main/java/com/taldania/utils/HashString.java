package com.taldania.utils;

/**
 * This is a wrapper around a String, but caches the hashcoded value
 * It is primarily intended for use as the key in a HashMap
 * 
 * Multiple threads can safely access it
 * 
 */
public class HashString {
    /**
     * Instantiate with the specified string
     * @param value String to use
     */
    public HashString(String value) {
        // null is treated as "", so new HashString(null) is equal to new HashString("").
        if (value == null) {
            value = "";
        }
        string = value;
        // The hash is cached once; this works because the string is never reassigned.
        stringHash = string.hashCode();
    }
    
	@Override
	public boolean equals(Object object) {
        // Equal to a plain String, but String.equals never returns true for a HashString, so this
        // equality is not symmetric. Maps must not mix the two kinds of key.
        if (object instanceof String) {
            return string.equals(object);
        }

        if (object instanceof HashString) {
            return string.equals(((HashString) object).string);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return stringHash;
    }
    

   private String string;
   private int stringHash;
}
