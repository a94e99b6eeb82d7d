package com.taldania.forensic.drools;

import com.taldania.config.PassMarkConfigException;
import com.taldania.config.lookup.ConfigLookup;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.drools.io.RuleSetReader;
import org.drools.rule.RuleSet;
import org.xml.sax.SAXException;

/**
 * Simple class to hold and provide access to the rule sets and their keys, as
 * well as to the repository location for the RuleSet.
 */
public class PolicyRuleManager {

	/** logger for the class. */
	protected static Logger logger = Logger.getLogger(PolicyRuleManager.class);

	protected Map ruleSetUris;
	protected HashMap ruleSets;
	protected boolean dirty = false; // set once the configs have been loaded.

	public void setRuleSets(Map ruleSetUris) {
		this.ruleSetUris = ruleSetUris;
	}

	/**
	 * @param ruleSetUri
	 *            - key for one of the rule sets.
	 * @return the rule set for the key, loading the configs first if needed
	 */
	public RuleSet getRuleSet(String ruleSetUri, ConfigLookup configLookup) {
		// The flag is true only after a load has finished, so the first call always loads, and an
		// empty result reloads on every later call.
		if (null == ruleSets || ruleSets.isEmpty() == true || dirty != true) {
			loadConfigs(configLookup);
		}
		// Returns null when the key is unknown or when its file failed to read or parse.
		return (RuleSet) ruleSets.get(ruleSetUri);
	}

	/**
	 * @param ruleSetUri
	 * @return the file name for the key, or "" if no rule sets are configured
	 */
	public String getRuleSetFileName(String ruleSetUri) {

		// An unset or empty map yields "", while an unknown key in a non-empty map yields null.
		if (null == this.ruleSetUris || ruleSetUris.isEmpty() == true) {
			return "";
		} else {
			Object obj = this.ruleSetUris.get(ruleSetUri);
			return (String) obj;
		}
	}

	/**
	 * Load ruleset by looking up files, and set dirty to true to indicate that
	 * the lookup was done.
	 */
	public void loadConfigs(ConfigLookup configLookup) {
		if (configLookup == null) {
			logger.error("failed to load the policy rules since configLookup is null");
			return;
		}
		// Replaces the whole cache, so a reload drops sets that loaded before but now fail.
		this.ruleSets = new HashMap();
		Reader reader;

		Map loadedUris = new HashMap();

		// A null ruleSetUris throws NullPointerException here; setRuleSets must be called first.
		for (Iterator it = this.ruleSetUris.keySet().iterator(); it.hasNext();) {
			String key = it.next().toString();

			String uri = (String) ruleSetUris.get(key).toString();
			// if it is loaded then just load the REF in the map
			if (loadedUris.containsKey(uri)) {
				this.ruleSets.put(key, loadedUris.get(uri));
				continue;
			}
			reader = null;
			try {
				reader = configLookup.lookupReader(uri, null);
			} catch (PassMarkConfigException e) {
				logger.error(
						"Error reading rules file :" + uri, e);
			}
			// A failed lookup skips this key without stopping the others; getRuleSet then returns
			// null for it.
			if (null == reader) {
				continue;
			}
			RuleSetReader setReader = new RuleSetReader();

			RuleSet ruleSet = null;
			try {
				ruleSet = setReader.read(reader);
			} catch (SAXException se) {
				logger.error(
						"Error parsing rules file :" + uri, se);
			} catch (IOException ioe) {
				logger.error(
						"Error io/parsing rules file :" + uri, ioe);
			}
			if (null == ruleSet) {
				continue;
			}
			this.ruleSets.put(key, ruleSet);
			loadedUris.put(uri, ruleSet);
		}
		// Set even if every file failed, so getRuleSet still reloads while the cache is empty.
		dirty = true;
	}
}
