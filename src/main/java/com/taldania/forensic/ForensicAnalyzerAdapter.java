/*
 * Gives forensic analyzers a base that also satisfies the CSD Analyzer interface. Subclasses
 * implement only the fact-set analyze; every other hook does nothing or returns null. The two
 * flags are plain fields set after construction, as AnalyzerFactory does from
 * ForensicAnalyzerProperties.
 */
package com.taldania.forensic;

import com.taldania.forensic.logging.ForensicLogData;
import com.rsa.csd.api.Analyzer;
import com.rsa.csd.api.events.Event;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.forensic.ForensicFactSet;

/**
 * Intermediate class adapting forensic analyzers to the CSD Analyzer interface.
 */

public abstract class ForensicAnalyzerAdapter implements Analyzer, ForensicAnalyzer {
	/**
	 * Set from configuration by AnalyzerFactory; isWaitForPriors reports it, while waitForPriors()
	 * returns a fixed false.
	 */
	private boolean waitForPriors;
	private boolean asyncEnabled;

	/*
	 * Forensic analysis entry point implemented by sub classes.
	 */
	public abstract ForensicFactSet analyze(ForensicFactSet forensicData,
			Event pendingEvent, ForensicLogData logdata);

	public void update(ForensicFactSet forensicData) {
	}

	public boolean isAsyncEnabled() {
		return asyncEnabled;
	}

	public boolean isWaitForPriors() {
		return waitForPriors;
	}

	public void setWaitForPriors(boolean waitForPriors) {
		this.waitForPriors = waitForPriors;
	}

	public void setAsyncEnabled(boolean isAsyncEnabled) {
		this.asyncEnabled = isAsyncEnabled;
	}

	public void notify(ForensicFactSet forensicData) {
	}

	public void commit(ForensicFactSet forensicData) {
	}

	/*
	 * Place holders for CSD.
	 */

	@Override
	public Object analyze(Fact arg0) {
		return null;
	}

	@Override
	public void commit(Fact arg0, Object arg1) {
	}

	public void systemInit() {
	}

	@Override
	public Object notify(NotifyInfo notify_info) {
		return null;
	}

	@Override
	public Object update(Fact arg0, Object arg1) {
		return null;
	}

	public boolean waitForPriors() {
		return false;
	}

}
