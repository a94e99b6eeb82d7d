package com.rsa.csd.dao.api.value;

import com.taldania.utils.Utils;
import com.rsa.csd.api.UserKey;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

/**
    unlike the VO wrappers for session, transaction and device, which remain static once 
    inserted into the DB, users of SessionValue can update State, AuthenticationCredentials, 
    ClientSessionID anytime to reflect changes to the session. AuthenticationCredentials 
    should only be set by the Engine as the data from the client is untrusted.
*/
public class SessionValue
{
	/**
	 * Regex-escaped forms of the two plain delimiters below, for use with String.split.
	 */
	public static final String AUTH_METHODS_REGEX_INNER_DELIMITER = "\\|\\|";
	public static final String AUTH_METHODS_REGEX_DELIMITER = "\\&\\&";
	/**
	 * Separates a method from its expiration inside one entry; entries are joined with "&&".
	 */
	public static final String AUTH_METHOD_EXPIRATION_DELIMITER = "||";
	public static final String AUTH_METHODS_DELIMITER = "&&";
		
    private int internalID;
    private UserKey userKey;
    private String deviceID;
    private String clientSessionId;
    private String sessionID;
    private String policyActionOutcome;
    /** set from Engine with Authentication credentials used for this session */
    private String authenticationCredentials;
    
    /** set from Engine with Required credentials to validate the session */
    private String requiredCredentials;

    private Timestamp createDate;
    private Timestamp lastModifiedDate;
    private boolean deleted;
    private Date expiration;
    private List<TransactionValue> transactionValueList;
    private String sessionOwner;
    private String inUse;
    private String userId;
    /** This is the enrollment status */
    private String eventNotification;
    
    private String additionalInfo;
    
    /** This is a flag used to validate a trusted device */
    private boolean updateCre;
    
    private int mockChallengeFailures;
        
    

    
	/**
	 * @return the policyActionOutcome
	 */
	public String getPolicyActionOutcome() {
		return policyActionOutcome;
	}

	/**
	 * @param policyActionOutcome the policyActionOutcome to set
	 */
	public void setPolicyActionOutcome(String policyActionOutcome) {
		this.policyActionOutcome = policyActionOutcome;
	}

	public boolean isUpdateCre() {
		return updateCre;
	}

	public void setUpdateCre(boolean updateCre) {
		this.updateCre = updateCre;
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}

	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getInternalID() {
		return internalID;
	}

	public void setInternalID(int internalID) {
		this.internalID = internalID;
	}

	public String getAuthenticationCredentials() {
		return authenticationCredentials;
	}

	public void setAuthenticationCredentials(String authenticationCredentials) {
		this.authenticationCredentials = authenticationCredentials;
	}

	public String getClientSessionId() {
		return clientSessionId;
	}

	public void setClientSessionId(String clientSessionId) {
		this.clientSessionId = clientSessionId;
	}

	public Timestamp getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Timestamp createDate) {
		this.createDate = createDate;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getInUse(){
		return this.inUse;
	}

	public void setInUse(String inUse){
		this.inUse = inUse;
	}

	public Timestamp getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(Timestamp lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	/**
	 * @return the session owner, or null if it is not set
	 */
	public String getSessionOwner() {
		if(Utils.isNull(sessionOwner)) return null;
		return sessionOwner;
	}

	public void setSessionOwner(String sessionOwner) {
		this.sessionOwner = sessionOwner;
	}

	public List<TransactionValue> getTransactionValueList() {
		return transactionValueList;
	}

	public void setTransactionValueList(
			List<TransactionValue> transactionValueList) {
		this.transactionValueList = transactionValueList;
	}

	public UserKey getUserKey() {
		return userKey;
	}

	public void setUserKey(UserKey userKey) {
		this.userKey = userKey;
	}

	/**
	 * @return the requiredCredentials
	 */
	public String getRequiredCredentials() {
		return requiredCredentials;
	}

	/**
	 * @param anyTokensFound the requiredCredentials to set
	 */
	public void setRequiredCredentials(String anyTokensFound) {
		this.requiredCredentials = anyTokensFound;
	}

	/**
	 * @return the mockChallengeFailures
	 */
	public int getMockChallengeFailures() {
		return mockChallengeFailures;
	}

	/**
	 * @param inMockChallengeFailures the mockChallengeFailures to set
	 */
	public void setMockChallengeFailures(int inMockChallengeFailures) {
		this.mockChallengeFailures = inMockChallengeFailures;
	}

	/**
	 * @return the deleted
	 */
	public boolean isDeleted() {
		return deleted;
	}

	/**
	 * @param inDeleted the deleted to set
	 */
	public void setDeleted(boolean inDeleted) {
		this.deleted = inDeleted;
	}

	/**
	 * @return the expiration
	 */
	public Date getExpiration() {
		return expiration;
	}

	/**
	 * @param inExpiration the expiration to set
	 */
	public void setExpiration(Date inExpiration) {
		this.expiration = inExpiration;
	}

	/**
	 * @return the eventNotification
	 */
	public String getEventNotification() {
		return eventNotification;
	}

	/**
	 * @param eventNotification the eventNotification to set
	 */
	public void setEventNotification(String eventNotification) {
		this.eventNotification = eventNotification;
	}

}
