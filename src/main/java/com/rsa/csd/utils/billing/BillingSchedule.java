/*
 * Holds billing schedule settings: a start time, a test flag with a test period, and a type
 * string.
 */
package com.rsa.csd.utils.billing;

@SuppressWarnings("serial")
public class BillingSchedule {
	private int startTime = DEFAULT_START_TIME;

	public final static int DEFAULT_START_TIME = 100;

	private boolean test = false;

	private String type;

	private long testPeriod = 0;
	
	public int getStartTime() {
		return startTime;
	}
	
	/**
	 * Only the range 0 to 2359 is checked, so 2400 or -5 become DEFAULT_START_TIME (100), while
	 * 1275 is stored as given.
	 */
	public void setStartTime(int startTime) {
		if (startTime < 0 || startTime > 2359) {
			this.startTime = DEFAULT_START_TIME;
		}
		else
			this.startTime = startTime;
	}
	
	public boolean isTest() {
		return test;
	}
	
	public void setTest(boolean test) {
		this.test = test;
	}
	
	public long getTestPeriod() {
		return testPeriod;
	}
	
	public void setTestPeriod(long testPeriod) {
		this.testPeriod = testPeriod;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
}
