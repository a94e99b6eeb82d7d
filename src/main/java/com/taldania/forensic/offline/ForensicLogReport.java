package com.taldania.forensic.offline;

import com.taldania.forensic.drools.PolicyMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.drools.rule.Rule;

/**
 * ForensicLogReport is where the  main reporting is done from the logs for
 * a specific  simulationContext;
 *
 */
public class ForensicLogReport {

	
    /**
     * Static class logger.
     */
    static final Logger logger = Logger
    .getLogger(ForensicLogReport.class);
    
    /**
     * The simulation reporting context
     */
    protected SimulationContext reportingContext = null;

    /**
     * List of Rules from the ruleFile that was active when
     * these logs were written.
     */
    protected Rule [] rules = null;
    
    /**
     * Name of the 'rule file' that these log are all taken from.
     */
    protected String ruleFile = null;

    /**
     * Name of the rule set under test.
     */
    protected String rulesetName = null;
    
    /**
     * Counts of fired rules by rule 'string name'.
     */
    protected HashMap ruleCountMap = null;
    
    /**
     *  list of fired rule names, in the order first seen
     */
    protected ArrayList userRuleList = null;
    
    protected ArrayList ignoreList = null;
    
    /**
     * Histogram of the various scores.
     */
    protected BasicHist scoreHist = null;
    
    /**
     * map of CRE Policy output thresholds/actions.
     */
    protected PolicyMap outcomeMap = null;
    
    /**
     * Current snapshot of the Action counts; the last slot holds the number of entries.
     */
    protected int [] actionCounts = null;
    
    protected int scoreBins = 10;
    
    protected int scoreLow = 0;
    
    protected int scoreHigh = 1000;
    
    protected int entries = 0;

    
    public ForensicLogReport() throws Exception{
    }
    
    public ForensicLogReport( SimulationContext supportObj ) throws Exception{
    	init(supportObj);
    }

    public void init( SimulationContext supportObj ) throws Exception{
    	
    	reportingContext = supportObj;
    	
    	// validate the input objects
    	validateInputs();
        // Set after validation, so a failed check leaves ruleFile null.
        ruleFile = " unknown, operating on log data";
    }
    
    
    public SimulationContext getSimulationContext(){
        return reportingContext;
    }
    
    /**
     * Access method to update current count array from an external source.
     */
    
    public synchronized void updateCounts(){
    	// Observers get a copy so later counting does not change the snapshot they hold.
    	int [] copy = new int [ actionCounts.length];
    	System.arraycopy(actionCounts,0,copy,0,actionCounts.length); 
    	reportingContext.setActionCounts(copy);
    }
    
    /**
     * sets the first entry in the log.
     */
    protected void firstEntry( ForensicLogEntry test ){
    	reportingContext.setFirstEntryTime(test.getTimestamp());
    }
    
    protected void lastEntry( ForensicLogEntry test ){
    	reportingContext.setLastEntryTime(test.getTimestamp());
    }
    
    
  /**
   * sanity check to make sure we have all the  items  configured correctly.
   */
   protected void validateInputs(){
    
 	// The counting arrays and maps belong to the context; this class updates them in place.
 	actionCounts = reportingContext.getActionCounts();
    	if ( actionCounts == null) {
      		throw new IllegalArgumentException();
    	}
    
        ruleCountMap = reportingContext.getRuleCountMap();
        userRuleList = reportingContext.getUserRuleList();
        scoreHist = reportingContext.getScoreHist();
        
   
   if ( ruleCountMap == null || userRuleList == null || scoreHist == null ){
      throw new IllegalArgumentException();
   }
    
   }

	public boolean processEntry(ForensicLogEntry test, String score) {

		boolean processed = true;

		// Validate the test
		if (!test.isValid())
			return false;

		// The first processed entry sets the start time; every entry then overwrites the last
		// time, so the span follows processing order.
		if (entries == 0) {
			firstEntry(test);
		}
		entries++;

		String actionString = test.getDataElement(FactCode.getCode("transaction.current.action.type"));
		if (actionString != null) {
			int action = ActionCodeHelper.getSwitchValue(actionString);
			// The switch value is the index; the last slot is reserved for the entry count. An
			// action with no code (ERROR) counts only in the entry count.
			if (action != ActionCodeHelper.INVALID_CODE) {
				actionCounts[action]++;
			} else {
				logger.error("Unknown Policy Action " + actionString + " in log entry # " + entries);
			}
		} else {
			logger.error("No Policy Action detected in log entry # " + entries);
		}

		// Get the fired Rule
		String ruleString = test.getDataElement(FactCode.getCode("transaction.current.action.ruleId"));

		if (ruleString != null) {
			updateCount(ruleCountMap, ruleString);
		} else {
			logger.error("No Fired Rule detected in log entry # " + entries);
		}

		if (score != null) {

			// A non-numeric score throws NumberFormatException out of this method after counts
			// have already changed.
			scoreHist.add(Integer.parseInt(score));
		} else {
			logger.info("No Score detected in log entry # " + entries);
		}
		// Keeps the running entry count in the final slot, for example 120 after the 120th entry.
		actionCounts[actionCounts.length - 1] = entries;
		lastEntry(test);
		return processed;
	}
   
    /**
     * Helper method to maintain a simple Map for Transactions and Rules
     */
    protected void updateCount( Map countMap,String element){
    	 
        // Update the count map
        if ( countMap.containsKey(element)){
    	    Integer count = (Integer)countMap.get(element);
    	     if ( count != null) {// sanity
    		     int temp = count.intValue(); 
       		     temp++;
    		     countMap.put(element,new Integer(temp));
    	     }
         }else{
    	     // A rule seen for the first time is also appended to userRuleList, keeping first-seen
    	     // order.
    	     countMap.put(element, new Integer(1));
    	     userRuleList.add(element);
         }
    }
    
    
    
    /**
  	 * Helper method to Update the ruleCountMap with the fired rules
  	 * 
  	 * @param firedRules
  	 */

    protected void updateRuleCount( List firedRules ){
      

      for ( int i =0; i < firedRules.size(); i++){
	       String ruleName = null;
           ruleName = (String)firedRules.get(i);
           if  (ruleName != null){
              
                Integer count = (Integer)ruleCountMap.get(ruleName);
                
                // Only rules already in the map are counted; unseen names are ignored here, unlike
                // updateCount.
                if ( count != null) {
                     int temp = count.intValue(); 
                     temp++;

                     ruleCountMap.put(ruleName,new Integer(temp));
                }
            }
      }
   }
   

}
