/*
 * Declares only public string constants and an empty constructor, so the class holds no state or
 * behaviour of its own. Each constant's value equals its field name, except CM_NOTIFY and the
 * delimiter, prefix and suffix at the end.
 */
package com.rsa.csd.api.event;

public class CaseManagementEvent {

	public CaseManagementEvent() {
	}
	
	public final static String CM_NOTIFY = "CASE_MANAGEMENT_NOTIFY";
	public final static String CM_LOGICAL_START_TIME = "CM_LOGICAL_START_TIME";
	public final static String CM_LOGICAL_END_TIME = "CM_LOGICAL_END_TIME";
	public final static String CM_CASE_RESOLUTION = "CM_CASE_RESOLUTION";
	
	public final static String CM_CASE_ID = "CM_CASE_ID";
	public final static String CM_RESOLUTION_TIME = "CM_RESOLUTION_TIME";
	public final static String CM_TYPE = "CM_TYPE";
	public final static String CM_OLD_STATUS = "CM_OLD_STATUS";
	public final static String CM_OLD_CONFIDENCE_LEVEL = "CM_OLD_CONFIDENCE_LEVEL";
	public final static String CM_CASE_CLOSE_RESOLUTION = "CM_CASE_CLOSE_RESOLUTION";
	public final static String CM_CASE_CLOSE_CONFIDENCE = "CM_CASE_CLOSE_CONFIDENCE";

	public final static String CM_CONFIRMED_FRAUD_LIST ="CM_CONFIRMED_FRAUD_LIST";
	public final static String CM_SUSPECTED_FRAUD_LIST ="CM_SUSPECTED_FRAUD_LIST";
	public final static String CM_ASSUMED_GENUINE_LIST ="CM_ASSUMED_GENUINE_LIST";
	public final static String CM_CONFIRMED_GENUINE_LIST ="CM_CONFIRMED_GENUINE_LIST";
	public final static String CM_SYSTEM_FLAG_LIST ="CM_SYSTEM_FLAG_LIST";
	public final static String CM_UNKNOWN_LIST ="CM_UNKNOWN_LIST";
	public final static String CM_IDS_LIST_DELIMETER =";";
	/**
	 * The prefix and suffix frame the six list names above: "CM_" + "CONFIRMED_FRAUD" + "_LIST"
	 * gives "CM_CONFIRMED_FRAUD_LIST", the value of CM_CONFIRMED_FRAUD_LIST.
	 */
	public static final String CM_RESOLUTION_LIST_SUFFIX = "_LIST";
	public final static String CM_RESOLUTION_LIST_PREFIX = "CM_";

}
