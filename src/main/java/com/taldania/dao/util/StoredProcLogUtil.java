package com.taldania.dao.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoredProcLogUtil {

	/**
	 * Reduces a stored procedure call string to its bare name for logging. For "{call
	 * getAllRiskOutcomes( ?, 20 , 0)}" the result is "getAllRiskOutcomes". A null str throws
	 * NullPointerException.
	 */
	public static String formatedString(String str) throws Exception{
		/* get the string before the "(" string....
		 so for call  getAllRiskOutcomes( ?,  20 , 0)   we will get                       call  getAllRiskOutcomes
		*/
		
		if(str.indexOf("(")> -1){
			// Everything from the first "(" on is dropped, so argument values never reach the log.
			str = str.substring(0,str.indexOf("("));
		}
	   //get a handle to the Pattern
	   Pattern pattern = Pattern.compile("[?;{}=:,()]");
	   
	   //get a handle to the Matcher
	   Matcher matcher = pattern.matcher(str);
	   
	   //replace all the unwanted characters
	   str = matcher.replaceAll("");
	   
	   // This replaces every "call", including one inside a procedure name, and trims the
	   // surrounding spaces.
	   str = str.replace("call"," ").trim();
	   
	   return str;
	}
	
}
