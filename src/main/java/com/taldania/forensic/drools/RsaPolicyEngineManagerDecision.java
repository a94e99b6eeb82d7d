/*
 * Runs a policy engine over one event's facts for the user's organization and turns what fired
 * into the inherited policy result. Callers call init first, which records the user and org name
 * and seeds the result with an error action and score. execute then wraps the facts, builds a
 * request context and runs the policy for the org alone or for the org and its parents. getOutcome
 * reads the run result: the highest-salience fired production rule sets the action, and the first
 * fired test rule sets the test fields. Between calls, state lives in orgString and the inherited
 * result, firedRules and factContainer fields.
 */
package com.taldania.forensic.drools;

import com.taldania.api.PolicyAction;
import com.taldania.api.PolicyResult;
import com.taldania.dao.api.DAOFactory;
import com.taldania.impl.ClientFactImpl;
import com.taldania.impl.PolicyResultImpl;
import com.rsa.aabo.policymanager.dto.ContextDTO;
import com.rsa.aabo.policymanager.dto.CreateCaseForActionDTO;
import com.rsa.aabo.policymanager.dto.RuleDetailedDTO;
import com.rsa.common.pe.PolicyEngineOnlineManager;
import com.rsa.common.pe.datatypes.FactContainerWrapper;
import com.rsa.common.pe.datatypes.FactWrapper;
import com.rsa.common.pe.datatypes.PolicyRunResult;
import com.rsa.common.pe.datatypes.RequestContext;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.RsaException;
import com.rsa.csd.api.RsaUser;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.facts.NotFoundException;
import com.rsa.csd.api.facts.PathException;
import com.rsa.csd.api.facts.PrimitiveFact;
import com.rsa.csd.api.policy.ActionCode;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.ApplicationConfigService;
import com.rsa.csd.dao.api.OrgDAO;
import com.rsa.csd.facts.FactContainer;
import com.rsa.csd.mcf.McfException;
import com.rsa.unified.entities.policymanager.enums.Action;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Runs the policy engine for a user's event facts and builds the policy
 * result from the fired production and test rules.
 */
public class RsaPolicyEngineManagerDecision extends AbstractPolicyDecision {

	/**
	 * Prefix passed to getScoreBand, so the band fact reads like SCORE_BAND_0 through SCORE_BAND_4
	 * or SCORE_BAND_ERROR.
	 */
	private final static String SCORE_BAND = "SCORE_BAND";

	private static Logger logger = Logger
			.getLogger(RsaPolicyEngineManagerDecision.class);
	
	private PolicyEngineOnlineManager policyEngineManager = null;
	
	/**
	 * Set by init and null when the user key has no org name; execute uses it for both the context
	 * and the hierarchy lookup.
	 */
	private String orgString ;

	/**
	 * Supplies the inherit-parent-rules flag that picks the execute branch, and the two masking
	 * flags copied into each request context.
	 */
	private ApplicationConfigService configService;

	public RsaPolicyEngineManagerDecision(
			PolicyEngineOnlineManager policyEngineManager) {
		this.policyEngineManager = policyEngineManager;
		this.configService = (ApplicationConfigService) GenConfigServiceFactory
				.createSVCHandler(ApplicationConfigService.class);
	}


	/**
	 * Must run before execute and getOutcome, since it sets orgString and the result defaults
	 * those methods rely on.
	 */
	public void init(RsaUser rsaUser) {
		pmUser = rsaUser;
		userCredMgr = pmUser.getUserCredentialManager();

		OrgName orgName = rsaUser.getUserKey().getOrgName();
		orgString = null;
		if (orgName != null) {
			orgString = orgName.toString();
		}
		// Error defaults stand until getOutcome overwrites the action; if getOutcome returns early
		// on a null event they are left as set here.
		result.setActionCode(ActionCode.NONE);
		result.setAction(PolicyAction.ERROR);
		result.setRiskScore(ERROR_SCORE);
		
	}

	/**
	 * The event fact is stored as the inherited factContainer and cast to FactContainer, so it
	 * must be one or a ClassCastException is thrown.
	 */
	public PolicyRunResult execute(Fact eventFact) throws RsaException{
		this.factContainer = eventFact;
		ContextDTO context = new ContextDTO(orgString);
		OrgDAO dao = (OrgDAO)DAOFactory.getDAO("Orgs");
		List orgHeirarchy = null;
		// On PassMarkException only the stack trace is printed and orgHeirarchy stays null; the
		// list is used only on the inherit-parent-rules branch.
		try {
			orgHeirarchy = dao.getOrgAndParentHeirarchy(new OrgName(this.orgString));
		} catch (PassMarkException e) {
			e.printStackTrace();
		}
		FactWrapper factWrapper = new FactContainerWrapper((FactContainer)eventFact);
		RequestContext requestContext = createRequestContext(factWrapper);
		// With the flag set, the org and its parents' list is passed so their rules apply as well;
		// otherwise only the org's own context is used.
		if(configService.getInheritParentRules())
			return policyEngineManager.executePolicy(orgHeirarchy, factWrapper, requestContext);
		else 
			return policyEngineManager.executePolicy(context, factWrapper, requestContext);
	}


	/**
	 * The client type is upper-cased while a null stays null, so "login" becomes "LOGIN"; the org
	 * comes from the engine.orgId fact, not from orgString.
	 */
	private RequestContext createRequestContext(
			FactWrapper factWrapper) {
		String eventType = (String)factWrapper.getValue("engine.eventType");
		String temp = (String) factWrapper.getValue("transaction.current.event.current.client.type");
		String clientDefinedEventType = temp == null? temp : temp.toUpperCase();
		boolean idMasking = configService.getIdMasking();
		boolean listIdMasking = configService.getListIdMasking();
		String orgName = (String) factWrapper.getValue("engine.orgId");
	 
		return new RequestContext(eventType, clientDefinedEventType, idMasking, listIdMasking, orgName);
	}


	/**
	 * From the base class, factContainer, pmUser and result (PolicyResult)
	 * should be set on. Setting the values of the application facts here since
	 * it is used for each rule or policy node.
	 * 
	 * @param policyRunResult
	 * @param eventFact
	 * @return the policy result, or null if eventFact is null
	 * @throws McfException
	 */
	public PolicyResult getOutcome(PolicyRunResult policyRunResult,
			Fact eventFact) throws McfException {

		// Stays ERROR unless a production rule fired; it is written into the result only at the
		// end, after assignScore.
		PolicyAction action = PolicyAction.ERROR;
		if (eventFact == null) {
			logger.error("Policy Decision Engine error: invalid state for required objects");

			return null;
		}

		
		// Calculating the outcome including if any test rules fired
        //Lets first handle the production rule actions
		List<RuleDetailedDTO> firedProductionRules = policyRunResult.getFiredProductionRules();		
		// Only the max-salience rule decides the action code, action, credentials, client facts
		// and case-creation outcome, but every fired production rule name is recorded.
		if (firedProductionRules != null && firedProductionRules.size() > 0) {
			RuleDetailedDTO firedProductionRule = policyRunResult.getFiredProductionRuleWithMaxSalience();			
 			String ruleName = firedProductionRule.getName();
 			String actionString = firedProductionRule.getOutcomeAction().toString();

			result.setActionCode(ActionCode.fromString(actionString));
			
			action = getPolicyAction(actionString);

			// Assumes the engine.eventType fact is present whenever a production rule fired.
			String eventType = (String) eventFact.getFact("engine.eventType")
					.getValue();
			result.setEventType(eventType);
			addPolicyCredentials(firedProductionRule);
			addClientFacts(result, firedProductionRule, eventFact);
			result.setFiredRuleName(ruleName);			
			result.setFiredRules(policyRunResult.getFiredProductionRuleNames());
			setFiredRules(result, firedProductionRules);
			setActionOutcomeForCaseCreation(result, firedProductionRule);
			
		} else {
			// set NO_RULE_FIRED if no rule was found.
			result.setFiredRuleName(NO_RULE_FIRED);
		}
		
        // Lets handle the Test Rules next.
		List<RuleDetailedDTO> firedTestRules = policyRunResult.getFiredTestRules();
		// Only the first fired test rule supplies the test rule name and action code; all test
		// rule names are joined into one string through the inherited getRuleNamesAsString.
		if (firedTestRules != null && firedTestRules.size() > 0) {						
			
            //Record the ruleName and ActionCode for the first rule in the list
			RuleDetailedDTO firedTestRule = firedTestRules.get(0);
			String testRuleName = firedTestRule.getName();
			result.setTestFiredRulename(testRuleName);			
			
			List<String> testRulesNames = new ArrayList<String>();
			for(RuleDetailedDTO ruleDetailedDTO: firedTestRules){
				testRulesNames.add(ruleDetailedDTO.getName());
			}
			
			String actionString = firedTestRule.getActions().getOutcomeAction().toString();
			result.setTestActionCode(ActionCode.fromString(actionString));
			
			String testRulesListStr = getRuleNamesAsString(testRulesNames);			
			result.setTestFiredRules(testRulesListStr);	
			setTestActionOutcomeForCaseCreation(result, firedTestRules);			
		}

		// set the score for this evaluation
		assignScore();

		result.setAction(action);

		return this.result;
	}


	


	/**
	 * Merges the case-creation outcomes of the first fired test rule that has any: outcomes X, X
	 * give X; X, Y give ANY, and ANY then stays. With no such rule, null is stored.
	 */
	private void setTestActionOutcomeForCaseCreation(PolicyResultImpl result,
			List<RuleDetailedDTO> firedTestRules) {
		Action.ActionOutcome outcome = null;
		RuleDetailedDTO firstTestRuleWithCaseCreation = null;
		for(RuleDetailedDTO testRuleFired: firedTestRules){
			if(testRuleFired.getCaseCreations() != null && testRuleFired.getCaseCreations().size() > 0){
				firstTestRuleWithCaseCreation = testRuleFired;
				break;
			}
		}
		if(firstTestRuleWithCaseCreation != null){
			for(CreateCaseForActionDTO ccfad: firstTestRuleWithCaseCreation.getCaseCreations()){
				if(outcome == null)
					outcome = ccfad.getOutcome();
				else if(!outcome.equals(ccfad.getOutcome()))
					outcome = Action.ActionOutcome.ANY;
			}
		}
		result.setTestActionOutcomeForCaseCreation(outcome);		
	}
	
	/**
	 * Same merge as the test version, but over the single production rule; a null or empty
	 * case-creation list stores null.
	 */
	private void setActionOutcomeForCaseCreation(PolicyResultImpl result,
			RuleDetailedDTO firedProductionRule) {
		Action.ActionOutcome outcome = null;
		
		if(firedProductionRule.getCaseCreations() != null){
			for(CreateCaseForActionDTO ccfad: firedProductionRule.getCaseCreations()){
				if(outcome == null)
					outcome = ccfad.getOutcome();
				else if(!outcome.equals(ccfad.getOutcome()))
					outcome = Action.ActionOutcome.ANY;
			}
		}
		result.setActionOutcomeForCaseCreation(outcome);		
	}


	private void addPolicyCredentials(RuleDetailedDTO rule)
			throws McfException {
		List<String> authMethods = rule.getAuthMethods();
		addPolicyCredentials(result, authMethods, null);
	}

	/**
	 * Appends each fired production rule name to the inherited firedRules list before the
	 * inherited setFiredRules copies it to the result.
	 */
	private void setFiredRules(PolicyResult result,
			List<RuleDetailedDTO> firedProductionRules) {		
		for(RuleDetailedDTO rule: firedProductionRules){
			this.firedRules.add(rule.getName());
		}
		setFiredRules(result);
	}


	/**
	 * Adds the rule's outcome custom facts, taken from the client defined
	 * facts, and the score band of the risk score to the policy result.
	 * 
	 * @param policyResult
	 * @param ruleDetailedDTO
	 * @param eventFacts
	 */
	private void addClientFacts(PolicyResult policyResult,
			RuleDetailedDTO ruleDetailedDTO, Fact eventFacts) {
		
		// Each custom fact name is read from the path clientDefinedFacts.value(name); for a name
		// "amount" the path ends in ".value(amount)". Path and not-found errors are only logged at
		// debug, so that fact is skipped.
		Collection<String> custemFacts = ruleDetailedDTO.getOutcomeCustomFacts();
		if (null != custemFacts) {
			for (String customFact : custemFacts) {
				// inflate the fact based on a prefix of
				// "transaction.current.event.current.clientDefinedFacts.value("
				try {
					((PolicyResultImpl) policyResult).addFact(new ClientFactImpl(
							customFact,
							eventFacts
									.getValue("transaction.current.event.current.clientDefinedFacts.value"
											.concat("(" + customFact + ")"))));
				} catch (PathException pe) {
					logger.debug(pe);
				} catch (NotFoundException nfe) {
					logger.debug(nfe);
				}
			}
		}
		
	    //Lets add the SCORE_BAND as a policy result which can be  then rendered in UI
	    PrimitiveFact riskScoreFact = eventFacts.getFact("engine.riskScore");
		// The risk score value is cast to Integer before banding; without the fact no band fact is
		// added.
		if(riskScoreFact != null){
			int riskScore = (Integer)riskScoreFact.getValue();
			String riskScoreBand = getScoreBand(SCORE_BAND, riskScore);
			((PolicyResultImpl) policyResult).addFact(new ClientFactImpl(
					"SCORE_BAND_FACT",
					riskScoreBand));			
			
		}
		
	}
	
	/**
	 * Bands are half-open 200-point ranges with 1000 still in band 4: 450 gives SCORE_BAND_2, 1000
	 * gives SCORE_BAND_4, while -1 and 1001 both give SCORE_BAND_ERROR.
	 */
	public String getScoreBand(String prefix, int score)
	{
		// bands of 200 points from 0 to 1000; anything outside is an error band
		if(score < 0)
			return prefix + "_ERROR";
		else if (score < 200)
			return prefix + "_" + 0;
		else if (score < 400)
			return prefix + "_" + 1;
		else if (score < 600)
			return prefix + "_" + 2;
		else if (score < 800)
			return prefix + "_" + 3;
		else if (score < 1001)
			return prefix + "_" + 4;
		else
			return prefix + "_ERROR";

	}


	


	

}
