/*
 * Wraps CRiskEngine so that analyze, update, commit and notify each reload the online
 * configuration and publish it through CreConfigMgr before delegating to the superclass. Analyze,
 * update and notify also refresh cached offline data first. Commit does not refresh the caches.
 */
package com.rsa.csd.forensic;

import com.rsa.csd.api.Analyzer;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.REConfigService;
import com.rsa.csd.utils.config.AARiskEngineConfigHelper;
import com.rsa.risk.CRiskEngine;
import com.rsa.risk.config.operational.CreConfig;
import com.rsa.risk.config.operational.CreConfigMgr;

/**
 * This implements a risk engine analyzer that refreshes its configuration
 * before every call.
 * 
 */

public class RiskEngineAnalyzer extends CRiskEngine {

	@Override
	public Object analyze (Fact fact_map) {
		// Configuration is loaded before the caches are refreshed, and both happen before the
		// superclass call.
		updateConfiguration();
		refreshOfflineDataCaches(null);
		return super.analyze(fact_map);
	}

	@Override
	public Object update (Fact fact_map, Object risk_state) {
		updateConfiguration();
		refreshOfflineDataCaches(null);
		return super.update(fact_map, risk_state);
	}
	
	@Override
	public void commit (Fact fact_map, Object risk_state) {
		// Only the configuration is reloaded here; the offline caches are left as they are.
		updateConfiguration();
		super.commit(fact_map, risk_state);
	}

	@Override
	public Object notify (Analyzer.NotifyInfo notify_info) {
		updateConfiguration();
		refreshOfflineDataCaches(null);
		return super.notify(notify_info);
	}

	/**
	 * update configuration.
	 */
	private void updateConfiguration () {
		REConfigService reConfigService = (REConfigService) GenConfigServiceFactory.createSVCHandler(REConfigService.class);
		CreConfig config = AARiskEngineConfigHelper.getOnlineConfiguration(reConfigService);
		// The configuration is fetched and set again on every call, with nothing cached in this
		// class.
		CreConfigMgr.set(config);
	}
	
	/**
	 * refresh offline caches.
	 */
	private void refreshOfflineDataCaches (String customerId) {
		// Delegates to the inherited refresh method with the customer id passed in; every caller
		// here passes null.
		refreshCachedOfflineData(customerId);
	}
}
