package com.taldania.forensic.offline;

import com.taldania.api.PassMarkRiskResult;
import com.taldania.api.PolicyAction;
import com.taldania.api.PolicyResult;
import com.taldania.forensic.PolicyDecision;
import com.taldania.forensic.drools.PolicyMap;
import com.taldania.forensic.logging.ForensicLogData;
import com.taldania.impl.PolicyResultImpl;
import com.taldania.utils.AlarmLogger;
import com.taldania.utils.AppContext;
import com.rsa.csd.api.RSAScore;
import com.rsa.csd.api.events.Event;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.facts.NotFoundException;
import com.rsa.csd.api.facts.PathException;
import com.rsa.csd.api.forensic.ForensicFactSet;
import com.rsa.csd.api.policy.ActionCode;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.drools.FactException;
import org.drools.FactHandle;
import org.drools.RuleBase;
import org.drools.WorkingMemory;
import org.drools.event.ActivationCancelledEvent;
import org.drools.event.ActivationCreatedEvent;
import org.drools.event.ActivationFiredEvent;
import org.drools.event.ConditionTestedEvent;
import org.drools.event.ObjectAssertedEvent;
import org.drools.event.ObjectModifiedEvent;
import org.drools.event.ObjectRetractedEvent;
import org.drools.event.WorkingMemoryEventListener;
import org.drools.rule.Rule;
import org.drools.rule.RuleSet;

/**
 * This is the enterprise policy decision facade to the rules engine
 *
 */
public class PolicyDecisionDiagnostic implements PolicyDecision, WorkingMemoryEventListener {
	// Application data objects to make available to the rules
	public static String LOGGER = "logger";									
	public static String OUTCOME = "outcome";								
	public static String MONITOR = "MONITOR";  								
	
	// Outcome names
	public static String NO_RULE_FIRED = "NO_RULE_FIRED";
	
	// Error return value for risk score
	public static int ERROR_SCORE = -1;
	
 	/**
 	 * This logger is also handed to the rules as application data under LOGGER, so rule code
 	 * writes to the same category.
 	 */
 	private static Logger logger = Logger.getLogger(PolicyDecisionDiagnostic.class); 
 	protected static Logger alarm = AlarmLogger.getLogger();
 	
 	// The Pre/Post Decision Outcome Mapping Class
	private static PolicyMap outcomeMap = (PolicyMap)AppContext.getOptionalBean("policyOutcome");
	
	// Result of the Policy Decision Engine
	private PolicyResultImpl result = new PolicyResultImpl(); 
	
	// Working memory to execute the ruleset against
	private WorkingMemory memory;

	// Handle to the asserted Fact instance
	private FactHandle factSetHandle = null; 

	// set in establishFacts, used in getOutcome()
	private Fact fact_map = null;
	
	// outcome list handed to the rules as application data
	private ArrayList outcome = null;
	
	// name of the rule that fired
	private String ruleName = null;
	
	// list of fired rule names
	private List firedRules = new ArrayList(4);
	
	// flag indicating debug logging should display the facts
	private boolean debugFacts = false;
	
	/**
	 * Creates a new instance of a PolicyDecisionDiagnostic
	 * 
	 * @param memory the instance of WorkingMemory that contains rules and object registrations
	 * @param listener provide another listener to register to use as a debug aid.
	 * @param debugFacts logical flag if true, the facts assembled for evaluation will be logged for debugging
	 */
	public PolicyDecisionDiagnostic(WorkingMemory memory, WorkingMemoryEventListener listener, boolean debugFacts) {
		// The instance is single use: getOutcome sets memory to null, and every later call that
		// needs it then fails or returns null.
		this.memory = memory;
		this.debugFacts = debugFacts;
		
		// This must be registered before fireAllRules, because activationFired is the only place
		// that fills firedRules.
		memory.addEventListener(this);
		if ( listener != null ) {
			memory.addEventListener(listener);
		}
		// Create the outcome list that is later handed to the rules as application data
		outcome = new ArrayList(5);
		
		// default to no action code or error
		result.setActionCode(ActionCode.NONE);
		// These defaults stay in the result if no rule fires or no mapping applies: action ERROR,
		// action code NONE, score -1.
		result.setAction(PolicyAction.ERROR);
		result.setRiskScore(PolicyDecisionDiagnostic.ERROR_SCORE);
	}
	
	
	@Override
	public void executeRules() {
        if ( logger.isDebugEnabled()) logger.debug(listRules()); 
        // This requires that establishFacts(Fact) set fact_map and that getOutcome has not yet
        // cleared memory.
        if ( ( this.fact_map != null ) && ( this.memory != null ) ) {
    		try {
    			// Update the working memory with the outcome and logger objects as application data
    			setApplicationData(OUTCOME,outcome);
    			setApplicationData(LOGGER,logger);
    			// Fire off the rules for the Fact object
    		    memory.fireAllRules();
    		} catch (FactException e) {
    			logger.error("Policy Decision Engine Fact error: ",e);
    		} catch (Exception e) {
    			logger.error("Policy Decision Engine Runtime error: ",e);
    		}
        } else {
			logger.error("Policy Decision Engine error: invalid state for required objects");
        }
	}

	@Override
	public void establishFacts(ForensicFactSet mySet, ForensicLogData logdata) {
		// In offline mode this overload only logs and leaves fact_map unset, so executeRules and
		// getOutcome report an invalid state.
		logger.error("***Policy Decision Configuration , caller must establish facts with establishFacts(Fact fact_map)***");
	}
	
	@Override
	public void establishFacts(Fact fact_map) {
		if (fact_map == null) {
			logger.error("Policy Decision Engine error: Null input");
		}
		try {
            // assert the fact object into working memory and keep the handle
			this.fact_map = fact_map;
            factSetHandle = memory.assertObject(fact_map);
		}
		catch (FactException e) {
			logger.error("Policy Decision Engine error: ",e);
		} catch (Exception pe) {
			logger.error("Policy Decision Configuration error: ", pe);
		}
	}
	
	@Override
	public void setPendingEvent(Event event) {
		// nothing to do here in offline mode
	}

	@Override
	public Object getOutcome() {
		PolicyAction action = PolicyAction.ERROR;	// default to error
		String mappedOutcome = null;

		// clean up engine, then calculate predicted action and score
		if ((this.fact_map != null) && (this.memory != null) && (factSetHandle != null)) {
			try {
				// Remove the fact object from working memory and cleanup
				if (memory.containsObject(factSetHandle)) {
					memory.retractObject(factSetHandle);
				}
			} catch (FactException e) {
				logger.error("Policy Decision Engine error: ", e);
			} catch (Exception e) {
				logger.error("Policy Decision Engine error: ", e);
			} finally {
				// Memory is cleared even when retraction fails, so a second getOutcome call takes
				// the error branch and returns null.
				memory = null;
			}
			
			// Validate a rule fired and determine the policy mapped_outcome
			// from the last rule in the list of fired rules.
            if (firedRules.size() > 0) {
                // The last fired rule decides the outcome; for fired rules [A, B, C] the outcome
                // comes from C.
                ruleName = (String) firedRules.get(firedRules.size()-1);
            }
            if (ruleName != null) {
                mappedOutcome = getMappedOutcome(ruleName);
                // The action code is set before the action is derived; an outcome ActionCode
                // rejects with IllegalStateException leaves the code at NONE.
                setActionCode(mappedOutcome);
                action = getPolicyAction(mappedOutcome);
                result.setFiredRuleName(ruleName);
                setFiredRules(result);
            } else {
                // Handle for debug and reporting that no rule fired
				result.setFiredRuleName(NO_RULE_FIRED);
			}
			// establish risk value for the session after all rules have fired
			result.setRiskScore(assignScore());

			result.setAction(action);
			if ( logger.isDebugEnabled() && debugFacts) logger.debug("Final Facts: "+this.fact_map);
		} else {
			logger.error("Policy Decision Engine error: invalid state for required objects");
			memory = null;
			// Callers of either getOutcome overload must handle a null result.
			return null;
		}
		return result;
	}
	
	@Override
	public PolicyResult getOutcome(boolean includeScore) { 
		// The result always carries the risk score, whatever includeScore is.
		return (PolicyResult)getOutcome();
	}

	 
	private void setActionCode(String mappedOutcome) {
		try {
	        ActionCode actionCode = ActionCode.fromString(mappedOutcome);
	        // Store off the action code always
			result.setActionCode(actionCode);
		}catch(IllegalStateException e){
			logger.error("Illegal value for Mapped Outcome");
		}
	}
	
	private PolicyAction getPolicyAction(String mappedOutcome) {
        // We now look at the the Policy Action associated with the rule name
        PolicyAction action = PolicyAction.fromString(mappedOutcome.trim());
        if (action == null) {
            if(logger.isDebugEnabled()){
                logger.debug("PolicyAction defined for outcome " + mappedOutcome + " " +
                        "does not have an equivalent action code, use the new Action Codes");
            }
            // don't use any of the old actions, so mark as an error now
            action = PolicyAction.ERROR;
        }
		if ( logger.isDebugEnabled() ) {
			logger.debug("Policy Action: "+action+", MappedOutcome: "+mappedOutcome);
		}
		return action;
	}
	private String getMappedOutcome(String ruleName) {
		String mappedOutcome = null;
		if (outcomeMap != null) {
			mappedOutcome = outcomeMap.getEntry(ruleName);
			if (mappedOutcome == null) {
				// Handle the case where there is no matching mapped outcome string defined 
				logger.error("No PolicyAction mapping defined in Outcome Map for rule: "+ruleName);
			}
		} else {
			logger.error("Null Outcome Map, check configs");
		}
		// A missing map or an unmapped rule both fall back to ERROR, which then also goes to
		// ActionCode.fromString.
		if ( mappedOutcome == null ) {
			mappedOutcome = PolicyAction.ERROR.toString();
		}
		return mappedOutcome;
	}

	// return list of fired rule names
	public List getFiredRules() {
		// This returns the live list, so changes made by the caller show up in the result built by
		// getOutcome.
		return this.firedRules;
	}
	
	// set list of fired rule names in the policy result
	private void setFiredRules(PolicyResult ret) {
		// Names are joined in firing order and null entries are skipped; [A, B, C] becomes
		// "A,B,C".
		StringBuffer sbuf = new StringBuffer();
		int listSize = this.firedRules.size();
		for ( int i=0; i<listSize; i++ ) {
			String ruleName = null;
			ruleName = (String) this.firedRules.get(i);
			if ( ruleName != null ) {
				sbuf.append(ruleName);
				if ( i != (listSize-1)) sbuf.append(",");
			}
		}
		if ( logger.isDebugEnabled() ) {
			logger.debug("Fired rules: "+sbuf.toString());
		}
		ret.setFiredRules(sbuf.toString());
	}

	/**
	 * Accessor method to retrieve application data from the working memory instance.
	 * @param name an OUTCOME, or LOGGER static instance of String 
	 */
	public Object getApplicationData(String name) {
		// Only valid before getOutcome, which sets memory to null.
		return memory.getApplicationData(name);
	}
	
	/**
	 * Setter to persist information in application data
	 */
	private void setApplicationData(String name, Object value) {
		memory.setApplicationData(name, value);
	}
	
	// note, other events that will be notified but only usefull for building debuggers 
	public void objectAsserted(ObjectAssertedEvent evt) { }
	/**
	 * Only changes to Fact objects are logged, and only at debug level.
	 */
	public void objectModified(ObjectModifiedEvent evt) {
		// notified on change of context fact, but only log for debug mode
		if ( (evt.getObject() instanceof Fact) && 
			 (logger.isDebugEnabled()) ) {
			logger.debug("Fact objectModified " + evt);
		}
	}
	public void objectRetracted(ObjectRetractedEvent evt) {
		// only log for debug mode
		if ( (evt.getOldObject() instanceof ForensicFactSet) && 
			 (logger.isDebugEnabled()) ) {
			logger.debug("ForensicFactSet objectRetracted " + evt);
		}
	}
	public void conditionTested(ConditionTestedEvent evt) { }   
	public void activationCreated(ActivationCreatedEvent evt) { }
	public void activationCancelled(ActivationCancelledEvent evt) { }
	
	// record each fired rule name, logging it in debug mode
	public void activationFired(ActivationFiredEvent evt) {
		if ( logger.isDebugEnabled() ) {
			logger.debug("Rule Fired: "+evt.getRule().getName());
		}
		// One entry is added per fired activation, so a rule that fires twice is listed twice; the
		// list is never cleared on this instance.
		firedRules.add(evt.getRule().getName());
	}
	
	/**
	 * Prints the rulesets currently in the RuleBase
	 */
	public String listRules() {
		StringBuffer buf = new StringBuffer();
		// This needs memory, so it only works before getOutcome.
		RuleBase ruleBase = memory.getRuleBase();
		if(ruleBase!= null) {
			List ruleSets = ruleBase.getRuleSets();
			if (ruleSets != null) {
				for (int i=0; i<ruleSets.size(); i++) {
					RuleSet temp = (RuleSet)ruleSets.get(i);
					if (temp != null) {
						buf.append("Ruleset: "+temp.getName()+"; Rules: ");
						Rule [] rules = temp.getRules();
						for (int j=0; j<rules.length; j++) {
							Rule rule = rules[j];
							buf.append(" "+rule.getName());
						}
					}
				}
			}
		}
		return buf.toString();
	}
	// this only assigns the highest of the scores in the set
	@Override
	public int assignScore() {
		// -1 marks a score as absent. For example, pre 120 and CRE 600 give 600, pre 350 with no
		// CRE gives 350, and neither gives ERROR_SCORE.
		int preScoreVal = -1;
		int creScoreVal = -1;
		
		// first grab value from pre-decision engine, default to -1
		PassMarkRiskResult riskResult = (PassMarkRiskResult)getFact("transaction.current.event.current.policyAnalysis.legacyResult");
		if ( riskResult != null ) {
        	RSAScore score = riskResult.getScore();
        	preScoreVal = score.getScore();
		} 
				
		// second grab value from CRE-PDO, default is -1
		Integer creResult = (Integer)getFact("engine.riskScore");
		if ( creResult != null ) {
			creScoreVal = creResult.intValue();
		}

		// if no risk score then return the error score
		if ( (preScoreVal == -1) &&
			 (creScoreVal == -1)) {
			return PolicyDecisionDiagnostic.ERROR_SCORE;
		} else { // return the max of the risk values
			return Math.max(preScoreVal,creScoreVal);
		}
	}

	// Convenience to catch multiple exceptions and log same message then return the value or null
	private Object getFact(String name) {
		// Path and not-found errors are logged only at debug level and give null, which callers
		// treat as a missing fact.
		Object fact = null;
		if ( fact_map != null ) {
			try {
				fact = fact_map.getValue(name);
			} catch (PathException e) {
				if (logger.isDebugEnabled()) {
					logger.debug("Fact path error : " + e.getMessage());
				}
			} catch (NotFoundException e) {
				if (logger.isDebugEnabled()) {
					logger.debug("Fact not found : " + e.getMessage());
				}
			}
		}
		return fact;
	}

	public void alarmEvent(String type, String event) {
	    // The alarm line has the form "type | event".
	    alarm.error(type+" | "+event);		
	}
	
	
}
