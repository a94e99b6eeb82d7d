package com.taldania.api;

import com.rsa.csd.api.ClientFact;
import com.rsa.csd.api.events.Event;
import com.rsa.csd.api.policy.ActionCode;
import com.rsa.csd.mcf.RequiredAcspList;
import com.rsa.unified.entities.policymanager.enums.Action;

import java.util.Map;

/**
 * PolicyResult contains the result of executing policy.
 * 
 * This includes the following.
 * 1. Risk Score
 * 2. Facts Resulting from the policy execution.
 * 3. Event used to execute the policy.
 * 4. PolicyAction as the result of policy execution.
 * 5. List of required ACSP's as the result of the policy execution.
 * 6. ActionCode for the policy execution.
 * 
 * 
 */
public interface PolicyResult {
	/**
	 * Fact names defined here; per the getFact and hasFact contracts, a fact should be looked up
	 * with hasFact before getFact is relied on.
	 */
	public static final String MONITOR_FACT = "MONITOR_FACT";
	public static final String SCORE_BAND_FACT = "SCORE_BAND_FACT";

	/**
	 * get the action item from Policy Result
	 * @return the action of the policy return result
	 */
	public PolicyAction getAction();
	
	/**
	 * get the name of the fired rule from Policy Result
	 * @return rule(name) that was fired in policy execution
	 */
	public String getFiredRuleName();
	
	
	/**
	 * get the name of the fired rules from Policy Result
	 * @return rules(names) that were fired in policy execution
	 */
	public String getFiredRules();
	
	/**
	 * set the names of the fired rules
	 * @param rules rules(names) that were fired in policy execution
	 */
	public void setFiredRules(String rules);
	
	/**
	 * get the action code from Policy Result
	 * @return action code with respect to policy execution result
	 */
	public ActionCode getActionCode();
	
	/**
	 * get a ClientFact as the result of Policy execution
	 * @param factName client fact name
	 * @return a fact matching the factname
	 */
	public ClientFact getFact(String factName);
	
	/**
	 * check to see if fact result exists
	 * @param factName fact name
	 * @return true/false. does the policy have the fact
	 */
	public boolean hasFact(String factName);
	

	/**
	 * get all the facts.
	 * @return Map of Client Facts by name
	 */
	public Map<String, ClientFact> getAllFacts();
	
	/**
	 * get the event from PolicyResult
	 * @return the event which is used for Policy Execution
	 */
	public Event getEvent();

	/**
	 * set the event 
	 * @param event for policy execution
	 */
	public void setEvent(Event event);

	/**
	 * get required acsp list from Policy execution
	 * @return the required acsp list, which is a result from Policy execution
	 */
	public RequiredAcspList getRequiredAcspList();

	/**
	 * get risk score from policy execution
	 * @return the risk score which is created while executing the Policy
	 */
	public int getRiskScore();
	
	/**
	 * gets the policy case management action outcome. This will be null unless the corresponding attribute is set in the policy
	 */
	public Action.ActionOutcome getActionOutcomeForCaseCreation();
	
	/**
	 * sets the policy case management action outcome.
	 */
	public void setActionOutcomeForCaseCreation(Action.ActionOutcome action);
	
	/**
	 * sets the Test policy case management action outcome.
	 */
	public void setTestActionOutcomeForCaseCreation(Action.ActionOutcome action);
	
	/**
	 *  gets the Test policy case management action outcome. 
	 */
	public Action.ActionOutcome getTestActionOutcomeForCaseCreation();
	
	/**
	 * get the name of the test fired rule from Policy Result
	 * @return rule(name) that was fired in test policy execution
	 */
	public String getTestFiredRuleName();
	
	/**
	 * sets the fired rule name. Only for test policy.
	 * @param firedRuleName rulename
	 */
	public void setTestFiredRulename(String firedRuleName);
	
	/**
	 * get the name of the test fired rules from Policy Result
	 * @return rules(names) that were fired in test policy execution
	 * comma separated string.
	 */
	public String getTestFiredRules();
	
	/**
	 * 
	 * @param rulesCommaSeparated rules comma separated string.
	 */
	public void setTestFiredRules(String rulesCommaSeparated);

	/**
	 * get the action code from Policy Result of test policy.
	 * @return action code with respect to policy execution result
	 */
	public ActionCode getTestActionCode();

	/**
	 * set the action code from Policy Result of test policy.
	 * @param actionCode
	 */
	public void setTestActionCode(ActionCode actionCode);
	

	/**
	 * get the event type from Policy Result
	 * @return eventType for the policyResult
	 */
	public String getEventType();

	/**
	 * set the eventType
	 * @param eventType
	 */
	public void setEventType(String eventType);
}
