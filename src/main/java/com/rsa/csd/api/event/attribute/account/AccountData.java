/*
 * Carries the details of one account in a transaction event as a mutable bean: callers fill it
 * through the setters and readers get the same values back, with no parsing, checks or derived
 * values in between. Object fields stay null until set, while the two primitive fields default to
 * false and 0, so an unset value cannot be told apart from a real false or zero.
 */
package com.rsa.csd.api.event.attribute.account;

/**
 * An account of a transaction: the user's own, or the other party's. Dates are strings in the
 * API's date format.
 */
public class AccountData {

    /**
     * The local and international numbers are stored separately; nothing keeps them consistent or
     * fills one from the other.
     */
    private String accountNumber;
    private String internationalAccountNumber;
    private String accountName;
    /**
     * The typed account kind and the free-text client-defined kind are independent fields; either,
     * both or neither may be set.
     */
    private AccountType accountType;
    private String clientDefinedAccountType;
    private AccountOwnershipType accountOwnershipType;
    private AccountRelationType accountRelationType;
    private String accountNickName;
    private String accountCategory;
    private String accountCountry;
    /**
     * Routing, reference and SWIFT codes are kept as the given strings, with no format check.
     */
    private String routingCode;
    private String referenceCode;
    private String swiftCode;
    /**
     * Dates are kept as the caller's strings and never parsed here, so a malformed date passes
     * through unnoticed until something reads it.
     */
    private String accountOpenedDate;
    private String accountLastCreditGrantDate;
    /**
     * The five Amount fields are independent: nothing here relates balance, limit, credits used or
     * turnover to one another.
     */
    private Amount accountBalance;
    private Amount accountCreditLimit;
    private Amount accountCreditsUsed;
    private Amount accountDailyLimit;
    private Amount accountCreditsTurnover;
    /**
     * A primitive boolean, so an account never marked is reported as not liquid.
     */
    private boolean liquid;
    /**
     * Kept apart from the liquid flag; setting one does not change the other.
     */
    private String nextLiquidDate;
    /**
     * A primitive int defaulting to 0 with no range check, so this field alone cannot tell "no
     * score" from a score of zero.
     */
    private int externalRiskScore;

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getInternationalAccountNumber() {
        return internationalAccountNumber;
    }

    public void setInternationalAccountNumber(String internationalAccountNumber) {
        this.internationalAccountNumber = internationalAccountNumber;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    /**
     * Stores the reference as given; passing null clears the type.
     */
    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }

    public String getClientDefinedAccountType() {
        return clientDefinedAccountType;
    }

    public void setClientDefinedAccountType(String clientDefinedAccountType) {
        this.clientDefinedAccountType = clientDefinedAccountType;
    }

    public AccountOwnershipType getAccountOwnershipType() {
        return accountOwnershipType;
    }

    public void setAccountOwnershipType(AccountOwnershipType accountOwnershipType) {
        this.accountOwnershipType = accountOwnershipType;
    }

    public AccountRelationType getAccountRelationType() {
        return accountRelationType;
    }

    public void setAccountRelationType(AccountRelationType accountRelationType) {
        this.accountRelationType = accountRelationType;
    }

    public String getAccountNickName() {
        return accountNickName;
    }

    public void setAccountNickName(String accountNickName) {
        this.accountNickName = accountNickName;
    }

    public String getAccountCategory() {
        return accountCategory;
    }

    public void setAccountCategory(String accountCategory) {
        this.accountCategory = accountCategory;
    }

    public String getAccountCountry() {
        return accountCountry;
    }

    public void setAccountCountry(String accountCountry) {
        this.accountCountry = accountCountry;
    }

    public String getRoutingCode() {
        return routingCode;
    }

    public void setRoutingCode(String routingCode) {
        this.routingCode = routingCode;
    }

    public String getReferenceCode() {
        return referenceCode;
    }

    public void setReferenceCode(String referenceCode) {
        this.referenceCode = referenceCode;
    }

    public String getSwiftCode() {
        return swiftCode;
    }

    public void setSwiftCode(String swiftCode) {
        this.swiftCode = swiftCode;
    }

    public String getAccountOpenedDate() {
        return accountOpenedDate;
    }

    public void setAccountOpenedDate(String accountOpenedDate) {
        this.accountOpenedDate = accountOpenedDate;
    }

    public String getAccountLastCreditGrantDate() {
        return accountLastCreditGrantDate;
    }

    public void setAccountLastCreditGrantDate(String accountLastCreditGrantDate) {
        this.accountLastCreditGrantDate = accountLastCreditGrantDate;
    }

    public Amount getAccountBalance() {
        return accountBalance;
    }

    /**
     * Stores the caller's Amount object itself, not a copy.
     */
    public void setAccountBalance(Amount accountBalance) {
        this.accountBalance = accountBalance;
    }

    public Amount getAccountCreditLimit() {
        return accountCreditLimit;
    }

    public void setAccountCreditLimit(Amount accountCreditLimit) {
        this.accountCreditLimit = accountCreditLimit;
    }

    public Amount getAccountCreditsUsed() {
        return accountCreditsUsed;
    }

    public void setAccountCreditsUsed(Amount accountCreditsUsed) {
        this.accountCreditsUsed = accountCreditsUsed;
    }

    public Amount getAccountDailyLimit() {
        return accountDailyLimit;
    }

    public void setAccountDailyLimit(Amount accountDailyLimit) {
        this.accountDailyLimit = accountDailyLimit;
    }

    public Amount getAccountCreditsTurnover() {
        return accountCreditsTurnover;
    }

    public void setAccountCreditsTurnover(Amount accountCreditsTurnover) {
        this.accountCreditsTurnover = accountCreditsTurnover;
    }

    public boolean isLiquid() {
        return liquid;
    }

    /**
     * Sets the flag only; nextLiquidDate is neither changed nor cleared.
     */
    public void setLiquid(boolean liquid) {
        this.liquid = liquid;
    }

    public String getNextLiquidDate() {
        return nextLiquidDate;
    }

    public void setNextLiquidDate(String nextLiquidDate) {
        this.nextLiquidDate = nextLiquidDate;
    }

    public int getExternalRiskScore() {
        return externalRiskScore;
    }

    /**
     * Stores any int as given, negative values included.
     */
    public void setExternalRiskScore(int externalRiskScore) {
        this.externalRiskScore = externalRiskScore;
    }
}
