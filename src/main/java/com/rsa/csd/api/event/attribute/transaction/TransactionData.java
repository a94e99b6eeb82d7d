package com.rsa.csd.api.event.attribute.transaction;

import com.rsa.csd.api.event.attribute.account.AccountData;
import com.rsa.csd.api.event.attribute.account.Amount;

/**
 * Mutable holder for transaction attributes. Object fields stay null until their setter is called,
 * and setters store the reference they are given.
 */
public class TransactionData {

	private Amount amount;
	private Amount previousAmount;
	/**
	 * Dates are kept as plain strings. No format is checked here.
	 */
	private String dueDate;
	private String estimatedDeliveryDate;
	private ExecutionSpeed executionSpeed;
	private AccountData myAccountData;
	private AccountData otherAccountData;
	private OtherAccountType otherAccountType;
	private OtherAccountOwnershipType otherAccountOwnershipType;
	private OtherAccountBankType otherAccountBankType;
	/**
	 * Defaults to 0 until a value other than Integer.MIN_VALUE is set.
	 */
	private int recurringFrequency;
	private Schedule schedule;
	private TransferMediumType transferMediumType;

	/**
	 * @return the amount
	 */
	public Amount getAmount() {
		return amount;
	}

	/**
	 * @return the dueDate
	 */
	public String getDueDate() {
		return dueDate;
	}

	/**
	 * @return the estimatedDeliveryDate
	 */
	public String getEstimatedDeliveryDate() {
		return estimatedDeliveryDate;
	}

	/**
	 * @return the executionSpeed
	 */
	public ExecutionSpeed getExecutionSpeed() {
		return executionSpeed;
	}

	/**
	 * @return the otherAccountData
	 */
	public AccountData getOtherAccountData() {
		return otherAccountData;
	}

	/**
	 * @return the recurringFrequency
	 */
	public int getRecurringFrequency() {
		return recurringFrequency;
	}

	/**
	 * @return the schedule
	 */
	public Schedule getSchedule() {
		return schedule;
	}

	/**
	 * @param amount
	 *            the amount to set
	 */
	public void setAmount(Amount amount) {
		this.amount = amount;
	}

	/**
	 * @param dueDate
	 *            the dueDate to set
	 */
	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	/**
	 * @param estimatedDeliveryDate
	 *            the estimatedDeliveryDate to set
	 */
	public void setEstimatedDeliveryDate(String estimatedDeliveryDate) {
		this.estimatedDeliveryDate = estimatedDeliveryDate;
	}

	/**
	 * @param executionSpeed
	 *            the executionSpeed to set
	 */
	public void setExecutionSpeed(ExecutionSpeed executionSpeed) {
		this.executionSpeed = executionSpeed;
	}

	/**
	 * @param otherAccountData
	 *            the otherAccountData to set
	 */
	public void setOtherAccountData(AccountData otherAccountData) {
		this.otherAccountData = otherAccountData;
	}

	/**
	 * @param recurringFrequency
	 *            the recurringFrequency to set; Integer.MIN_VALUE is ignored
	 */
	public void setRecurringFrequency(int recurringFrequency) {
		if (recurringFrequency != Integer.MIN_VALUE) {
			this.recurringFrequency = recurringFrequency;
		}
	}

	/**
	 * @param schedule
	 *            the schedule to set
	 */
	public void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}

	/**
	 * @return the myAccountData
	 */
	public AccountData getMyAccountData() {
		return myAccountData;
	}

	/**
	 * @param myAccountData
	 *            the myAccountData to set
	 */
	public void setMyAccountData(AccountData myAccountData) {
		this.myAccountData = myAccountData;
	}

	/**
	 * @return the previousAmount
	 */
	public Amount getPreviousAmount() {
		return previousAmount;
	}

	/**
	 * @param previousAmount
	 *            the previousAmount to set
	 */
	public void setPreviousAmount(Amount previousAmount) {
		this.previousAmount = previousAmount;
	}

	/**
	 * @return the transferMediumType
	 */
	public TransferMediumType getTransferMediumType() {
		return transferMediumType;
	}

	/**
	 * @param transferMediumType
	 *            the transferMediumType to set
	 */
	public void setTransferMediumType(TransferMediumType transferMediumType) {
		this.transferMediumType = transferMediumType;
	}
	
	public OtherAccountBankType getOtherAccountBankType() {
		return this.otherAccountBankType;
	}

	public void setOtherAccountBankType(OtherAccountBankType otherAccountBankType) {
		this.otherAccountBankType = otherAccountBankType;
	}

	public OtherAccountOwnershipType getOtherAccountOwnershipType() {
		return this.otherAccountOwnershipType;
	}

	public void setOtherAccountOwnershipType(
			OtherAccountOwnershipType otherAccountOwnershipType) {
		this.otherAccountOwnershipType = otherAccountOwnershipType;
	}

	public OtherAccountType getOtherAccountType() {
		return this.otherAccountType;
	}

	public void setOtherAccountType(OtherAccountType otherAccountType) {
		this.otherAccountType = otherAccountType;
	}
}
