/*
 * Holds the result of a policy evaluation: action and action code, fired rule names, risk score,
 * event and event type, required ACSP list, case-creation outcome, and client facts keyed by name.
 * Fired rule name, fired rules, action code and case-creation outcome each have a test counterpart
 * set independently of the live value. Apart from the fact map, every member only stores and
 * returns a field.
 */
package com.taldania.impl;

import com.taldania.api.PolicyAction;
import com.taldania.api.PolicyResult;
import com.rsa.csd.api.ClientFact;
import com.rsa.csd.api.events.Event;
import com.rsa.csd.api.policy.ActionCode;
import com.rsa.csd.mcf.RequiredAcspList;
import com.rsa.unified.entities.policymanager.enums.Action;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PolicyResultImpl implements PolicyResult {
	public PolicyResultImpl() {
	}

	public PolicyResultImpl( PolicyAction action ) {
		setAction( action );
	}

	/**
	 * Leaves action null, so toString needs an action set first.
	 */
	public PolicyResultImpl( ActionCode actionCode ) {
		setActionCode( actionCode );
	}


	public final PolicyAction getAction() {
		return action;
	}

	/**
	 * Facts are keyed by name, so adding a second fact with the same name replaces the first.
	 */
	public void addFact( ClientFact fact ) {
		factMap.put( fact.getName(), fact );
	}

	public ClientFact getFact( String name ) {
		return factMap.get( name );
	}


	public boolean hasFact( String name ) {
		return factMap.containsKey( name );
	}


	public Map<String, ClientFact> getAllFacts() {
		// HashMap.clone gives a shallow copy: adding or removing entries in it leaves this result
		// unchanged, but the ClientFact objects are shared.
		return (Map<String, ClientFact>)factMap.clone();
	}


	public void removeFact( String name ) {
		factMap.remove( name );
	}


	/**
	 * Facts appear in HashMap order, each followed by a comma; for example fact a with value 1 and
	 * fact b without one give "Action: X;  Facts:  a=1, b, ".
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer( 32 );
		buf.append( "Action: " );
		buf.append( action.toString() );

		if ( !factMap.isEmpty() ) {
			buf.append( ";  Facts:  " );
			Iterator<String> factNameIter = factMap.keySet().iterator();
			while ( factNameIter.hasNext() ) {
				String factName = factNameIter.next();
				ClientFact fact = factMap.get( factName );
				buf.append( factName );
				// A fact without a value prints only its name.
				if (fact.hasValue())  {
					buf.append( "=" );
					buf.append( fact.getValue().toString() );
				}
				buf.append( ", " );
			}
		}

		return buf.toString();
	}


	public final void setAction( PolicyAction action ) {
		this.action = action;
	}

	public Event getEvent() {
		return event;
	}

	/**
	 * @param event The event to set.
	 */
	public void setEvent( Event event ) {
		this.event = event;
	}


	public RequiredAcspList getRequiredAcspList() {
		return requiredAcspList;
	}

	/**
	 * @param requiredAcspList the requiredAcspList to set
	 */
	public void setRequiredAcspList( RequiredAcspList requiredAcspList ) {
		this.requiredAcspList = requiredAcspList;
	}

	/**
	 * @return the actionCode
	 */
	public ActionCode getActionCode() {
		return actionCode;
	}

	/**
	 * @return Outcome for Case Creation
	 */
	@Override
	public Action.ActionOutcome getActionOutcomeForCaseCreation() {
		return actionOutcome;
	}

	/**
	 * @param actionCode the actionCode to set
	 */
	public void setActionCode( ActionCode actionCode ) {
		this.actionCode = actionCode;
	}

	/**
	 * @param actionOutcome the outcome of the Action
	 */
	@Override
	public void setActionOutcomeForCaseCreation( Action.ActionOutcome actionOutcome ) {
		this.actionOutcome = actionOutcome;
	}


	@Override
	public void setTestActionOutcomeForCaseCreation( Action.ActionOutcome testActionOutcome ) {
		this.testActionOutcome = testActionOutcome;
	}

	@Override
	public Action.ActionOutcome getTestActionOutcomeForCaseCreation() {
		return testActionOutcome;
	}

	public String getFiredRuleName() {
		return firedRuleName;
	}

	@Override
	public String getTestFiredRuleName() {
		return testFiredRuleName;
	}

	/**
	 * @param firedRuleName the firedRuleName to set
	 */
	public void setFiredRuleName( String firedRuleName ) {
		this.firedRuleName = firedRuleName;
	}

	@Override
	public void setTestFiredRulename( String testRuleName ) {
		testFiredRuleName = testRuleName;
	}

	/**
	 * @return the riskScore
	 */
	public int getRiskScore() {
		return riskScore;
	}

	/**
	 * @param riskScore the riskScore to set
	 */
	public void setRiskScore( int riskScore ) {
		this.riskScore = riskScore;
	}


	/**
	 * @return the firedRules
	 */
	public String getFiredRules() {
		return firedRules;
	}

	/**
	 * @return the testFiredRules
	 */
	public String getTestFiredRules() {
		return testFiredRules;
	}

	/**
	 * @param rules the firedRules to set
	 */
	public void setFiredRules( String rules ) {
		firedRules = rules;
	}


	public void setTestFiredRules( String testrules ) {
		testFiredRules = testrules;
	}

	public ActionCode getTestActionCode() {
		return testActionCode;
	}

	@Override
	public void setTestActionCode( ActionCode test ) {
		testActionCode=test;
	}


	private Event event;
	private PolicyAction action;
	private ActionCode actionCode;
	private HashMap<String, ClientFact> factMap = new HashMap<String, ClientFact>();
	/**
	 * Starts as a new RequiredAcspList rather than null.
	 */
	private RequiredAcspList requiredAcspList = new RequiredAcspList();
	private String firedRuleName;
	/**
	 * Defaults to 0 until setRiskScore is called.
	 */
	private int riskScore;
	private String firedRules;
	private String testFiredRuleName;
	private String testFiredRules;
	private ActionCode testActionCode;
	private Action.ActionOutcome actionOutcome;
	private Action.ActionOutcome testActionOutcome;

	private String eventType;

	@Override
	public String getEventType() {
		return eventType;
	}

	@Override
	public void setEventType( String eventType ) {
		this.eventType = eventType;
	}
}
