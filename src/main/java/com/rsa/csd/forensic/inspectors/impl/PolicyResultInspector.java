/*
 * Copies the policy engine's decision from a PolicyResult into transaction facts. inspect first
 * builds a region context from the org id and user group and counts the required authentication
 * methods that have a type. It then writes the action type, fired rules, risk score, test-rule
 * data, chosen challenge method, authentication level and case-creation flags. A CHALLENGE action
 * with no typed method is replaced by the configured alternative action. Non-PolicyResult data
 * writes nothing, and the method returns true on every path.
 */
package com.rsa.csd.forensic.inspectors.impl;

import com.taldania.api.PolicyResult;
import com.taldania.utils.AlarmLogger;
import com.rsa.csd.api.facts.AccessException;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.facts.PathException;
import com.rsa.csd.api.facts.PrimitiveFact;
import com.rsa.csd.api.policy.ActionCode;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.MCFConfigService;
import com.rsa.csd.forensic.inspectors.FactInspector;
import com.rsa.csd.mcf.RequiredAcsp;
import com.rsa.csd.mcf.RequiredAcspList;
import com.rsa.csd.mcf.acsp.AcspException;
import com.rsa.csd.mcf.acsp.AcspType;
import com.rsa.unified.entities.policymanager.enums.Action;

import org.apache.log4j.Logger;

public class PolicyResultInspector implements FactInspector{

	private static Logger logger = Logger.getLogger(PolicyResultInspector.class);

/* (non-Javadoc)
 * @see com.rsa.csd.forensic.inspectors.FactInspector#inspect(com.rsa.csd.api.facts.Fact, java.lang.Object)
 */
@Override
public boolean inspect(Fact transFact, Object data) {
		// Reused in turn for the action code, fired rule name, fired rules and test rules.
		String strData = null;
        String orgName = null;            
        String groupName = null;
        String regionContext = null;
        MCFConfigService mcfConfigService = GenConfigServiceFactory.createSVCHandler(MCFConfigService.class);
		// Failures while reading the org or group are swallowed; the service still reads the
		// global settings.
		try {
			orgName = (String) transFact.getValue("engine.orgId");
			// The group is read only for a real org id other than "dummy". The region context is
			// the org id with the group name appended, for example "bank1" and "gold" give
			// "bank1gold".
			if (orgName != null && !"dummy".equals(orgName) && transFact.exists("user.group.name", 0)) {
				groupName = (String) transFact.getValue("user.group.name");
			}
			if (orgName != null) {
				regionContext = orgName;
				if (groupName != null) {
					regionContext = regionContext.concat(groupName);
				}
			}
		} catch (Exception ignored) {
			// org/group context is optional
		}
			
		// Non-policy data returns before any fact is written.
		if(!(data instanceof PolicyResult)){
			return true;
		}

		PolicyResult policyData = (PolicyResult) data;
		RequiredAcspList list = policyData.getRequiredAcspList();	
		ActionCode aCode = policyData.getActionCode();
		// Kept as the fallback when reading the configuration throws AcspException.
		String alternateActionCode = ActionCode._NONE;
		int riskScore = 0;
		int acspCount = 0;
		try {
			alternateActionCode = mcfConfigService.getAlternativeActionType();
			RequiredAcsp acsp = null;
			int listSize = list.size();
			if (listSize >= 1)
            {

				// Only entries with an authentication type count; acspCount 0 turns a CHALLENGE
				// into the alternative action below.
				for (int i = 0; i < listSize; i++) {
					acsp = (RequiredAcsp) list.get(i);
					if (acsp.getAcspType() != null) {
						acspCount++;
					}
				}
            
			}
		} catch (AcspException ae) {
			logger.debug("User is not enrolled");
		}
		try {
			if (aCode != null) {
				strData = (String) aCode.getValue();
				if (strData != null) {
					if (!strData.equals("CHALLENGE")) {
					
						transFact.add("engine.actionType", strData);
					}
					else {
						if (acspCount == 0) {
							transFact.add("engine.actionType", alternateActionCode);
							logger.debug("Challenge action was replaced by "+alternateActionCode);
						}
						else {
							transFact.add("engine.actionType", strData);
						}
					}
				}
			}

			// set the fired rule
			if ((strData = policyData.getFiredRuleName()) != null) {
				transFact.add("transaction.current.event.current.action.ruleId", strData);
			}
			// set the fired rules
			if ((strData = policyData.getFiredRules()) != null) {
					// here we get the ruleNames
				transFact.add("transaction.current.event.current.action.firedRules", strData);

			}
			
			// set the riskScore to engine context
			riskScore = policyData.getRiskScore();
			// The risk score is stored as a decimal string, not an Integer.
			transFact.add("transaction.current.event.current.action.flag",Integer.toString(riskScore));
			
			// set the fired test rule
			if ((strData = policyData.getTestFiredRules()) != null) {
				transFact.add("transaction.current.event.current.testAction.ruleId", strData);
			}
			
			if (policyData.getTestActionCode() != null) {
				transFact.add("transaction.current.event.current.testAction.type", policyData.getTestActionCode().toString());
			}

			
				//store challenge AuthLevel
			
						
			if (list.size() >= 2) {
				try{
                    boolean genAssumeGuilty = mcfConfigService.getGeneralShouldCreAsFraud();
			    	Boolean bool = null;
                    RequiredAcsp acsp = list.get(0);
                    RequiredAcsp acspFallBack = null;
                    if (acsp != null) {
                    for (int i = 0; i < list.getSize(); i++) {
                            RequiredAcsp acspTemp = list.get(i);
                            if (acspTemp != null && acspTemp.getAcspType() != null) {
										if (bool == null)
                                    bool = new Boolean(acspTemp.getAcspType()
                                                .getShouldCreAsFraud(regionContext));
										else if (bool.booleanValue() != acspTemp.getAcspType()
                                                .getShouldCreAsFraud(regionContext))
                                    bool = genAssumeGuilty;

										// If the first entry has no type, the first typed entry
										// becomes primary without setting a fallback.
										if (acsp.getAcspType() == null) {
                                    acsp = acspTemp;
										} else if (acsp.getAcspType().getAuthLevel(orgName) > acspTemp
                                                .getAcspType().getAuthLevel(
																		orgName)) {
                                    acspFallBack = acsp;
                                    acsp = acspTemp;
                            }
                    }
                    }
                    }
						if (acsp != null) {
                            AcspType acspType = acsp.getAcspType();
                            if (acspType != null) {
								transFact.add("transaction.current.event.current.action.challengeAuthMethod", acspType.getStringVal());
								transFact.add("transaction.current.event.current.action.authenticationLevel", new Integer(acsp.getAcspType().getAuthLevel(orgName)));
				
								transFact.add("trx.auth.assumeGuilty", bool);
                            }
                        }	
                        if (acspFallBack != null) {
							transFact.add("transaction.current.event.current.action.challengeFallbackAuthMethod",acspFallBack.getAcspType().getStringVal());
                }
					}
					catch (AcspException e) {
					logger.error("PolicyResultInspector error", e);
				}

			}
			else if (list.size() == 1) {
				try {
					RequiredAcsp acsp = list.get(0);
					if (acsp != null) {
						AcspType acspType = acsp.getAcspType();
						if (acspType != null) {
							transFact.add("transaction.current.event.current.action.challengeAuthMethod",acspType.getStringVal());
							transFact.add("transaction.current.event.current.action.authenticationLevel", new Integer(acspType.getAuthLevel(orgName)));
							transFact.add("trx.auth.assumeGuilty", new Boolean(acspType.getShouldCreAsFraud(regionContext)));
                        }
                    }
			}
			catch (AcspException e){
				logger.error(e);
			}
			}

			Boolean productionRuleCaseflag = null;
			Action.ActionOutcome productionCaseOutcome = policyData.getActionOutcomeForCaseCreation();
			boolean assumeGuilty = false;
			// Reads back the flag written above, or any value already present; when absent,
			// assumeGuilty is false.
			PrimitiveFact fact = (PrimitiveFact) transFact.getFact("trx.auth.assumeGuilty");
			if(fact != null){
				assumeGuilty = ((Boolean) fact.getValue()).booleanValue();
			}
			
			productionRuleCaseflag = getProductionRuleCaseFlag(
					productionCaseOutcome, assumeGuilty);
			transFact.add("transaction.current.event.current.notification.flagged",productionRuleCaseflag);
			
			Boolean testRuleCaseflag = null;
			Action.ActionOutcome testRuleCaseOutcome = policyData.getTestActionOutcomeForCaseCreation();
			// The test outcome is judged with the same assumeGuilty as the production outcome.
			testRuleCaseflag = getProductionRuleCaseFlag(
					testRuleCaseOutcome, assumeGuilty);
			transFact.add("transaction.current.event.current.notification.testRuleFlag",testRuleCaseflag);
			
			
		}catch(PathException e){
			String msg = "PolicyResultInspector.inspect("+ policyData.toString() +") encountered with exception:"+e.getMessage();
			logger.error(msg, e);
			AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, msg);
		}
		catch(AccessException e){
			String msg = "PolicyResultInspector.inspect("+ policyData.toString() +") encountered with exception:"+e.getMessage();
			logger.error(msg, e);
			AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, msg);
		}
		
		return true;
		
	}

	/**
	 * Maps a case-creation outcome to a flag: null gives false, ANY gives true, and ON_FAILURE
	 * gives true only when assumeGuilty is set; every other outcome gives false.
	 */
	private Boolean getProductionRuleCaseFlag(
			Action.ActionOutcome productionCaseOutcome, boolean assumeGuilty) {
		Boolean productionRuleCaseflag;
		if(productionCaseOutcome == null){
			productionRuleCaseflag = false;
		}
		else if (Action.ActionOutcome.ANY.equals(productionCaseOutcome)) {
			productionRuleCaseflag = true;
		}else if (Action.ActionOutcome.ON_FAILURE.equals(productionCaseOutcome) && assumeGuilty){
			productionRuleCaseflag = true;
		}
		else {
			productionRuleCaseflag = false;
		}
		return productionRuleCaseflag;
	}

}
