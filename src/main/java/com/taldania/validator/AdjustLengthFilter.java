/*
 * Cuts a string down to a length given as the pattern text; willAlter and the one-argument
 * applyFilter leave the input unchanged.
 */
package com.taldania.validator;

/**
 * A filter to truncate the length of string to pattern parameter
 * 
 */
public class AdjustLengthFilter implements StringFilter {

	public boolean willAlter(String original) {
		return false;
	}

	public String applyFilter(String original) {
		return original;
	}

	public String applyFilter(String original, String pattern) {
		try {
			// For example, pattern "5" turns "abcdefgh" into "abcde", and a non-numeric pattern
			// returns the input as it is.
			int adjustToLength = Integer.valueOf(pattern);
			if (adjustToLength >= original.length()) {
				return original;
			} else {
				return original.substring(0, adjustToLength);
			}
		} catch (NumberFormatException nfe) {
			return original;
		}

	}

}
