/*
 * Contract for running the policy engine on one event fact for a user, timing the run with a
 * caller-supplied stopwatch, and exposing the underlying online manager.
 */
package com.rsa.csd.forensic.policy;

import com.taldania.api.PolicyResult;
import com.taldania.utils.Stopwatch;
import com.rsa.common.pe.PolicyEngineOnlineManager;
import com.rsa.csd.api.RsaException;
import com.rsa.csd.api.RsaUser;
import com.rsa.csd.api.facts.Fact;

public interface PolicyEngineManagerProvider {
 
	public PolicyResult runPolicyEngine( Fact eventFact, RsaUser rsaUser, Stopwatch timer, String eventTypeString) throws RsaException;
	
	public PolicyEngineOnlineManager getManager();
}
