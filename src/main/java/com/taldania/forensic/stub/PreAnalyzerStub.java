/*
 * Analyzer with fixed behaviour that puts a canned legacy risk result into the fact map. analyze
 * fills an AuthRiskResult with set values and adds it, together with a risk score of 100, under
 * two fact paths, then returns a set message. commit only logs, notify and update return set
 * messages, and the two flags are only stored and read back.
 */
package com.taldania.forensic.stub;

import com.taldania.api.AuthRiskResult;
import com.rsa.csd.api.Analyzer;
import com.rsa.csd.api.facts.AccessException;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.facts.PathException;

import org.apache.log4j.Logger;

public class PreAnalyzerStub implements Analyzer {
	public void systemInit() {
		
	}

	@Override
	public Object analyze(Fact factMap) {
		logger.info("Running the PreAnalyzerStub.analyze method");
		String returnValue = "This is the result of the PreAnalyzerStub.analyze call.";
		
		// Some fields are set directly: source IP country risk 2, aggregator device true,
		// auto-restored device binding risk 10, browser language risk 4, and browser language
		// settings different from the norm false.
		AuthRiskResult newResult = new AuthRiskResult();
		newResult.setSourceIPCountryRisk(2d);
		newResult.setAggregatorDevice(true);
		newResult.setAutoRestoredDeviceBindingRisk(10d);
		newResult.setBrowserLanguageRisk(4d);
		newResult.setBrowserLanguageSettingsDifferentNorm(false);
		// These locals feed the setters below one by one. For example, challenge try count is 2,
		// country golden list and country watch list are true, country black list and user golden
		// list are false, and every geo distance and cookie risk is 0.
		boolean browserLanguageSettingsDifferentPrevious = true;
		double browserTimeZoneDifferenceNorm = 0d;
		boolean browserTimeZoneDifferentPrevious = false;
		int challengeTryCount = 2;
		double cookieGeoIPLocRisk =0d;
		double cookieIPGountryRisk = 0d;
		boolean cookieIPDifferentFromPrevious = false;
		double cookieIPGeoDistanceFromFirst=0d;
		double cookieIPDistanceFromNorm=0d;
		double cookieIPgeoDistanceFromLast=0d;
		double cookieIPGeoHourRisk=0d;
		boolean cookieLT5DaysOld=false;
		boolean cookiesEnabled=false;
		boolean countryBlacklist=false;
		boolean countryGoldenlist=true;
		boolean userOnGoldenlist = false;
		int efraudNetworkRisk= 0;
		boolean countryWatchlist = true;
		boolean deviceIDDiffLast = false;
		newResult.setBrowserLanguageSettingsDifferentPrevious(browserLanguageSettingsDifferentPrevious);
		newResult.setBrowserTimeZoneDifferenceNorm(browserTimeZoneDifferenceNorm);
		newResult.setBrowserTimeZoneDifferentPrevious(browserTimeZoneDifferentPrevious);
		newResult.setChallengeTryCount(challengeTryCount);
		newResult.setCookieGeoIPLocRisk(cookieGeoIPLocRisk);
		newResult.setCookieIPCountryRisk(cookieIPGountryRisk);
		newResult.setCookieIPDifferentFromPrevious(cookieIPDifferentFromPrevious);
		newResult.setCookieIPGeoDistanceFromFirst(cookieIPGeoDistanceFromFirst);
		newResult.setCookieIPGeoDistanceFromNorm(cookieIPDistanceFromNorm);
		newResult.setCookieIPGeoDistanceFromPrevious(cookieIPgeoDistanceFromLast);
		newResult.setCookieIPGeoHourRisk(cookieIPGeoHourRisk);
		newResult.setCookieLT5DaysOld(cookieLT5DaysOld);
		newResult.setCookiesNotEnabled(cookiesEnabled);
		newResult.setCountryBlacklist(countryBlacklist);
		newResult.setCountryGoldenlist(countryGoldenlist);
		newResult.setDeviceIDDiffPrevious(deviceIDDiffLast);
		newResult.setEfraudNetworkScore(efraudNetworkRisk);
		newResult.setUserOnGoldenlist(userOnGoldenlist);
		newResult.setCountryWatchlist(countryWatchlist);

		// Both adds share one try block, so if adding the score fails, the legacy result is not
		// added. Either error is logged with its exception, and analyze still returns its message.
		try {
			factMap.add("engine.riskScore", new Integer(100));
			// The whole AuthRiskResult object is stored as the fact value.
			factMap.add("transaction.current.event.current.policyAnalysis.legacyResult", newResult);
		} catch (PathException e) {
			logger.error("Adding fact encountered with exception:" + e.getMessage(), e);
		} catch (AccessException e) {
			logger.error("Adding fact encountered with exception:" + e.getMessage(), e);
		}
		return(returnValue);
	}

	@Override
	public void commit(Fact factMap, Object riskState) {
		logger.info("Running the PreAnalyzerStub.commit method");
	}

	@Override
	public Object notify(NotifyInfo notifyInfo) {
		logger.info("Running the PreAnalyzerStub.analyze method");
		String returnValue = "This is the result of the PreAnalyzerStub.notify call.";
		return(returnValue);
	}

	/**
	 * Ignores the fact and risk state and changes nothing.
	 */
	@Override
	public Object update(Fact factMap, Object riskState) {
		logger.info("Running the PreAnalyzerStub.update method");
		String returnValue = "This is the result of the PreAnalyzerStub.update call.";
		return(returnValue);
	}

	@Override
	public boolean isAsyncEnabled() {
		return asyncEnabled;
	}

	@Override
	public void setAsyncEnabled(boolean asyncEnabled) {
		this.asyncEnabled = asyncEnabled;
	}

	@Override
	public boolean isWaitForPriors() {
		return waitingForPriors;
	}

	/**
	 * Stored in waitingForPriors, which isWaitForPriors reads.
	 */
	@Override
	public void setWaitForPriors(boolean waitForPriors) {
		this.waitingForPriors = waitForPriors;
	}

	private static Logger logger = Logger.getLogger(PreAnalyzerStub.class);

	private boolean waitingForPriors;
	private boolean asyncEnabled;
}
