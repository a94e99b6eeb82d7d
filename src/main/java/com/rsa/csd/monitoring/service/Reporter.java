package com.rsa.csd.monitoring.service;

import com.rsa.csd.monitoring.entities.Event;
import com.taldania.utils.AlarmLogger;

/**
 * Reports monitoring events to the alarm log.
 */
public class Reporter {

	/**
	 * Writes the event to the alarm log as a system event.
	 *
	 * @param event the event to report
	 */
	public void notifyEvent(Event event) {
		AlarmLogger.alarmEvent(AlarmLogger.SYSTEM, "Monitoring event: " + event);
	}

	/**
	 * Runs the monitor's check and reports its event, if it gives one; the host context's scheduler
	 * calls this for each monitor.
	 *
	 * @param monitor the monitor to run
	 */
	public void report(Monitor monitor) {
		// An exception from the monitor is not caught here; it goes to the caller.
		Event event = monitor.monitor();
		// Null means there is nothing to report, and nothing is logged.
		if (event != null) {
			notifyEvent(event);
		}
	}
}
