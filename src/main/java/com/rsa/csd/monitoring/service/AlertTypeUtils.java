package com.rsa.csd.monitoring.service;

import com.rsa.csd.monitoring.entities.AlertType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Finds the configured alert types by name.
 */
public class AlertTypeUtils {

	private static Logger logger = Logger.getLogger(AlertTypeUtils.class);

	/**
	 * Starts empty, so until setAlertTypes is called every lookup warns and gives null.
	 */
	private Map<String, AlertType> alertTypes = new HashMap<String, AlertType>();

	/**
	 * Sets the alert types known to the application.
	 *
	 * @param alertTypeList the alert types
	 */
	public void setAlertTypes(List<AlertType> alertTypeList) {
		// The map is rebuilt from scratch, so earlier types are dropped, not kept. When two types
		// share a name, the later one in the list wins.
		Map<String, AlertType> types = new HashMap<String, AlertType>();
		for (AlertType alertType : alertTypeList) {
			types.put(alertType.getName(), alertType);
		}
		this.alertTypes = types;
	}

	/**
	 * Gives the alert type of the given name.
	 *
	 * @param name the alert type name
	 * @return the alert type, or null when no alert type of that name is configured
	 */
	public AlertType getAlertType(String name) {
		AlertType alertType = alertTypes.get(name);
		if (alertType == null) {
			// The warning is logged on every lookup of an unknown name, not just the first.
			logger.warn("Unknown alert type: " + name);
		}
		return alertType;
	}
}
