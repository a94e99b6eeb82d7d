/*
 * Picks one PolicyEngineManagerProvider when Spring hands over the application context, then
 * publishes it through a static getter. Spring calls setApplicationContext after normal bean
 * properties are set, so the useOldPolicyEngine value from configuration is in place when the
 * choice is made.
 */
package com.rsa.csd.forensic.policy;

import com.taldania.forensic.policy.PassMarkPolicyEngineManagerProvider;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Wrapper utility class to extract or create the correct PolicyEngineManagerProvider.
 * @see PassMarkPolicyEngineManagerProvider
 * @see RsaPolicyEngineManagerProvider
 */
public class PolicyEngineManagerWrapper implements ApplicationContextAware {
	private boolean useOldPolicyEngine = false;
	/**
	 * Static and shared by every caller: it is null until setApplicationContext has run, and the
	 * most recent wrapper to receive a context decides which provider all callers get.
	 */
	private static PolicyEngineManagerProvider provider;
	
	public boolean isUseOldPolicyEngine() {
		return useOldPolicyEngine;
	}
	
	public void setUseOldPolicyEngine(boolean useOldPolicyEngine) {
		this.useOldPolicyEngine = useOldPolicyEngine;
	}

	public static PolicyEngineManagerProvider getProvider() {
		return provider;
	}
	
    /**
     * The flag's default is false, so the provider built on the application context is used unless
     * configuration sets the flag to true.
     */
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
    	if (useOldPolicyEngine) {	
    		provider = new PassMarkPolicyEngineManagerProvider();
    	}
    	else {
    		provider = new RsaPolicyEngineManagerProvider(applicationContext);
    	}
	}
}
