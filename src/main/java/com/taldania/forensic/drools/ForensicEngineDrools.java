/*
 * Loads Drools rule sets named in a map of keys to resource URIs and keeps the parsed sets by key.
 * On each Spring application event, a ConfigSpaceVisitorImpl is given this engine; accept then
 * reads each URI through the ConfigLookup, parses it with RuleSetReader and stores the result. An
 * entry that cannot be read or parsed is logged and skipped, so the other entries still load.
 */
package com.taldania.forensic.drools;

import com.taldania.config.PassMarkConfigException;
import com.taldania.config.context.ConfigSpaceVisitable;
import com.taldania.config.context.ConfigSpaceVisitor;
import com.taldania.config.context.ConfigSpaceVisitorImpl;
import com.taldania.config.lookup.ConfigLookup;
import com.taldania.forensic.ForensicEngine;
import com.taldania.utils.Utils;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.drools.io.RuleSetReader;
import org.drools.rule.RuleSet;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.xml.sax.SAXException;

public class ForensicEngineDrools extends ForensicEngine implements ApplicationListener, ConfigSpaceVisitable 
{	
	protected Map ruleSetUris;
	protected HashMap ruleSets = new HashMap();
		
	/**
	 * Must be called before accept, which reads this map without a null check.
	 */
	public void setRuleSets(Map ruleSetUris)
	{
		this.ruleSetUris = ruleSetUris;
	}
	
	/**
	 * The parsed sets are stored under the map keys, so the argument must be a key from
	 * setRuleSets, not a URI; an unknown key returns null.
	 */
	public RuleSet getRuleSet(String ruleSetUri)
	{
		return (RuleSet)ruleSets.get(ruleSetUri);
	}

	public void accept(ConfigLookup configLookup) 
	{
		if(configLookup == null)
		{
			logger.error("failed to load the forensic engine since configLookup is null");
			return;
		}
				
		Set keySet = ruleSetUris.keySet();
		if(keySet == null)
		{
			logger.error("failed to load the forensic engine since keySet is null");
			return;
		}

		// Each key is resolved to its URI; null or blank keys and null URIs are logged and
		// skipped.
		for(Iterator it = keySet.iterator(); it != null && it.hasNext(); )
		{
			Object keyObject = it.next();
			if(keyObject == null)
			{
				logger.error("failed to load the forensic engine since keyObject is null");
				continue;
			}
					
			String key = keyObject.toString();
			if(Utils.isNull(key))
			{
				logger.error("failed to load the forensic engine since key is null");
				continue;
			}
			
			Object uriObject = ruleSetUris.get(key);
			if(uriObject == null)
			{
				logger.error("failed to load the forensic engine since uriObject is null");
				continue;
			}
				
			String uri = uriObject.toString();
			Reader reader = null;
			try 
			{
				// A config exception or a null reader skips only this entry.
				reader = configLookup.lookupReader(uri, null);
			} 
			catch (PassMarkConfigException e) 
			{
				logger.error("Error reading rules file :" + uri, e);
				continue;
			}				
			if(reader == null)
			{
				logger.warn("failed to get a reader for " + uri);
				continue;
			}
			
			RuleSetReader setReader = new RuleSetReader();			
			RuleSet ruleSet = null;

			try 
			{
				// SAX and I/O parse errors are logged per file, and the loop moves on to the next
				// key.
				ruleSet = setReader.read(reader);
			} 
			catch(SAXException se)
			{
			   logger.error("Error parsing rules file :" + uri, se);
			   continue;
			}
			catch(IOException ioe)
			{
			   logger.error("Error io/parsing rules file :" + uri, ioe);
			   continue;
			}
			
			if(ruleSet == null)
			{
				logger.warn("failed to get a ruleSet for " + uri);
				continue;
			}
				
			// Stored under the key; ruleSets is never cleared, so a reload replaces same-key
			// entries and keeps sets whose reload failed.
			ruleSets.put(key, ruleSet);
		}
	}
	
	/**
	 * Each application event triggers a visit, and through it a reload of the rule sets.
	 */
	public void onApplicationEvent(ApplicationEvent event) 
    {
		ConfigSpaceVisitor visitor = new ConfigSpaceVisitorImpl();
		visitor.visit(this, event);
    }
}
