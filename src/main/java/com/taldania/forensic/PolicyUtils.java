/*
 * Builds PolicyDecision objects by type name. Both newPolicyDecision overloads resolve a
 * PolicyDecisionFactory and ask it to create the decision for the type. The factory comes first
 * from the user's ConfigLookup via the PassMarkSystem, or, when that lookup cannot be obtained,
 * from the local application context bean. A null type or event, a configuration error or a
 * missing factory yields null.
 */
package com.taldania.forensic;

import com.taldania.config.lookup.ConfigLookup;
import com.taldania.config.lookup.ConfigLookupManager;
import com.taldania.forensic.drools.PolicyDecisionFactory;
import com.taldania.utils.AppContext;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkSystem;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.PassMarkUser;
import com.rsa.csd.api.events.Event;

import org.apache.log4j.Logger;

public class PolicyUtils {

	private static Logger logger = Logger.getLogger(PolicyUtils.class);

	/**
	 * The same key names the factory in both the ConfigLookup and the local context.
	 */
	private static final String POLICY_FACTORY = "policyFactory";

	public PolicyUtils() {
	}

	public static PolicyDecision newPolicyDecision(String type, PassMarkUser pmUser) {
		if (type == null)
			return null;

		PolicyDecisionFactory factory;
		try {
			factory = loadConfigValues(pmUser);
		} catch (PassMarkException e) {
			logger.error("ConfigSpace error", e);
			return null;
		}

		if (factory != null)
			return factory.create(type);
		else
			return null;
	}

	/**
	 * The type name passed on is the event type's toString form.
	 */
	public static PolicyDecision newPolicyDecision(Event event, PassMarkUser pmUser) {
		if (event == null)
			return null;
		Event.EventType eventType = event.getEventType();
		String type = eventType.toString();
		return newPolicyDecision(type, pmUser);
	}

	private static PolicyDecisionFactory loadConfigValues(PassMarkUser pmUser) throws PassMarkException {
		// Lookup config from ConfigSpace
		ConfigLookup configLookup = null;
		// Any missing link, whether a null user, system, manager or lookup, leads to the local
		// configuration.
		if (pmUser != null) { // pmUser might be null, then the local config is used
			PassMarkSystem pmSystem = PassMarkSystemFactory.getInstance();
			if (pmSystem != null) {
				ConfigLookupManager cfgMgr = pmSystem.getConfigLookupManager();
				if (cfgMgr != null) {
					configLookup = cfgMgr.getConfigLookup(pmUser);
				}
			}
		}
		if (configLookup == null) {
			logger.warn("configLookup for PolicyUtils is null, trying local config");
			return loadLocalConfigValues();
		}

		// A lookup that returns null does not fall back to local config, and newPolicyDecision
		// then returns null.
		PolicyDecisionFactory factory = (PolicyDecisionFactory) configLookup.lookupObject(POLICY_FACTORY, null);

		return factory;
	}

	private static PolicyDecisionFactory loadLocalConfigValues() throws PassMarkException {
		// A missing local bean throws, and newPolicyDecision logs that and returns null.
		PolicyDecisionFactory factory = (PolicyDecisionFactory) AppContext.getOptionalBean(POLICY_FACTORY);
		if (factory != null) {
			logger.info("local config available, executing policy engine");
			return factory;
		} else {
			throw new PassMarkException("Unable to load local configuration");
		}

	}

}
