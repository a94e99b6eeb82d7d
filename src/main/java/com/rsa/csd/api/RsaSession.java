/*
 * Extends a session with required, collectable and authenticated Acsp lists, a bound RsaUser, a
 * device request payload and its transactions. The session is set up from user key, device
 * request, user type, group and locale. createTransaction, getCurrentTransaction and
 * commitCurrentTransaction manage the active transaction, and persist writes the session back and
 * returns an ErrorCode. Temporary, new-session and need-to-update flags travel with the session,
 * alongside a mock challenge failure count.
 */
package com.rsa.csd.api;

import com.taldania.impl.ErrorCode;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.dao.api.value.TransactionValue;
import com.rsa.csd.mcf.AuthenticatedAcsp;
import com.rsa.csd.mcf.AuthenticatedAcspList;
import com.rsa.csd.mcf.CollectableAcspList;
import com.rsa.csd.mcf.RequiredAcsp;
import com.rsa.csd.mcf.RequiredAcspList;
import com.rsa.csd.mcf.acsp.AcspException;
import com.rsa.csd.mcf.acsp.AcspFactList;
import com.rsa.csd.mcf.acsp.AcspType;
import com.rsa.csd.mcf.acsp.device.payload.DeviceRequest;

import java.util.List;
import java.util.Locale;

public interface RsaSession extends PassMarkSession {
   String DELIMETER = ",";

   void setAcspFacts(AcspFactList facts);

   void setRequiredAcspList(RequiredAcspList requiredAcspList);

   CollectableAcspList getCollectableAcspList();

   /**
    * Adding a required entry declares RsaException, but removing one declares AcspException, so
    * callers must catch each type separately.
    */
   void addRequiredAcsp(RequiredAcsp acsp) throws RsaException;

   void removeRequiredAcsp(AcspType acspType) throws AcspException;

   void removeAllRequiredAcsps();

   void addAuthenticatedAcsp(AuthenticatedAcsp acsp) throws AcspException;

   void removeAuthenticatedAcsp(AuthenticatedAcsp acsp) throws AcspException;

   AuthenticatedAcspList getAuthenticatedAcspList();

   RequiredAcspList getRequiredAcspList();

   void setDeviceRequestPayload(DeviceRequest request);

   void setRsaUser(RsaUser user);

   Fact getSessionFact();

   void init(UserKey userKey, DeviceRequest request, UserType userType, GroupName groupName, Locale locale) throws PassMarkException;

   RsaUser getRsaUser();

   RsaTransaction createTransaction() throws RsaException;

   RsaTransaction getCurrentTransaction();

   RsaTransaction getTransactionById(String transactionId);

   /**
    * Rebuilds a transaction from a stored TransactionValue instead of creating a fresh one.
    */
   void reCreateTransactionByValue(TransactionValue transaction) throws RsaException;

   void commitCurrentTransaction();

   void setTemporary(boolean isTemporary);

   boolean isTemporary();

   boolean isNewSession();

   void setNewSession(boolean isNewSession);

   ErrorCode persist(boolean isAllUsers, boolean isImmediateCommit) throws PassMarkException;

   /**
    * This overload also takes session state and authentication status strings. The two booleans
    * choose all users versus one and immediate versus deferred commit.
    */
   ErrorCode persist(boolean isAllUsers, boolean isImmediateCommit, String sessionState, String authenticationStatus) throws PassMarkException;

   void releaseResources();

   int getMockChallengeFailures();

   void setMockChallengeFailures(int failures);

   boolean isNeedToUpdateSession();

   void setNeedToUpdateSession(boolean isNeedToUpdateSession);

   void removeFromCache();

   List<String> getInnerEvents();

   boolean isSettingErrorInHeader();

   /**
    * Pairs with isSettingErrorInHeader, recording whether an error should be flagged in the status
    * header.
    */
   void addErrorToStatusHeader(boolean isError);

   void setReaperStringForOpenCase(String reaperStringForOpenCase);

   String getReaperStringForOpenCase();

   long getSessionExpiration();
}
