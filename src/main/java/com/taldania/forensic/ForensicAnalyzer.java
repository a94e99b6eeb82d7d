/*
 * Defines the forensic analyzer contract: analyze maps a fact set and pending event to a resulting
 * fact set, with update, notify and commit hooks plus async and wait-for-priors flags.
 */
package com.taldania.forensic;

import com.taldania.forensic.logging.ForensicLogData;
import com.rsa.csd.api.events.Event;
import com.rsa.csd.api.forensic.ForensicFactSet;

/**
 * Interface for analyzing facts and generating new facts.
 */

public interface ForensicAnalyzer {

	public ForensicFactSet analyze(ForensicFactSet forensicData,
			Event pendingEvent, ForensicLogData logdata);

	public void update(ForensicFactSet forensicData);

	public boolean isAsyncEnabled();

	public boolean waitForPriors();

	public void setAsyncEnabled(boolean b);

	public void notify(ForensicFactSet forensicData);

	public void commit(ForensicFactSet forensicData);

}
