/*
 * Groups a user's account dates, balance totals and nested UserAddress and UserName objects as a
 * plain bean. Each setter stores the reference it receives, so later changes made to a passed
 * Amount, UserAddress or UserName show through this object.
 */
package com.rsa.csd.api.event.attribute.user;

import com.rsa.csd.api.event.attribute.account.Amount;

/**
 * What the bank knows of a user's accounts and online service. Dates are strings in the API's date
 * format.
 */
public class UserData {

    /**
     * The three dates are stored as unparsed strings, so a wrong format goes unnoticed here.
     */
    private String lastAccountOpenDate;
    private String lastOnlineServicePasswordChangeDate;
    private String onlineServiceEnrollDate;
    /**
     * Each total is set independently; nothing derives totalCreditsUsed from totalCreditLimit and
     * totalAvailableBalance or checks them against each other.
     */
    private Amount totalAvailableBalance;
    private Amount totalCreditLimit;
    private Amount totalCreditsUsed;
    private UserAddress userAddress;
    /**
     * The field and its accessors are named userNameData, not userName, so bean-style tools see a
     * property called "userNameData".
     */
    private UserName userNameData;

    public String getLastAccountOpenDate() {
        return lastAccountOpenDate;
    }

    public void setLastAccountOpenDate(String lastAccountOpenDate) {
        this.lastAccountOpenDate = lastAccountOpenDate;
    }

    public String getLastOnlineServicePasswordChangeDate() {
        return lastOnlineServicePasswordChangeDate;
    }

    public void setLastOnlineServicePasswordChangeDate(String lastOnlineServicePasswordChangeDate) {
        this.lastOnlineServicePasswordChangeDate = lastOnlineServicePasswordChangeDate;
    }

    public String getOnlineServiceEnrollDate() {
        return onlineServiceEnrollDate;
    }

    public void setOnlineServiceEnrollDate(String onlineServiceEnrollDate) {
        this.onlineServiceEnrollDate = onlineServiceEnrollDate;
    }

    public Amount getTotalAvailableBalance() {
        return totalAvailableBalance;
    }

    public void setTotalAvailableBalance(Amount totalAvailableBalance) {
        this.totalAvailableBalance = totalAvailableBalance;
    }

    public Amount getTotalCreditLimit() {
        return totalCreditLimit;
    }

    public void setTotalCreditLimit(Amount totalCreditLimit) {
        this.totalCreditLimit = totalCreditLimit;
    }

    public Amount getTotalCreditsUsed() {
        return totalCreditsUsed;
    }

    public void setTotalCreditsUsed(Amount totalCreditsUsed) {
        this.totalCreditsUsed = totalCreditsUsed;
    }

    public UserAddress getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(UserAddress userAddress) {
        this.userAddress = userAddress;
    }

    public UserName getUserNameData() {
        return userNameData;
    }

    public void setUserNameData(UserName userNameData) {
        this.userNameData = userNameData;
    }
}
