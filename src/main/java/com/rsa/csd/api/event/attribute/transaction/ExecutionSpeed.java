/*
 * Represents four execution speeds as a fixed set of shared instances, each wrapping its text
 * value, and maps text back to those instances. Plain string constants feed string copies, and the
 * copies feed the instance constants, so static initialization runs in that order. fromValue
 * matches against each instance's stored value and fromString against the literal constants. Both
 * return the shared instance or throw IllegalStateException.
 */
package com.rsa.csd.api.event.attribute.transaction;

public class ExecutionSpeed {

	private String value;

	public final static String _SEVERAL_DAYS_String = "SEVERAL_DAYS";
	public final static String _OVER_NIGHT_String = "OVER_NIGHT";
	public final static String _FEW_HOURS_String = "FEW_HOURS";
	public final static String _REAL_TIME_String = "REAL_TIME";
	/**
	 * These copies must stay declared above the instances below. Static fields initialize top to
	 * bottom, so moving them lower would build each instance with a null value.
	 */
	public static String _SEVERAL_DAYS = new String(_SEVERAL_DAYS_String);
	public static String _OVER_NIGHT = new String(_OVER_NIGHT_String);
	public static String _FEW_HOURS = new String(_FEW_HOURS_String);
	public static String _REAL_TIME = new String(_REAL_TIME_String);

	public static ExecutionSpeed SEVERAL_DAYS = new ExecutionSpeed(
			ExecutionSpeed._SEVERAL_DAYS);
	public static ExecutionSpeed OVER_NIGHT = new ExecutionSpeed(
			ExecutionSpeed._OVER_NIGHT);
	public static ExecutionSpeed FEW_HOURS = new ExecutionSpeed(
			ExecutionSpeed._FEW_HOURS);
	public static ExecutionSpeed REAL_TIME = new ExecutionSpeed(ExecutionSpeed._REAL_TIME);

	protected ExecutionSpeed(String value2) {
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

	/**
	 * Checks candidates in declaration order with exact, case-sensitive equals. For example,
	 * "REAL_TIME" fails three checks and returns REAL_TIME, while "real_time" throws "Invalid
	 * ExecutionSpeed: real_time", and null throws as well.
	 */
	public static ExecutionSpeed fromValue(String value2) throws IllegalStateException {
		if (ExecutionSpeed.SEVERAL_DAYS.value.equals(value2)) {
			return ExecutionSpeed.SEVERAL_DAYS;
		} else if (ExecutionSpeed.OVER_NIGHT.value.equals(value2)) {
			return ExecutionSpeed.OVER_NIGHT;
		} else if (ExecutionSpeed.FEW_HOURS.value.equals(value2)) {
			return ExecutionSpeed.FEW_HOURS;
		} else if (ExecutionSpeed.REAL_TIME.value.equals(value2)) {
			return ExecutionSpeed.REAL_TIME;
		}
		throw new IllegalStateException("Invalid ExecutionSpeed" + ": "
				+ value2);
	}
	
	public static ExecutionSpeed fromString(String value) throws IllegalStateException {
		if (_SEVERAL_DAYS_String.equals(value)) {
			return ExecutionSpeed.SEVERAL_DAYS;
		} else if (_OVER_NIGHT_String.equals(value)) {
			return ExecutionSpeed.OVER_NIGHT;
		} else if (_FEW_HOURS_String.equals(value)) {
			return ExecutionSpeed.FEW_HOURS;
		} else if (_REAL_TIME_String.equals(value)) {
			return ExecutionSpeed.REAL_TIME;
		}
		throw new IllegalStateException("Invalid ExecutionSpeed" + ": "
				+ value);
	}

}
