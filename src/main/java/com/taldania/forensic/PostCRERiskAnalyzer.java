package com.taldania.forensic;

import com.taldania.api.AuthRiskResult;
import com.taldania.api.ScorelessRiskResult;
import com.taldania.forensic.logging.ForensicLogData;
import com.taldania.utils.AlarmLogger;
import com.rsa.csd.api.events.Event;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.facts.NotFoundException;
import com.rsa.csd.api.facts.PathException;
import com.rsa.csd.api.forensic.ForensicFactSet;

import org.apache.log4j.Logger;

/**
 * Copies post-CRE payee facts into the legacy risk result of the current event.
 * 
 */
	/*
	 * The purpose of this class is to make a class with an empty implementation of analyze(ForensicFactSet mySet, Event pendingEvent, ForensicLogData forLog).
	 * We extend RiskAnalyzer, but we do not implement the above method because it is not needed in PassMark.
	 * 
	 */

public class PostCRERiskAnalyzer extends RiskAnalyzer {
	private static Logger logger = Logger.getLogger(PostCRERiskAnalyzer.class);

	/**
	 * Does no analysis; the fact set is returned unchanged.
	 * 
	 * @param mySet
	 *            The forensic fact set
	 * @param pendingEvent
	 *            The pending event relating to the log and fact set
	 * @param forLog
	 *            The forensic log
	 * @return the given fact set
	 */
	@Override
	public ForensicFactSet analyze(ForensicFactSet mySet, Event pendingEvent,
			ForensicLogData forLog) {
		return mySet;
	}

	/**
	 * Copies the payee facts into the legacy risk result, if one is present.
	 * 
	 * @param incomingFacts
	 * @return the incoming facts
	 */
	@Override
	public Object analyze(Fact incomingFacts) {
		// Stores the fact tree on the instance so later reads use it; the same tree is always
		// returned, updated in place when a legacy result exists.
		Object riskResult = null;

		this.incomingFacts = incomingFacts;

		try {
			// A path or lookup failure is only logged, leaving riskResult null so the method
			// returns the facts untouched.
			riskResult = this.incomingFacts
					.getValue("transaction.current.event.current.policyAnalysis.legacyResult");

		} catch (PathException e) {
			logger.error("Property parsing error");
		} catch (NotFoundException e) {
			logger.error("POLICY_RISK_LEGACY_RESULT fact was not populated, the post CRE facts will not be used for rule assessment");
		}
		// Without a legacy result there is nothing to update
		if(riskResult==null){
			return this.incomingFacts;
		}

		try {

			// Each payee fact is optional; a missing fact leaves the matching field on the result
			// as it was.
			if (this.incomingFacts.getFact("user.payee_account.days_since_first_hit") != null) {
				// The cast assumes the fact holds an Integer; any other type throws
				// ClassCastException, caught below.
				Integer factVal = (Integer) this.incomingFacts.getValue("user.payee_account.days_since_first_hit");
				// Only these two result types are updated; a legacy result of any other type
				// passes through unchanged.
				if (riskResult instanceof ScorelessRiskResult) {
					((ScorelessRiskResult) riskResult).setPayeeProfileAge(factVal);
				} else if (riskResult instanceof AuthRiskResult) {
					((AuthRiskResult) riskResult).setPayeeProfileAge(factVal);
				}
			}
			if (this.incomingFacts.getFact("user.payee_account.sum_of_payments_in_usd") != null) {
				// A null value here would make intValue() throw, which the outer catch turns into
				// an alarm.
				Integer factVal = (Integer) this.incomingFacts.getValue("user.payee_account.sum_of_payments_in_usd");
				if (riskResult instanceof ScorelessRiskResult) {
					((ScorelessRiskResult) riskResult).setPayeeAccumulatedAmount(factVal.intValue());
				} else if (riskResult instanceof AuthRiskResult) {
					((AuthRiskResult) riskResult).setPayeeAccumulatedAmount(factVal.intValue());
				}
			}
			
			if (this.incomingFacts.getFact("user.payee_account.num_of_payments") != null) {
				Integer factVal = (Integer) this.incomingFacts.getValue("user.payee_account.num_of_payments");
				if (riskResult instanceof ScorelessRiskResult) {
					((ScorelessRiskResult) riskResult).setPayeeNumberOfPayments(factVal);
				} else if (riskResult instanceof AuthRiskResult) {
					((AuthRiskResult) riskResult).setPayeeNumberOfPayments(factVal);
				}
			}
			
			if (this.incomingFacts.getFact("user.payee_account.compare_req_auth_lvl_to_comp") != null) {
				String factVal = (String) this.incomingFacts.getValue("user.payee_account.compare_req_auth_lvl_to_comp");
				if (riskResult instanceof ScorelessRiskResult) {
					((ScorelessRiskResult) riskResult).setPayeeAuthStatus(factVal);
				} else if (riskResult instanceof AuthRiskResult) {
					((AuthRiskResult) riskResult).setPayeeAuthStatus(factVal);
				}
			}
			
			if (this.incomingFacts.getFact("user.session.num_of_payments") != null) {
				// The session payment count is stored as the three-day accumulated amount on the
				// result.
				Integer factVal = (Integer) this.incomingFacts.getValue("user.session.num_of_payments");
				if (riskResult instanceof ScorelessRiskResult) {
					((ScorelessRiskResult) riskResult).setPayeeAccumulated3DaysAmount(factVal.intValue());
				} else if (riskResult instanceof AuthRiskResult) {
					((AuthRiskResult) riskResult).setPayeeAccumulated3DaysAmount(factVal.intValue());
				}
			}
		} catch (Exception e) {
			// One failure stops the remaining copies, but facts already copied stay on the result
			// and the facts are still returned.
			String message = "PostCreRisk Analyzer Analysis Exception: "
					+ e.getMessage();
			AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, message);
			logger.error(message, e);
		}

		return this.incomingFacts;
	}

}
