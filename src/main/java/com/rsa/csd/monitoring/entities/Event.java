/*
 * Plain holder for one alert occurrence, filled through setters; its toString is the text Reporter
 * writes to the alarm log after "Monitoring event: ".
 */
package com.rsa.csd.monitoring.entities;

import java.util.Arrays;
import java.util.Date;

/**
 * One occurrence of an alert: its type, when it happened, where (site, host and component) and
 * the values for the alert's message, if any.
 */
public class Event {

	private AlertType alertType;
	private Date eventTime;
	/**
	 * Stored and returned as passed in, not copied, so later changes to the caller's array show in
	 * this event.
	 */
	private String[] messageValues;
	private String site;
	private String hostId;
	private String component;

	public AlertType getAlertType() {
		return alertType;
	}

	public void setAlertType(AlertType alertType) {
		this.alertType = alertType;
	}

	public Date getEventTime() {
		return eventTime;
	}

	public void setEventTime(Date eventTime) {
		this.eventTime = eventTime;
	}

	public String[] getMessageValues() {
		return messageValues;
	}

	public void setMessageValues(String[] messageValues) {
		this.messageValues = messageValues;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public String getComponent() {
		return component;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	/**
	 * The alert type prints as its name. The values go through Arrays.asList so they print as
	 * their contents, such as "[a, b]", rather than as the array's identity; a null array prints
	 * "null".
	 */
	public String toString() {
		return "Event [alertType = " + alertType + "; eventTime = " + eventTime + "; site = " + site
				+ "; hostId = " + hostId + "; component = " + component + "; messageValues = "
				+ (messageValues == null ? null : Arrays.asList(messageValues)) + "]";
	}
}
