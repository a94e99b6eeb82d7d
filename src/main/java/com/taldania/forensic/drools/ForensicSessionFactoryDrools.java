/*
 * Builds one Drools RuleBase from the configured rule set URIs and hands out ForensicSessionDrools
 * instances bound to fresh working memories of it. accept asks a ForensicEngineDrools for each
 * URI's RuleSet and combines all found sets into ruleBase. newSession creates a working memory,
 * copies the non-null properties into it as application data, instantiates the session class and
 * binds it with init(engine, memory). accept must have built ruleBase before the first newSession
 * call. Spring application events reach this factory through onApplicationEvent, which passes them
 * to a config space visitor.
 */
package com.taldania.forensic.drools;

import com.taldania.config.context.ConfigSpaceVisitable;
import com.taldania.config.context.ConfigSpaceVisitor;
import com.taldania.config.context.ConfigSpaceVisitorImpl;
import com.taldania.config.lookup.ConfigLookup;
import com.taldania.forensic.ForensicEngine;
import com.taldania.forensic.ForensicSession;
import com.taldania.forensic.ForensicSessionFactory;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.drools.RuleBase;
import org.drools.RuleBaseBuilder;
import org.drools.RuleIntegrationException;
import org.drools.RuleSetIntegrationException;
import org.drools.WorkingMemory;
import org.drools.rule.RuleSet;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class ForensicSessionFactoryDrools extends ForensicSessionFactory
                                          implements ApplicationListener, ConfigSpaceVisitable{

    protected static Logger logger = Logger.getLogger(ForensicSessionFactoryDrools.class);
    
    /**
     * URIs of the rule sets merged into the single rule base, resolved through the engine in
     * accept.
     */
    protected List ruleSetUris;
    
    // Add support for populating working memory with optional name/value
    // properties/objects.
    protected Map properties;
    
    protected RuleBase ruleBase;
	
    public ForensicSessionFactoryDrools(){
        // Makes the reflective instantiation in newSession produce ForensicSessionDrools by
        // default.
        super.setClass(ForensicSessionDrools.class);
    }
    
    public List getRuleSetUris(){
        return ruleSetUris;
    }
    
    public void setRuleSetUris(List ruleSetUris){
        this.ruleSetUris = ruleSetUris;
    }

    public void setProperties(Map properties) {
        this.properties = properties;
    }
    
    public void accept(ConfigLookup configLookup) {
        // Rule sets can only be looked up through ForensicEngineDrools, so any other engine leaves
        // ruleBase untouched.
        if ( ! (engine instanceof ForensicEngineDrools) ){
            logger.error("FactorySessionFactoryDrools was given a non-drools engine!");
            return;
        }       
        ForensicEngineDrools droolsEngine = (ForensicEngineDrools)engine;
        try{
            RuleBaseBuilder builder = new RuleBaseBuilder();
            Iterator it = ruleSetUris.iterator();
            RuleSet ruleSet;
            String ruleSetUri;
            while (it.hasNext()){
                ruleSetUri = it.next().toString();
                ruleSet = droolsEngine.getRuleSet(ruleSetUri);
                if(ruleSet != null){
                    builder.addRuleSet(ruleSet);
                }
                else{
                    logger.error("Unknown ruleset URI: " + ruleSetUri);
                }
            }
            
            // Assigned only after every URI was processed; if building throws an integration
            // exception, ruleBase keeps its previous value, which is null before the first
            // successful build.
            ruleBase = builder.build();
        }
        catch(RuleSetIntegrationException e){
            logger.error(e);
        }
        catch(RuleIntegrationException e){
            logger.error(e);
        } 
    }
    
    public ForensicSession newSession(){
        WorkingMemory memory = ruleBase.newWorkingMemory();
        // Each key is used in its String form and entries with a null value are skipped, so a
        // property map of {a=1, b=null} sets only "a".
        if (properties != null && properties.size() > 0) {
            final Iterator it = properties.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next().toString();
                Object value = properties.get(key);
                if (value != null)
                    memory.setApplicationData(key, value);
            }
        }
        return newSession(engine, memory);
    }

    protected ForensicSession newSession(ForensicEngine engine, WorkingMemory memory){
        
        ForensicSessionDrools forensic = null;
        try {
            // The session class needs a no-argument constructor and must be a
            // ForensicSessionDrools.
            forensic = (ForensicSessionDrools)sessionClass.newInstance();
        } catch (Exception e) {
            logger.error("ForensicSessionFactory caught exception instantiating class " +
                         sessionClass.getName() + ": " + e.getMessage(), e);
        } 
        forensic.init(engine, memory);
        return forensic;
    }

     public void onApplicationEvent(ApplicationEvent event) {
        ConfigSpaceVisitor visitor = new ConfigSpaceVisitorImpl();
        // A new visitor is made for each event, with this factory as the visited object.
        visitor.visit(this, event);
    }
}
