package com.rsa.csd.monitoring.service;

import com.rsa.csd.monitoring.entities.Event;

import java.util.Properties;

/**
 * A check run from time to time; it gives an event when there is something to report.
 */
public interface Monitor {

	/**
	 * Prepares the monitor.
	 *
	 * @param props settings of the monitor, may be null
	 */
	void init(Properties props);

	/**
	 * Runs the check.
	 *
	 * @return the event to report, or null when there is nothing to report
	 */
	Event monitor();
}
