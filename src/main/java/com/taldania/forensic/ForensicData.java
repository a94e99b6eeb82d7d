/*
 * Holds one forensic test's name, weight, type label and result. Each result setter stores the
 * result as a string and raises the matching numeric, categorical or boolean flag.
 */
package com.taldania.forensic;

import java.util.HashMap;

public class ForensicData {

	protected String testName;
	protected double weight;
	protected String type;
	/**
	 * Maps a result key to its risk as a Double; subclasses such as ForensicBooleanData fill it.
	 */
	protected HashMap valueMap;
	protected String value;
	protected boolean numeric;
	protected boolean categorical;
	protected boolean boolea;
	protected double maxRisk;
	
	public ForensicData(String testName, double weight, String type) {
		valueMap = new HashMap();
		// The value stays "unknown", with all three flags false, until a result setter runs.
		value = "unknown";
		numeric=false;
		categorical=false;
		boolea=false;
		maxRisk=0;
		this.type=type;
		this.testName=testName;
		this.weight=weight;
	}
	
	public void setBooleanResult(String bool) {
		this.value=bool;
		boolea=true;
	}
	
	public void setNumeric(double num) {
		this.value=Double.toString(num);
		numeric=true;
	}
	
	public boolean isBoolean() {
		return boolea;
	}
	
	public boolean isNumeric() {
		return numeric;
	}
	
	public void setCategorical(String cat) {
		this.value=cat;
		categorical=true;
	}
	
	public boolean isCategorical() {
		return categorical;
	}
	
	public String getValue() {
		return value;
	}
	
	public String getTestName() {
		return testName;
	}
	
	/**
	 * Replaces any earlier value rather than adding to it.
	 */
	public void addMaxRisk(double maxRisk) {
		this.maxRisk=maxRisk;
	}
	
	public double getMaxRisk() {
		return maxRisk;
	}
}
