/*
 * Mutable data holder for one billing report: user counts by channel (combined web and mobile,
 * plain, mobile, transaction signing), each split into enrolled and billable, plus an institution
 * name, server id, database URL, and a reporting period with a month count. Every setter only
 * assigns its field, and every getter returns it unchanged.
 */
package com.rsa.csd.api;

import java.util.Date;

public class BillingValue {
	/**
	 * Counts read 0 until set and the String and Date fields read null; no setter checks for a
	 * negative value or for billable exceeding enrolled.
	 */
	private long webAndMobileEnrolledUsers;
	private long webAndMobileBillableUsers;
	private long enrolledUsers;
	private long billableUsers;
	private long mobileEnrolledUsers;
	private long mobileBillableUsers;
	private long enrolledTrxSignUsers;
	private long billableTrxSignUsers;
	private String fIName;
	private String ServerId;
	private String DatabaseURL;
	/**
	 * These three fields are public, so callers can write them directly and skip the setters;
	 * nothing ties NoOfMonths to the span from StartDate to EndDate.
	 */
	public Date StartDate;
	public Date EndDate;
	public int NoOfMonths;

	public String getFIName() {
		return fIName;
	}

	public void setFIName(String name) {
		this.fIName = name;
	}

	public long getEnrolledUsers() {
		return enrolledUsers;
	}

	public void setEnrolledUsers(long enrolledUsers) {
		this.enrolledUsers = enrolledUsers;
	}

	public long getBillableUsers() {
		return billableUsers;
	}

	/**
	 * Despite the parameter name, the value goes into billableUsers and is read back by
	 * getBillableUsers.
	 */
	public void setBillableUsers(long activeUsers) {
		this.billableUsers = activeUsers;
	}

	public long getMobileEnrolledUsers() {
		return mobileEnrolledUsers;
	}

	public void setMobileEnrolledUsers(long mobileEnrolledUsers) {
		this.mobileEnrolledUsers = mobileEnrolledUsers;
	}

	public long getMobileBillableUsers() {
		return mobileBillableUsers;
	}

	public void setMobileBillableUsers(long mobileBillableUsers) {
		this.mobileBillableUsers = mobileBillableUsers;
	}

	public String getDatabaseURL() {
		return DatabaseURL;
	}

	public void setDatabaseURL(String databaseURL) {
		DatabaseURL = databaseURL;
	}

	public String getServerId() {
		return ServerId;
	}

	public void setServerId(String serverId) {
		ServerId = serverId;
	}

	public Date getEndDate() {
		return EndDate;
	}

	/**
	 * Keeps the caller's Date object itself, so later changes to that object show through
	 * getEndDate; setStartDate behaves the same way.
	 */
	public void setEndDate(Date endDate) {
		EndDate = endDate;
	}

	public Date getStartDate() {
		return StartDate;
	}

	public void setStartDate(Date startDate) {
		StartDate = startDate;
	}

	public int getNoOfMonths() {
		return NoOfMonths;
	}

	public void setNoOfMonths(int noOfMonths) {
		NoOfMonths = noOfMonths;
	}

	public long getEnrolledTrxSignUsers() {
		return enrolledTrxSignUsers;
	}

	public void setEnrolledTrxSignUsers(long enrolledTrxSignUsers) {
		this.enrolledTrxSignUsers = enrolledTrxSignUsers;
	}

	public long getBillableTrxSignUsers() {
		return billableTrxSignUsers;
	}

	public void setBillableTrxSignUsers(long billableTrxSignUsers) {
		this.billableTrxSignUsers = billableTrxSignUsers;
	}

	public long getWebAndMobileEnrolledUsers() {
		return webAndMobileEnrolledUsers;
	}

	public void setWebAndMobileEnrolledUsers(long webAndMobileEnrolledUsers) {
		this.webAndMobileEnrolledUsers = webAndMobileEnrolledUsers;
	}

	public long getWebAndMobileBillableUsers() {
		return webAndMobileBillableUsers;
	}

	public void setWebAndMobileBillableUsers(long webAndMobileBillableUsers) {
		this.webAndMobileBillableUsers = webAndMobileBillableUsers;
	}
	
}
