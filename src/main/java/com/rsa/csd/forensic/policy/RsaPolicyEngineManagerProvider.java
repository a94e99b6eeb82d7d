/*
 * Runs the policy engine through the Spring-managed online manager. The constructor looks up the
 * bean named policyEngineManager. Each runPolicyEngine call builds a fresh decision object around
 * that manager and initialises it for the user. It then executes the decision on the event fact
 * between the timer's start and stop, and turns the run result into a PolicyResult.
 */
package com.rsa.csd.forensic.policy;

import com.taldania.api.PolicyResult;
import com.taldania.forensic.drools.RsaPolicyEngineManagerDecision;
import com.taldania.utils.Stopwatch;
import com.rsa.common.pe.PolicyEngineOnlineManager;
import com.rsa.common.pe.datatypes.PolicyRunResult;
import com.rsa.csd.api.RsaException;
import com.rsa.csd.api.RsaUser;
import com.rsa.csd.api.facts.Fact;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class RsaPolicyEngineManagerProvider implements PolicyEngineManagerProvider {
	@Autowired
	private PolicyEngineOnlineManager manager;
	
	public RsaPolicyEngineManagerProvider(ApplicationContext applicationContext) {
		manager = (PolicyEngineOnlineManager) applicationContext.getBean("policyEngineManager");
	}
	
	@Override
	public PolicyEngineOnlineManager getManager() { return manager; }

	@Override
	public PolicyResult runPolicyEngine(Fact eventFact, RsaUser rsaUser, final Stopwatch timer, String eventTypeString) throws RsaException
	{
		// A new decision per call means no per-user state carries over between events; only the
		// manager is shared.
		final RsaPolicyEngineManagerDecision policyDecision = new RsaPolicyEngineManagerDecision(manager);
		policyDecision.init(rsaUser);
				
		// Only execute is inside the timed span; init and the outcome conversion are not measured.
		timer.start();
	
		PolicyRunResult result = policyDecision.execute(eventFact);

		timer.stop();
		
		return policyDecision.getOutcome(result, eventFact);
	}
}
