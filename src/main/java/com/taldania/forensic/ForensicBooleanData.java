/*
 * Boolean-typed ForensicData that turns a fact comparison into a weighted risk code.
 */
package com.taldania.forensic;

import com.rsa.csd.api.forensic.facts.BooleanFact;
import com.rsa.csd.api.forensic.facts.StringFact;

import java.util.ArrayList;
import java.util.Map;

public class ForensicBooleanData extends ForensicData {

	public ForensicBooleanData(String testName, double weight) {
		super(testName, weight, "boolean");
	}
	
	public void addBoolean(String bool, double risk) {
		valueMap.put(bool, new Double(risk));
	}
	
	/**
	 * Expects factsMap to hold a BooleanFact under fact, and valueMap to hold "true" and "false"
	 * risks. A mismatch picks the "true" risk: with weight 0.5 and a stored risk of 0.8, it
	 * appends 0.4 to riskValues and returns "T,0.4". A match uses the "false" risk with an "F,"
	 * prefix.
	 */
	public String testBooleanMatch(Map factsMap, String fact, boolean value, ArrayList riskValues) {
		if(((BooleanFact)factsMap.get(fact)).getValue()!=value) {
			Double tmp = new Double(weight*((Double)valueMap.get("true")).doubleValue());
			riskValues.add(tmp);
			return returnCode("T,"+tmp);
		}
		else {
			Double tmp = new Double(weight*((Double)valueMap.get("false")).doubleValue());
			riskValues.add(tmp);
			return returnCode("F,"+tmp);
		}
	}
	
	/**
	 * Returns "T" when the string fact differs from value and "F" when they are equal, adding no
	 * risk.
	 */
	public String testStringMatch(Map factsMap, String fact, String value) {
		if(!((StringFact)factsMap.get(fact)).getValue().equals(value)) {
			return returnCode("T");
		}
		else {
			return returnCode("F");
		}
	}
	
	private String returnCode(String code) {
		return code;
	}
}
