/*
 * PolicyResult with fixed answers: the action code is always CHALLENGE and both fired-rule getters
 * return "Nothing". Only the case-creation action outcome is really stored and read back. The
 * other setters discard their input, and the other getters return null, 0 or false.
 */
package com.taldania.forensic.stub;

import com.taldania.api.PolicyAction;
import com.taldania.api.PolicyResult;
import com.rsa.csd.api.ClientFact;
import com.rsa.csd.api.events.Event;
import com.rsa.csd.api.policy.ActionCode;
import com.rsa.csd.mcf.RequiredAcspList;
import com.rsa.unified.entities.policymanager.enums.Action;

import java.util.HashMap;
import java.util.Map;

public class PolicyResultStub implements PolicyResult {
	/**
	 * No setter changes this, so every caller sees a challenge.
	 */
	private ActionCode actionCode = ActionCode.CHALLENGE;
	private HashMap allFacts = new HashMap();
	/**
	 * Returned by both getFiredRuleName and getFiredRules.
	 */
	private String firedRulName = "Nothing";
	private RequiredAcspList requiredAcspList;
	private Action.ActionOutcome actionOutcome;
	Event event;

	@Override
	public PolicyAction getAction() {
		return null;
	}

	@Override
	public ActionCode getActionCode() {
		return actionCode;
	}

	@Override
	public Map getAllFacts() {
		return null;
	}

	@Override
	public Event getEvent() {
		return null;
	}

	@Override
	public ClientFact getFact(String path) {
		return null;
	}

	@Override
	public String getFiredRuleName() {
		return firedRulName;
	}

	@Override
	public RequiredAcspList getRequiredAcspList() {
		return null;
	}

	@Override
	public boolean hasFact(String path) {
		return false;
	}

	@Override
	public void setEvent(Event event) {
		
	}

	/**
	 * Always 0. setRiskScore below discards its argument, so a score set on this object is never
	 * seen.
	 */
	@Override
	public int getRiskScore() {
		return 0;
	}

	public void setRiskScore(int riskScore) {		
	}

	@Override
	public String getFiredRules() {
		return this.firedRulName;
	}

	/**
	 * The argument is dropped, so getFiredRules keeps returning "Nothing".
	 */
	@Override
	public void setFiredRules(String firedRules) {		
	}
	
	@Override
	public Action.ActionOutcome getActionOutcomeForCaseCreation() {
		return this.actionOutcome;
	}

	/**
	 * This is the one real setter. The outcome is kept and returned by
	 * getActionOutcomeForCaseCreation, and until it is set that getter returns null.
	 */
	@Override
	public void setActionOutcomeForCaseCreation(Action.ActionOutcome actionOutcome) {
		this.actionOutcome = actionOutcome;
	}

	@Override
	public void setTestActionOutcomeForCaseCreation(Action.ActionOutcome sActionOutcome) {
	}

	@Override
	public Action.ActionOutcome getTestActionOutcomeForCaseCreation() {
		return null;
	}

	@Override
	public String getTestFiredRuleName() {
		return null;
	}

	@Override
	public void setTestFiredRulename(String testRuleName) {
		
	}

	@Override
	public String getTestFiredRules() {
		return null;
	}

	@Override
	public void setTestFiredRules(String testFiredRules) {
		
	}

	@Override
	public ActionCode getTestActionCode() {
		return null;
	}

	@Override
	public void setTestActionCode(ActionCode testActionCode) {
		
	}

	@Override
	public String getEventType() {
		return null;
	}

	@Override
	public void setEventType(String eventType) {
		
	}

}
