/*
 * Analyzer with fixed behaviour. analyze writes a risk score of 100 to "engine.riskScore" and
 * returns a set message, notify and update return set messages, commit only logs, and the two
 * flags are simply stored and read back.
 */
package com.taldania.forensic.stub;

import com.rsa.csd.api.Analyzer;
import com.rsa.csd.api.facts.AccessException;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.facts.PathException;

import org.apache.log4j.Logger;

public class CreAnalyzerStub implements Analyzer {

	public void systemInit() {
		
	}

	@Override
	public Object analyze(Fact factMap) {
		logger.info("Running the CreAnalyzerStub.analyze method");
		String returnValue = "This is the result of the CreAnalyzerStub.analyze call.";
		
		// Path or access errors from add are printed and swallowed, so analyze still returns its
		// message whether or not the fact was written.
		try {
			factMap.add("engine.riskScore", new Integer(100));
		} catch (PathException e) {
			e.printStackTrace();
		} catch (AccessException e) {
			e.printStackTrace();
		}
		return(returnValue);
	}

	@Override
	public void commit(Fact factMap, Object riskState) {
		logger.info("Running the CreAnalyzerStub.commit method");
	}

	@Override
	public Object notify(NotifyInfo notifyInfo) {
		logger.info("Running the CreAnalyzerStub.analyze method");
		String returnValue = "This is the result of the CreAnalyzerStub.notify call.";
		return(returnValue);
	}

	/**
	 * Ignores the fact and risk state and leaves the fact map untouched.
	 */
	@Override
	public Object update(Fact factMap, Object riskState) {
		logger.info("Running the CreAnalyzerStub.update method");
		String returnValue = "This is the result of the CreAnalyzerStub.update call.";
		return(returnValue);
	}

	@Override
	public boolean isWaitForPriors() {
		return waitForPriors;
	}

	@Override
	public void setWaitForPriors(boolean waitForPriors) {
		this.waitForPriors = waitForPriors;
	}

	@Override
	public boolean isAsyncEnabled() {
		return asyncEnabled;
	}

	@Override
	public void setAsyncEnabled(boolean asyncEnabled) {
		this.asyncEnabled = asyncEnabled;
	}

	private static Logger logger = Logger.getLogger(PreAnalyzerStub.class);

	private boolean waitForPriors;
	private boolean asyncEnabled;
}
