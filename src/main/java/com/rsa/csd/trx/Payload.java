/*
 * Holds the details of one transaction as a mutable bean: amount, currency and due date, timing
 * and repetition settings, the source account, the payee's account and bank details, a transfer
 * medium and a free custom field. Each getter returns its field as stored and each setter
 * overwrites it without checks, so every field is null until set and nothing ties fields together.
 * Amounts and dates stay strings, so parsing, formats and ranges are left to the code that reads
 * them.
 */
package com.rsa.csd.trx;

import com.rsa.csd.api.event.attribute.transaction.ExecutionSpeed;
import com.rsa.csd.api.event.attribute.transaction.OtherAccountBankType;
import com.rsa.csd.api.event.attribute.transaction.OtherAccountOwnershipType;
import com.rsa.csd.api.event.attribute.transaction.OtherAccountType;
import com.rsa.csd.api.event.attribute.transaction.Schedule;
import com.rsa.csd.api.event.attribute.transaction.TransferMediumType;

public class Payload {
	/**
	 * Kept as text, so a value such as "10.50" is stored exactly as given, with no numeric parsing
	 * or rounding.
	 */
	private String amount;
	private String currency;
	/**
	 * No date format is enforced; any string is accepted.
	 */
	private String dueDate;
	/**
	 * Execution speed and schedule use the API's transaction attribute types, while recurring
	 * frequency on the next line stays free text.
	 */
	private ExecutionSpeed executionSpeed;
	private String recurringFrequency;
	private Schedule schedule;
	/**
	 * The source account is given by nickname and number, and either may be set without the other.
	 */
	private String fromAccountNickname;
	private String fromAccountNumber;
	private String payeeName;
	private String payeeAccountNumber;
	/**
	 * Held apart from payeeAccountNumber; the bean does not require either one.
	 */
	private String internationalAccountNumber;
	/**
	 * Ownership, account type and bank type of the payee use the API's other-account types.
	 */
	private OtherAccountOwnershipType payeeAccountOwnershipType;
	private OtherAccountType payeeAccountType;
	private OtherAccountBankType payeeAccountBankType;
	/**
	 * Routing code, country and reference code are plain strings with no format checks.
	 */
	private String payeeRoutingCode;
	private String payeeAccountCountry;
	private String payeeReferenceCode;
	private TransferMediumType transferMediumType;
	/**
	 * Open string for data the typed fields do not cover.
	 */
	private String customField;

	public String getAmount() {
		return amount;
	}
	public void setAmount(String value) {
		this.amount = value;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String value) {
		this.currency = value;
	}
	public String getDueDate() {
		return dueDate;
	}
	public void setDueDate(String value) {
		this.dueDate = value;
	}
	public ExecutionSpeed getExecutionSpeed() {
		return executionSpeed;
	}
	public void setExecutionSpeed(ExecutionSpeed value) {
		this.executionSpeed = value;
	}
	public String getRecurringFrequency() {
		return recurringFrequency;
	}
	public void setRecurringFrequency(String value) {
		this.recurringFrequency = value;
	}
	public Schedule getSchedule() {
		return schedule;
	}
	public void setSchedule(Schedule value) {
		this.schedule = value;
	}
	public String getFromAccountNickname() {
		return fromAccountNickname;
	}
	public void setFromAccountNickname(String value) {
		this.fromAccountNickname = value;
	}
	public String getFromAccountNumber() {
		return fromAccountNumber;
	}
	public void setFromAccountNumber(String value) {
		this.fromAccountNumber = value;
	}
	public String getPayeeName() {
		return payeeName;
	}
	public void setPayeeName(String value) {
		this.payeeName = value;
	}
	public String getPayeeAccountNumber() {
		return payeeAccountNumber;
	}
	public void setPayeeAccountNumber(String value) {
		this.payeeAccountNumber = value;
	}
	public String getInternationalAccountNumber() {
		return internationalAccountNumber;
	}
	public void setInternationalAccountNumber(String value) {
		this.internationalAccountNumber = value;
	}
	public OtherAccountOwnershipType getPayeeAccountOwnershipType() {
		return payeeAccountOwnershipType;
	}
	public void setPayeeAccountOwnershipType(OtherAccountOwnershipType value) {
		this.payeeAccountOwnershipType = value;
	}
	public OtherAccountType getPayeeAccountType() {
		return payeeAccountType;
	}
	public void setPayeeAccountType(OtherAccountType value) {
		this.payeeAccountType = value;
	}
	public OtherAccountBankType getPayeeAccountBankType() {
		return payeeAccountBankType;
	}
	public void setPayeeAccountBankType(OtherAccountBankType value) {
		this.payeeAccountBankType = value;
	}
	public String getPayeeRoutingCode() {
		return payeeRoutingCode;
	}
	public void setPayeeRoutingCode(String value) {
		this.payeeRoutingCode = value;
	}
	public String getPayeeAccountCountry() {
		return payeeAccountCountry;
	}
	public void setPayeeAccountCountry(String value) {
		this.payeeAccountCountry = value;
	}
	public String getPayeeReferenceCode() {
		return payeeReferenceCode;
	}
	public void setPayeeReferenceCode(String value) {
		this.payeeReferenceCode = value;
	}
	public TransferMediumType getTransferMediumType() {
		return transferMediumType;
	}
	public void setTransferMediumType(TransferMediumType value) {
		this.transferMediumType = value;
	}
	public String getCustomField() {
		return customField;
	}
	public void setCustomField(String value) {
		this.customField = value;
	}
}
