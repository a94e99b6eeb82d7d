/*
 * Runs one policy decision on a single-use Drools working memory. The constructor registers this
 * object, plus an optional extra listener, on the memory and presets the result to an error
 * outcome. establishFacts stores the fact container, loads configuration values and asserts the
 * container. executeRules publishes the outcome list and logger as application data and fires all
 * rules, while activationFired records each fired rule name. preProcessOutcome retracts the
 * container and drops the memory, and postProcessOutcome can log the final facts. The calls must
 * come in that order, since preProcessOutcome leaves memory null.
 */
package com.taldania.forensic.drools;

import com.taldania.api.PolicyAction;
import com.taldania.forensic.PolicyDecision;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.forensic.ForensicFactSet;
import com.rsa.csd.api.policy.ActionCode;

import java.util.ArrayList;
import java.util.List;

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

public class PolicyDecisionDrools extends AbstractPolicyDecisionDrools 
                                  implements PolicyDecision, WorkingMemoryEventListener {
    
    /**
     * Application data names under which executeRules publishes the logger and the outcome list
     * for the rules to use.
     */
    public static String LOGGER = "logger";
    public static String OUTCOME = "outcome";
    public static String CREDENTIAL_MISSING = "CREDENTIAL_MISSING";
    
    private WorkingMemory memory ;
    private FactHandle factSetHandle = null;
    private boolean debugFacts = false;
    
    public PolicyDecisionDrools(WorkingMemory memory, WorkingMemoryEventListener listener, boolean debugFacts) {
        this.memory = memory;
        this.debugFacts = debugFacts;
        this.memory.addEventListener(this);
        if(listener != null){
            this.memory.addEventListener(listener);
        }
        outcome = new ArrayList(5);
        // The result starts as an ERROR action with ActionCode.NONE and ERROR_SCORE, so it reports
        // an error unless something changes it later.
        result.setActionCode(ActionCode.NONE);
        result.setAction(PolicyAction.ERROR);
        result.setRiskScore(ERROR_SCORE);   
    }
    
    public void executeRules() {
        if (logger.isDebugEnabled()) {
            logger.debug(listRules());
        }
        
        // Guards against running before establishFacts or after preProcessOutcome has dropped the
        // memory.
        if (factContainer == null || memory == null) {
            logger.error("Policy Decision Engine error: invalid state for required objects");
            return;
        }
            
        try {
            setApplicationData(OUTCOME, outcome);
            setApplicationData(LOGGER, logger);            
            memory.fireAllRules();
        } catch (FactException e) {
            logger.error("Policy Decision Engine Fact error: ", e);
        } catch (Exception e) {
            logger.error("Policy Decision Engine Runtime error: ", e);
        }        
    }
    
    @Override
    public void establishFacts(Fact fact_map) {  
        if(fact_map == null){
            logger.error("Policy Decision Engine error: Null input");
        }

        try {
            factContainer = fact_map;

            // load Configuration
            loadConfigValues();
             
            // Reached only when loadConfigValues succeeds; if it throws a PassMarkException
            // nothing is asserted, factSetHandle stays null and preProcessOutcome later returns
            // false.
            factSetHandle = memory.assertObject(fact_map);
        } catch (FactException e) {
            logger.error("Policy Decision Engine error: ", e);
        } catch (PassMarkException pe) {
            logger.error("Policy Decision Configuration error: ", pe);
        }
    }
    
    protected boolean preProcessOutcome() {  
        // Returns false only for this missing-state case. Past it the result is true even if the
        // retraction throws, and the finally block drops the memory on each such path, so this
        // decision cannot be run again.
        if (factContainer == null || memory == null || factSetHandle == null) {
            logger.error("Policy Decision Engine error: invalid state for required objects");
            memory = null;
            return false;
        }
        
        try {      
            // Now Cleanup
            if (memory.containsObject(factSetHandle)) {
                memory.retractObject(factSetHandle);
            }
        } catch (FactException e) {
            logger.error("Policy Decision Engine error: ", e);
            return true;
        } catch (Exception e) {
            logger.error("Policy Decision Engine error: ", e);
            return true;
        }  finally {
            memory = null;
        }
        return true;
    }
    
    protected void postProcessOutcome() {
        // Both debug logging and the debugFacts flag passed in by the factory must be on.
        if (logger.isDebugEnabled() && debugFacts) {
            logger.debug("Final Facts: "  + factContainer);
        }
    } 
    
    public Object getApplicationData(String name) {
        return memory.getApplicationData(name);
    }

    private void setApplicationData(String name, Object value) {
        memory.setApplicationData(name, value);
    }
    
    public void objectAsserted(ObjectAssertedEvent evt) {
    }
    
    public void objectModified(ObjectModifiedEvent evt) {
        if (evt.getObject() instanceof com.rsa.csd.api.facts.Fact) {
            if (logger.isDebugEnabled()) {
                logger.debug("Fact objectModified " + evt);
            }
        }
    }
    
    public void objectRetracted(ObjectRetractedEvent evt) {
        if (evt.getOldObject() instanceof ForensicFactSet) {
            if (logger.isDebugEnabled()) {
                logger.debug("ForensicFactSet objectRetracted " + evt);
            }
        }
    }    

    public void conditionTested(ConditionTestedEvent evt) {
    }
    
    public void activationCreated(ActivationCreatedEvent evt) {
    }
    
    public void activationCancelled(ActivationCancelledEvent evt) {
    }
    
    public void activationFired(ActivationFiredEvent evt) {
        if(logger.isDebugEnabled()){
            logger.debug("Rule Fired: " + evt.getRule().getName());
        }
        // Names are appended in firing order, so a rule that fires twice appears twice.
        firedRules.add(evt.getRule().getName());
    }
    
    /**
     * Concatenates all rule sets with no separator: two sets give "RuleSet: a; Rules:  x yRuleSet:
     * b; Rules:  z", and the doubled space comes from the label's trailing space plus the space
     * before each rule name.
     */
    public String listRules(){
        StringBuilder sb = new StringBuilder();
        RuleBase ruleBase = memory.getRuleBase();
        if (ruleBase != null) {
            List ruleSets = ruleBase.getRuleSets();
            if(ruleSets != null) {
                for(Object ruleSet : ruleSets) {
                    RuleSet temp = (RuleSet)ruleSet;
                    if(temp != null) {
                        sb.append("RuleSet: " + temp.getName()+"; Rules: ");
                        Rule rules[] = temp.getRules();
                        for(Rule rule : rules) {
                            sb.append(" ").append(rule.getName());
                        }
                    }
                }
            }
        }
        return sb.toString();
    }
}
