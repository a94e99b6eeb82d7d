/*
 * Shared string keys, column names, record headers and delimiters for the billing package, with a
 * default of six billable months.
 */
package com.rsa.csd.utils.billing;

public class Constants {

	public final static String CUSTOMER = "Customer";
	
	public final static String VERSION = "Version";
	
	public final static String NO_OF_MONTHS = "NoOfMonths";
	
	public final static String PREFIX_HIERARCHY = "PrefixHierarchy";
	
	public final static String Org_Name_Col = "Org_Name";
	
	public final static String EnrolledUsers_Col = "EnrolledUsers";
	
	public final static String BillableUsers_Col = "BillableUsers";
	
	public final static String MobileEnrolledUsers_Col = "MobileEnrolledUsers";
	
	public final static String MobileBillableUsers_Col = "MobileBillableUsers";
	
	/**
	 * Unlike the other column names, these two values keep the _Col suffix in the string itself.
	 */
	public final static String WebAndMobileBillableUsers_Col = "WebAndMobileBillableUsers_Col";
	
	public final static String WebAndMobileEnrolledUsers_Col = "WebAndMobileEnrolledUsers_Col";
	
	public final static String TrxSign_ENROLLED_USERS = "TrxSignEnrolledUsers"; 
	
	public final static String TrxSign_BILLABLE_USERS = "TrxSignBillableUsers";
	
	/**
	 * Holds two forward slashes, as it stands.
	 */
	public final static String BACK_LASH = "//";
	
	public final static String SEMI_COLON = ";";
	
	public final static String COLON = ":";
	
	public final static String AT_THE_RATE = "@";
		
	/**
	 * Two colons, unlike the single-character COLON.
	 */
	public final static String LOG_FIELD_DELIM = "::";
	
	public final static String NEW_LINE = "\n";
	
	public final static String CUSTOMER_NAME = "CustomerName";
	
	/**
	 * The trailing equals sign is part of the value.
	 */
	public final static String DATABASE_NAME = "DATABASENAME=";
	
	public final static int DEFAULT_BILLABLE_MONTHS = 6;
	
	public final static String BILLING_HQL = "hqlQuery";
	
	public final static String WEB_HEADER = "WEB";
	
	public final static String MOBILE_HEADER = "MOB";
	
	public final static String ATM_HEADER = "ATM";
	
}
