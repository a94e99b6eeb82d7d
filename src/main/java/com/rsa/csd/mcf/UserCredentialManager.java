package com.rsa.csd.mcf;

import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.policy.ActionCode;
import com.rsa.csd.dao.api.value.SessionValue;
import com.rsa.csd.mcf.acsp.AcspFactList;
import com.rsa.csd.mcf.acsp.AcspMetaDataList;
import com.rsa.csd.mcf.acsp.AcspProvisioningStatus;
import com.rsa.csd.mcf.acsp.AcspStatus;
import com.rsa.csd.mcf.acsp.AcspType;
import com.rsa.csd.mcf.payload.CredentialAuthResultPayload;
import com.rsa.csd.mcf.payload.CredentialAuthStatusRequestPayload;
import com.rsa.csd.mcf.payload.CredentialAuthStatusResponsePayload;
import com.rsa.csd.mcf.payload.CredentialChallengePayload;
import com.rsa.csd.mcf.payload.CredentialChallengeRequestPayload;
import com.rsa.csd.mcf.payload.CredentialDataPayload;
import com.rsa.csd.mcf.payload.CredentialManagementRequestPayload;
import com.rsa.csd.mcf.payload.CredentialManagementResponsePayload;

import java.util.List;
import java.util.Locale;

/**
 * Interface for managing ACSPs within a particular system for a specific user.
 *
 */
public interface UserCredentialManager {

  /**
   *
   * @param payload
   * @param userName
   * @param acspType
   * @param criticalAuth
   * @param allowCached
   * @param maxTimeout
   * @return CredentialAuthResultPayload
   * @throws McfException
   */
  CredentialAuthResultPayload authenticate(CredentialDataPayload payload, String userName,
      AcspType acspType, boolean criticalAuth, boolean allowCached,
      long maxTimeout) throws McfException;

  /**
   *
   * @param payload
   * @param userName
   * @param acspType
   * @param maxTimeout
   * @param nonCompletedSession
   * @param requestedUserName
   * @return CredentialChallengePayload
   * @throws McfException
   */
  CredentialChallengePayload challenge(CredentialChallengeRequestPayload payload, String userName,
      AcspType acspType, long maxTimeout, List<SessionValue> nonCompletedSession, String requestedUserName)
          throws McfException;

  /**
   *
   * @throws McfException
   */
  void destroy() throws McfException;

  /**
   *
   * @param acspType
   * @return String
   * @throws McfException
   */
  String getAcspAccountID(AcspType acspType) throws McfException;

  /**
   *
   * @param acspType
   * @return AcspFactList
   * @throws McfException
   */
  AcspFactList getAcspFacts(AcspType acspType) throws McfException;

  /**
   *
   * @return AcspFactList
   * @throws McfException
   */
  AcspFactList getAllAcspFacts() throws McfException;

  /**
   *
   * @param payload
   * @param userName
   * @param acspType
   * @return CredentialAuthStatusResponsePayload
   * @throws McfException
   */
  CredentialAuthStatusResponsePayload getAuthStatus(CredentialAuthStatusRequestPayload payload,
      String userName, AcspType acspType) throws McfException;

  /**
   *
   * @param status
   * @return AcspMetaDataList
   * @throws McfException
   */
  AcspMetaDataList getSystemAcsps(AcspStatus status) throws McfException;

  /**
   *
   * @return SystemCredentialManager
   * @throws McfException
   *
   */
  SystemCredentialManager getSystemCredentialManager() throws McfException;

  /**
   *
   * @param filterByCurrentStatus
   * @param refresh
   * @param clearException
   * @return AcspMetaDataList
   * @throws McfException
   */
  AcspMetaDataList getUserAcspMetaDataList(AcspStatus filterByCurrentStatus,
      boolean refresh, boolean clearException)
          throws McfException;

  /**
   *
   * @param userKey
   * @param groupName
   * @param locale
   * @param userName
   * @param acspInit
   * @throws McfException
   */
  void initialize(UserKey userKey, GroupName groupName, Locale locale,
      String userName, boolean acspInit) throws McfException;

  /**
   *
   * @param acspObject
   * @param acspType
   * @throws McfException
   */
  void initializeAcsp(Object acspObject, AcspType acspType) throws McfException;

  /**
   *
   * @param key
   * @param type
   * @throws McfException
   */
  void initializeAcsp(String key, AcspType type) throws McfException;

  /**
   *
   * @param acspType
   * @return boolean
   * @throws McfException
   */
  boolean isAcspAvailableForAuth(AcspType acspType) throws McfException;

  /**
   *
   * @param acspType
   * @return boolean
   * @throws McfException
   */
  boolean isAcspAvailableForManagement(AcspType acspType) throws McfException;

  /**
   *
   * @param acspType
   * @return boolean
   * @throws McfException
   */
  boolean isAcspEnabled(AcspType acspType) throws McfException;

  /**
   *
   * @return boolean
   */
  boolean isDestroyed();

  /**
   * To check if initialized.
   *
   * @return boolean
   */
  boolean isInitialized();

  /**
   *
   * @param payload
   * @param userName
   * @param acspType
   * @param enrollmentStatus
   * @param primaryAcsp
   * @return CredentialManagementResponsePayload
   * @throws McfException
   */
  CredentialManagementResponsePayload manage(CredentialManagementRequestPayload payload,
      String userName, AcspType acspType, AcspProvisioningStatus enrollmentStatus,
      ActionCode primaryAcsp) throws McfException;

  /**
   *
   * @throws McfException
   */
  void refreshCache() throws McfException;

  /**
   *
   * @param acspType
   * @param checkUserInitCompleted
   * @return boolean
   * @throws McfException
   */
  boolean isUserEnrolledOnAcsp(AcspType acspType, boolean checkUserInitCompleted) throws McfException;

  /**
   *
   * @throws McfException
   */
  void deleteAllAcspAccounts() throws McfException;

  /**
   *
   * @throws McfException
   */
  void clearAcspFailures() throws McfException;

  /**
   *
   * @throws McfException
   */
  void commit() throws McfException;
}
