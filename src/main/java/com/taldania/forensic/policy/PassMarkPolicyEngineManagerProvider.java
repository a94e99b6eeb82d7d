/*
 * Runs the rule-based policy evaluation for one event and user and returns its outcome.
 */
package com.taldania.forensic.policy;

import com.taldania.api.PolicyResult;
import com.taldania.forensic.PolicyDecision;
import com.taldania.forensic.PolicyUtils;
import com.taldania.utils.Stopwatch;
import com.rsa.common.pe.PolicyEngineOnlineManager;
import com.rsa.csd.api.RsaException;
import com.rsa.csd.api.RsaUser;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.forensic.policy.PolicyEngineManagerProvider;

public class PassMarkPolicyEngineManagerProvider implements PolicyEngineManagerProvider {

	@Override
	public PolicyResult runPolicyEngine(Fact event, RsaUser user, Stopwatch pl, String eventType)
			throws RsaException {
		
		// The decision object is built from the event type and user. A null result means no
		// decision is set up for that type, and it is reported as an RsaException before the timer
		// starts. The timer covers only fact setup, scoring and rule execution.
		PolicyDecision pd = PolicyUtils.newPolicyDecision(eventType, user);
		if (pd == null)
			throw new RsaException("Couldn't create PolicyDecision object for eventType '" + 
					eventType + "'; Verify config files");
		pl.start();
		pd.establishFacts(event);
		pd.assignScore();
		pd.executeRules();
		pl.stop();
		return pd.getOutcome(true);
	}

	@Override
	public PolicyEngineOnlineManager getManager() {
		return null;
	}

}
