/*
 * Contract for a rule-based policy decision. Facts enter through the two establishFacts overloads
 * and setPendingEvent, executeRules runs the rules, and getOutcome and assignScore expose the
 * result.
 */
package com.taldania.forensic;

import com.taldania.api.PolicyResult;
import com.taldania.forensic.logging.ForensicLogData;
import com.rsa.csd.api.events.Event;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.forensic.ForensicFactSet;

public interface PolicyDecision {
	public void establishFacts(ForensicFactSet facts, ForensicLogData logData);

	public void establishFacts(Fact fact);

	public void executeRules();

	public Object getOutcome();

	public PolicyResult getOutcome(boolean allowReasons);

	public void setPendingEvent(Event event);
	
	public int assignScore();
	
}
