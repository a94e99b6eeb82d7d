/*
 * Holds the settings and running totals of one offline simulation run: the event type, input log
 * files and rule file, a trace flag, per-action counts, a score histogram, first and last entry
 * times, and rule bookkeeping collections. Nothing here fills the totals. Callers read and write
 * them through the accessors, and the collection getters hand out the live objects for callers to
 * fill.
 */
package com.taldania.forensic.offline;

import com.taldania.forensic.drools.PolicyMap;
import com.taldania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class SimulationContext {
	
	/**
	 * Action labels by index. Index 0 is empty and the last entry is the total, and actionCounts
	 * is sized to match, so an action's count and its label share one index. The array itself is
	 * shared, so a caller writing into what getActionDesc returns changes it for every instance.
	 */
	final public static String actionDesc[]=	
	{"", 
			"Allow",
			"Block",
			"Challenge",
			"Collection",
			"Delay and Review",
			"Deny",
			"Elevate Security",
			"Locked",
			"None",
			"Redirect Challenge",
			"Redirect Collection",
			"Review",
			"Stop and Review",
			"Total Events"} ;

	/**
	 * Read once when the class loads and shared by all instances.
	 */
	private static String version;
	
	private String typeName = null;
	private String[] inputLogFiles;
	private String ruleFile;
	
	private HashMap ruleCountMap = new HashMap(19);
	private ArrayList userRuleList = new ArrayList(10);
	private ArrayList ignoreList = new ArrayList(5);
	
	private BasicHist actionHist = null;
	private BasicHist scoreHist = null;
	
	private PolicyMap outcomeMap = null;
	private int scoreBins = 10;
	private int scoreLow = 0;
	private int scoreHigh = 1000;
	
	private int[] actionCounts = new int[actionDesc.length];
	
	private String firstEntryTime = null;
	private String lastEntryTime = null;
	
	private int bound = 0;
	private int unbound = 0;
	
	private boolean trace = false;
	
	private String customerName = "Acme";
	
	static {
		version = Utils.getVersion();
	}
	
	public SimulationContext() {}
	
	public SimulationContext(String typeName, String[] inputLogFiles,
			String ruleFile, boolean trace) {
		super();
		this.typeName = typeName;
		this.inputLogFiles = inputLogFiles;
		this.ruleFile = ruleFile;
		this.trace = trace;
		// Only this constructor builds the score histogram, with 10 bins from 0 to 1000; after the
		// no-argument constructor, getScoreHist returns null.
		this.scoreHist = new BasicHist(scoreBins, scoreLow, scoreHigh);
	}
	
	public static String getVersion() {
		return version;
	}

	public String getTypeName() {
		return typeName;
	}
	/**
	 * Returns a copy taken under the lock, so callers can't change the stored counts through it;
	 * setActionCounts, by contrast, keeps the caller's array itself.
	 */
	public synchronized int[] getActionCounts() {
		int[] copy = new int[actionCounts.length];
		System.arraycopy(actionCounts, 0, copy, 0, actionCounts.length);
		return copy;
	}
	
	public synchronized void setActionCounts(int[] actionCounts) {
		this.actionCounts = actionCounts;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getFirstEntryTime() {
		return entryTimeScrub(this.firstEntryTime);
	}

	public void setFirstEntryTime(String firstEntryTime) {
		this.firstEntryTime = firstEntryTime;
	}

	public String getLastEntryTime() {
		return entryTimeScrub(this.lastEntryTime);
	}

	public void setLastEntryTime(String lastEntryTime) {
		this.lastEntryTime = lastEntryTime;
	}
	
	/**
	 * Keeps the text before the first comma, so "T1,rest" gives "T1". A value with no comma comes
	 * back whole, and null gives an empty string.
	 */
	private String entryTimeScrub(String input) {
		if (input == null)
			return "";
		String[] elements = input.split(",");
		return elements[0];
	}
	public String[] getActionDesc() {
		return actionDesc;
	}

	public BasicHist getActionHist() {
		return actionHist;
	}

	public void setActionHist(BasicHist actionHist) {
		this.actionHist = actionHist;
	}

	public ArrayList getUserRuleList() {
		return userRuleList;
	}
	
	public HashMap getRuleCountMap() {
		return ruleCountMap;
	}
	
	public PolicyMap getOutcomeMap() {
		return outcomeMap;
	}

	public void setOutcomeMap(PolicyMap outcomeMap) {
		this.outcomeMap = outcomeMap;
	}

	public ArrayList getIgnoreList() {
		return ignoreList;
	}
	
	public void setRuleFile(String ruleFile) {
		this.ruleFile = ruleFile;
	}
	
	public String getRuleFile() {
		return this.ruleFile;
	}

	public String[] getInputLogFiles() {
		return inputLogFiles;
	}

	public void setInputLogFiles(String[] logfiles) {
		this.inputLogFiles = logfiles;
	}
	
	public BasicHist getScoreHist() {
		return scoreHist;
	}
	
	public int getBound() {
		return bound;
	}

	public void setBound(int bound) {
		this.bound = bound;
	}

	public int getUnbound() {
		return unbound;
	}

	public void setUnbound(int unbound) {
		this.unbound = unbound;
	}

	public int getScoreBins() {
		return scoreBins;
	}

	public boolean isTrace() {
		return trace;
	}
	
	/**
	 * Sets the same flag that isTrace reads.
	 */
	public void setRuleDebug(boolean trace) {
		this.trace = trace;
	}
}
