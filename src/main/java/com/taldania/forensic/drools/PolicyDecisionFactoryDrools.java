/*
 * Builds a separate Drools RuleBase for each configured rule set URI and creates
 * PolicyDecisionDrools instances on fresh working memories of them. accept looks each URI up
 * through the PolicyEngineDrools and stores the built rule base in ruleBases, keyed by that URI.
 * create prefixes the policy type with uriPrefix to find the rule base, copies the non-null
 * properties into a new working memory as application data, optionally instantiates a listener
 * class, and wraps it all in a new decision. setEngine has to be called before accept, and accept
 * before create.
 */
package com.taldania.forensic.drools;

import com.taldania.config.lookup.ConfigLookup;
import com.taldania.forensic.PolicyDecision;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.drools.RuleBase;
import org.drools.RuleBaseBuilder;
import org.drools.RuleIntegrationException;
import org.drools.RuleSetIntegrationException;
import org.drools.WorkingMemory;
import org.drools.event.WorkingMemoryEventListener;
import org.drools.rule.RuleSet;

public class PolicyDecisionFactoryDrools extends AbstractPolicyDecisionFactory {

    private List<String> ruleSetUris;

    private String listenerClassName = null;
    
    private boolean debugFacts = false;
    
    // Add support for populating working memory with optional name/value
    // properties/objects.
    private Map properties;
    
    private PolicyEngineDrools engine;
    
    /**
     * For type "login", create looks up the key "rule:passmark/login", so only configured URIs
     * that carry this prefix can be reached.
     */
    private static String uriPrefix = "rule:passmark/";
    
    public void setProperties(Map properties) {
        this.properties = properties;
    }

    /**
     * Never cleared: entries from earlier accept calls stay until a later call builds the same URI
     * again.
     */
    private Map ruleBases = new HashMap();

    public void accept(ConfigLookup configLookup) {
        if (engine == null) {
            logger.error("A null PolicyFactoryDrools is being used!");
            return;
        }

        // Use the engine to get the rulesets and build one rulebase per URI.
        try{
            // A null URI list gives only a debug note and leaves the existing rule bases as they
            // are.
            if(ruleSetUris != null){
                RuleSet ruleSet;
                for (String ruleSetUri : ruleSetUris) {
                    ruleSet = engine.getRuleSet(ruleSetUri,configLookup);
                    if (ruleSet != null) {
                        // A new builder for each URI keeps every rule base to exactly one rule
                        // set.
                        RuleBaseBuilder builder = new RuleBaseBuilder();
                        builder.addRuleSet(ruleSet);
                        RuleBase ruleBase = builder.build();
                        ruleBases.put(ruleSetUri, ruleBase);
                        if (logger.isDebugEnabled()){
                            logger.debug("Adding ruleset URI: " + ruleSetUri);
                        }
                    }
                    else{
                        logger.error("Unknown ruleset URI: " + ruleSetUri);
                    }
                }
            } else{
                if (logger.isDebugEnabled()){
                    logger.debug("no rule changes for this configSpace: " + configLookup);
                }
            }
        }catch (RuleSetIntegrationException e) {
            logger.error(e,e);
        } catch (RuleIntegrationException e) {
            logger.error(e,e);
        }
    }

    public PolicyDecision create(String type) {
        
    	if(ruleBases == null || ruleBases.isEmpty()){
    	
    		logger.error("Unable to find ruleBase for " + uriPrefix+type + " ruleBases is empty");
    		return null;
    	}
    	WorkingMemoryEventListener listener= null;
        RuleBase ruleBase = (RuleBase)ruleBases.get(uriPrefix+type);
        if(ruleBase != null){
            WorkingMemory memory = ruleBase.newWorkingMemory();
            if(properties != null && properties.size() > 0) {
                final Iterator it = properties.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next().toString();
                    Object value = properties.get(key);
                    if (value != null)
                        memory.setApplicationData(key, value);
                }
            }
            // The listener is created anew for every decision; the class needs a public
            // no-argument constructor and must implement WorkingMemoryEventListener, and on any
            // failure the error is logged at debug level and the decision is built without it.
            if(listenerClassName != null){
                try {
                    listener = (WorkingMemoryEventListener)Class.forName(listenerClassName).newInstance();
                } catch (Exception e) {
                    logger.debug("Invalid listener specified", e);
                } 
            }
            return new PolicyDecisionDrools(memory,listener,debugFacts);
        }else{
            logger.error("Unable to find ruleBase for " + uriPrefix+type);
            return null;
        }
    }
    public void setEngine(PolicyEngineDrools engine){
        this.engine = engine;
    }
    
    /**
     * @return Returns the listenerClassName.
     */
    public String getListenerClassName() {
        return listenerClassName;
    }
    /**
     * @param listenerClassName The listenerClassName to set.
     */
    public void setListenerClassName(String listenerClassName) {
        this.listenerClassName = listenerClassName;
    }
    /**
     * @param debugFacts The debugFacts to set.
     */
    public void setDebugFacts(boolean debugFacts) {
        this.debugFacts = debugFacts;
    }
    /**
     * @return Returns the debugFacts.
     */
    public boolean isDebugFacts() {
        return debugFacts;
    }
    public List<String> getRuleSetUris() {
        return ruleSetUris;
    }

    public void setRuleSetUris(List<String> ruleSetUris) {
        this.ruleSetUris = ruleSetUris;
    }
}
