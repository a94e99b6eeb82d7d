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
}
