package com.taldania.forensic.offline;

import java.util.regex.Pattern;

/**
 * Utility class to do some regex stuff
 * 
 */
public class RegExUtil {
	/**
	 * "|" is regex alternation and must be escaped; an unescaped pattern would match the empty
	 * string everywhere.
	 */
	public static Pattern pipePattern = Pattern.compile("\\|");
	public static Pattern equalsPattern = Pattern.compile("=");
	public static Pattern ampPattern = Pattern.compile("\\&");
}
