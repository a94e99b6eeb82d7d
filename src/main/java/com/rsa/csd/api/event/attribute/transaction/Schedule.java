/*
 * Represents when a transaction runs, immediately, at a scheduled time or recurring, as three
 * shared instances that wrap their text. The copies in _IMMEDIATE and its siblings are created
 * before the instances, which is required because static initializers run top to bottom. fromValue
 * reads each instance's value, while fromString compares with the final literals, and both throw
 * IllegalStateException when nothing matches.
 */
package com.rsa.csd.api.event.attribute.transaction;

public class Schedule {

	private String value;
	
	public final static String _IMMEDIATE_String = "IMMEDIATE";
	public final static String _SCHEDULED_String = "SCHEDULED";
	public final static String _RECURRING_String = "RECURRING";
	
	public static String _IMMEDIATE = new String(_IMMEDIATE_String);
	public static String _SCHEDULED = new String(_SCHEDULED_String);
	public static String _RECURRING = new String(_RECURRING_String);

	public static Schedule IMMEDIATE = new Schedule(Schedule._IMMEDIATE);
	public static Schedule SCHEDULED = new Schedule(Schedule._SCHEDULED);
	public static Schedule RECURRING = new Schedule(Schedule._RECURRING);

	protected Schedule(String value2) {
		this.value = value2;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
	
	public String toString() {
		return this.value;
	}

	public static Schedule fromValue(String value2) throws IllegalStateException {
		if (Schedule.IMMEDIATE.value.equals(value2)) {
			return Schedule.IMMEDIATE;
		} else if (Schedule.SCHEDULED.value.equals(value2)) {
			return Schedule.SCHEDULED;
		} else if (Schedule.RECURRING.value.equals(value2)) {
			return Schedule.RECURRING;
		}
		throw new IllegalStateException("Invalid Schedule" + ": " + value2);
	}
	
	/**
	 * Exact match only: "SCHEDULED" returns SCHEDULED on the second test, while "Scheduled" throws
	 * "Invalid Schedule: Scheduled".
	 */
	public static Schedule fromString(String value2) throws IllegalStateException {
		if (_IMMEDIATE_String.equals(value2)) {
			return Schedule.IMMEDIATE;
		} else if (_SCHEDULED_String.equals(value2)) {
			return Schedule.SCHEDULED;
		} else if (_RECURRING_String.equals(value2)) {
			return Schedule.RECURRING;
		}
		throw new IllegalStateException("Invalid Schedule" + ": " + value2);
	}

}
