/*
 * Manages one user's acsps (credential providers) for one session. It loads the user's stored acsp
 * metadata into a per-instance cache and adds default and client-managed entries from the system
 * level. It routes challenge, authenticate, getAuthStatus and manage calls to the acsp of the
 * requested type, and keeps counters around each call. A challenge raises the attempt count and
 * the per-session try count in the SESSION_ACSP store, and may lock the user. A final failed
 * result raises the fail count, may lock the user, and lowers the session try count. initialize
 * must run first, since most public methods throw while the initialized flag is false. Billing
 * rows are created on challenge and updated on results when the system metadata's bill flag is
 * set.
 */
package com.rsa.csd.impl;

import com.taldania.api.IAdditionalInfo;
import com.taldania.api.UserStatus;
import com.taldania.config.PassMarkConfigException;
import com.taldania.dao.api.DAOFactory;
import com.taldania.impl.PassMarkSessionImpl;
import com.taldania.utils.AuditLogger;
import com.taldania.utils.DateTimeUtils;
import com.taldania.utils.Utils;
import com.rsa.acsp.AcspAuthStatusResponse;
import com.rsa.acsp.AcspAuthenticationRequest;
import com.rsa.acsp.CallStatus;
import com.rsa.acsp.CallStatusCode;
import com.rsa.acsp.StatusDescription;
import com.rsa.csd.api.GroupKey;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.RsaSession;
import com.rsa.csd.api.RsaSystem;
import com.rsa.csd.api.RsaTransaction;
import com.rsa.csd.api.RsaUser;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserName;
import com.rsa.csd.api.event.AuthenticationLevel;
import com.rsa.csd.api.event.EventData;
import com.rsa.csd.api.event.EventDataList;
import com.rsa.csd.api.event.EventType;
import com.rsa.csd.api.policy.ActionCode;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.MCFConfigService;
import com.rsa.csd.dao.api.McfDAO;
import com.rsa.csd.dao.api.SessionDAO;
import com.rsa.csd.dao.api.value.AcspValue;
import com.rsa.csd.dao.api.value.BillingTransactionValue;
import com.rsa.csd.dao.api.value.SessionAcspValue;
import com.rsa.csd.dao.api.value.SessionValue;
import com.rsa.csd.dao.hibernate.SessionAcspHibernateDaoImpl;
import com.rsa.csd.forensic.casemanagement.CaseManagementHandler;
import com.rsa.csd.mcf.AcspFactory;
import com.rsa.csd.mcf.AuthenticatedAcsp;
import com.rsa.csd.mcf.McfException;
import com.rsa.csd.mcf.McfUtility;
import com.rsa.csd.mcf.SystemCredentialManager;
import com.rsa.csd.mcf.UserCredentialManager;
import com.rsa.csd.mcf.acsp.AcspFactList;
import com.rsa.csd.mcf.acsp.AcspList;
import com.rsa.csd.mcf.acsp.AcspMetaData;
import com.rsa.csd.mcf.acsp.AcspMetaDataList;
import com.rsa.csd.mcf.acsp.AcspMetaDataNavigator;
import com.rsa.csd.mcf.acsp.AcspNavigator;
import com.rsa.csd.mcf.acsp.AcspProvisioningStatus;
import com.rsa.csd.mcf.acsp.AcspStatus;
import com.rsa.csd.mcf.acsp.AcspType;
import com.rsa.csd.mcf.acsp.AuthCredentialServiceProvider;
import com.rsa.csd.mcf.acsp.generic.AcspWrapper;
import com.rsa.csd.mcf.acsp.generic.data.AcspAuthStatusResponseData;
import com.rsa.csd.mcf.acsp.generic.data.AcspAuthenticationRequestData;
import com.rsa.csd.mcf.acsp.generic.data.TimedoutAuthResultPayload;
import com.rsa.csd.mcf.acsp.oob.OOBTokenAcsp;
import com.rsa.csd.mcf.billing.MCFBillingManager;
import com.rsa.csd.mcf.billing.api.IMCFBillingManager;
import com.rsa.csd.mcf.payload.AuthStatusCode;
import com.rsa.csd.mcf.payload.AuthenticationResult;
import com.rsa.csd.mcf.payload.CredentialAuthResultPayload;
import com.rsa.csd.mcf.payload.CredentialAuthStatusRequestPayload;
import com.rsa.csd.mcf.payload.CredentialAuthStatusResponsePayload;
import com.rsa.csd.mcf.payload.CredentialChallengePayload;
import com.rsa.csd.mcf.payload.CredentialChallengeRequestPayload;
import com.rsa.csd.mcf.payload.CredentialDataPayload;
import com.rsa.csd.mcf.payload.CredentialManagementRequestPayload;
import com.rsa.csd.mcf.payload.CredentialManagementResponsePayload;
import com.rsa.csd.trx.TrxSignAuthStatusResponse;
import com.rsa.csd.trx.TrxSignAuthenticationRequest;
import com.rsa.csd.utils.CollectionUtils;
import com.rsa.csd.wrapper.AcspValueWrapper;
import com.rsa.unified.entities.policymanager.enums.Action;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Instances hold per-user, per-session state in the fields declared near the end of the class, and
 * every method reads or changes that shared state.
 */
public class UserCredentialManagerImpl implements UserCredentialManager {

	/**
	 * Leaves every field at its default; initialize sets the user, org, group, session and locale
	 * that the other methods rely on.
	 */
	public UserCredentialManagerImpl() {

	}

	/**
	 * @param credentialDataPayload
	 * @param transactionId
	 * @return com.rsa.csd.mcf.payload.CredentialAuthResultPayload
	 */

	public CredentialAuthResultPayload authenticate(CredentialDataPayload credentialDataPayload, String transactionId, AcspType acspType, boolean isTransactionTimedout, boolean newSession,
			long creationTime) throws McfException {
		// Authenticates through the acsp, or builds a timed-out result without calling it, then
		// applies post-authentication counters, billing and, for count-managed acsps, a decrement
		// of this session's try count. Every throwable is wrapped in McfException.
		try {
			// The typed check fails for a null type or a cleared flag, and for non-default types
			// it also loads acsps and rejects the type when the enabled check throws.
			if (!isInitialized(acspType)) {
				throw new McfException("This UserCredentialManager is not initialized yet.");
			}

			// With checkStatus true, a persistent user who is not enrolled on a non-client-managed
			// acsp is rejected, as is any status other than ACTIVE, PENDING or UNLOCKED.
			AuthCredentialServiceProvider acsp = getOrCreateUserAcsp(acspType, true);
			assert (acsp != null);
			CredentialAuthResultPayload credentialAuthResultPayload;
			SessionAcspHibernateDaoImpl sessionAcspHibernateDaoImpl = null;
			SessionDAO session = (SessionDAO) DAOFactory.getDAO("Session");

			// The timed-out branch never touches the SESSION_ACSP store, so no stored additional
			// info is applied to the acsp.
			if (isTransactionTimedout) {
				credentialAuthResultPayload = new TimedoutAuthResultPayload();
			} else {
				sessionAcspHibernateDaoImpl = (SessionAcspHibernateDaoImpl) DAOFactory.getDAO("SessionAcsp");
				// The sessionAcspValue field persists across calls on this instance, so the store
				// is only queried when it is still unset and the session is not new.
				if (!newSession && sessionAcspValue == null) {

					SessionValue sessionValue = session.getbySession(sessionId);
					if (sessionValue != null) {
						// The acsp-specific timeout is in seconds and becomes an absolute deadline
						// in ms from the session's create time, e.g. 300 s on a session created at
						// 1,000,000 ms gives 1,300,000.
						long sessionAcspTimeOut = (PassMarkSessionImpl.extractTimeOut(sessionValue.getAdditionalInfo(), acsp.getAcspType())) * 1000L;
						sessionAcspValue = sessionAcspHibernateDaoImpl.getBySessionAndAcspId(acsp.getAcspMetadata().getAcspId(), sessionId, sessionAcspTimeOut
								+ sessionValue.getCreateDate().getTime());
					}

					// Set Additional info of Authentication type if
					// sessionAcsp is not null.
					if (sessionAcspValue != null) {
						IAdditionalInfo additionalInfo = acsp.getAdditionalInfo();
						if (additionalInfo != null) {
							additionalInfo.fromString(sessionAcspValue.getAdditionalInfo());
						}
					}
				}
				// The additional info saved at challenge time is loaded into the acsp before it
				// authenticates, so the acsp can use state recorded by the challenge.
				if (sessionAcspValue != null) {

					IAdditionalInfo additionalInfo = acsp.getAdditionalInfo();
					if (additionalInfo != null) {
						additionalInfo.fromString(sessionAcspValue.getAdditionalInfo());

					}

				}
				credentialAuthResultPayload = acsp.authenticate(credentialDataPayload, transactionId);
			}

			CallStatus callStatus = credentialAuthResultPayload.getCallStatus();

			if (credentialAuthResultPayload == null) throw new McfException("acsp.authenticate should never return a null payload");

			// Copies the acsp's string and binary data into the cached metadata for this type, so
			// a later commit or update writes the acsp's current data.
			populateAcspMetadataWithAdditionalInfo(null, acspType, acsp);

			AuthenticationResult authenticationResult = credentialAuthResultPayload.getAuthenticationResult();
			if (authenticationResult == null) throw new McfException("credentialAuthResultPayload.getAuthenticationResult should never return a null result");
			boolean offline = false, biovalidated = false;

			// Offline and bio flags come only from a TrxSign request; for any other payload both
			// stay false, and they affect only the TRXSIGN level choice in
			// handlePostAuthentication.
			TrxSignAuthenticationRequest trxSignAuthenticationRequest = getTrxSignAuthnRequest(credentialDataPayload);
			if (trxSignAuthenticationRequest != null) {
				offline = trxSignAuthenticationRequest.getIsOffline();
				biovalidated = trxSignAuthenticationRequest.getBioValidation();
			}

			handlePostAuthentication(acspType, authenticationResult, offline, biovalidated);
			// A non-PENDING result is marked as counted, so a later getAuthStatus on the same
			// transaction does not apply the fail or success counters a second time.
			if (!AuthStatusCode.PENDING.equals(authenticationResult.returnAuthStatusCode())) countedTransactions.add(transactionId);

			AcspMetaData sysAcspMetaData = getSystemAcspMetaData(acspType);
			String status = callStatus.getStatusCode();
			// The billing channel status is built as "Status." plus the call status code and its
			// description, e.g. code SUCCESS gives "Status.SUCCESS".
			String[] channelStatus = { "Status." + status, callStatus.getStatusDescription() };
			// Nothing is written unless the system metadata for this type has its bill flag set.
			updateBillingStatus(transactionId, sysAcspMetaData, status, channelStatus);
			// The one decrement of remaining attempts. It reloads the row, so a count cached by an
			// earlier call is never written back, and it skips the write when the count is already 0.
			if (acsp.isCountFailureManaged()) {
				AcspMetaData acspMetaData = populateAcspMetadataWithAdditionalInfo(null, acspType, acsp);
				// The status string is compared with SUCCESS only, so PENDING and timed-out
				// results also take this branch.
				if (!AuthStatusCode.SUCCESS.toString().equals(credentialAuthResultPayload.getAuthenticationResult().getAuthStatusCode())) {
					sessionAcspHibernateDaoImpl = (SessionAcspHibernateDaoImpl) DAOFactory.getDAO("SessionAcsp");
					SessionValue sessionValue = session.getbySession(sessionId);
					if (sessionValue != null) {
						long expiration = (PassMarkSessionImpl.extractTimeOut(sessionValue.getAdditionalInfo(), acsp.getAcspType()));
						// This deadline starts from the creationTime argument rather than the
						// session's create date, e.g. a 60 s timeout and creationTime 5,000 give
						// 65,000.
						expiration = expiration * 1000L + creationTime;
						sessionAcspValue = sessionAcspHibernateDaoImpl.getBySessionAndAcspId(acspMetaData.getAcspId(), sessionId, expiration);
					} else {
						sessionAcspValue = null;
					}

					if (sessionAcspValue != null) {
						// A count already at 0 is left alone, so the stored try count never goes
						// below zero here.
						if (sessionAcspValue.getChallengeTryCount() != 0) {
							sessionAcspValue.setChallengeTryCount(sessionAcspValue.getChallengeTryCount() - 1);
							sessionAcspHibernateDaoImpl.updateSessionAcsp(sessionAcspValue);
						}
					}
				}
			}

			return credentialAuthResultPayload;
		} catch (Throwable e) {
			// Any failure, including the McfExceptions thrown above, is wrapped again so callers
			// only see McfException.
			throw new McfException(e);
		}

	}

	/**
	 * @param credentialChallengeRequestPayload
	 * @param transactionId
	 * @return com.rsa.csd.mcf.payload.CredentialChallengePayload
	 */
	public CredentialChallengePayload challenge(CredentialChallengeRequestPayload credentialChallengeRequestPayload, String transactionId, AcspType acspType, long creationTime,
			List<SessionValue> openSessions, String eventType) throws McfException {

		// Sends a challenge through the acsp for this type. Before the call, count-managed OOB
		// token and wrapper acsps are told whether the user is over the failure limit. After it,
		// the attempt count rises, a billing row may be written and this session's SESSION_ACSP
		// entry is created or incremented, unless the user gets locked.
		try {
			// Only the initialized flag is checked here, unlike authenticate's typed check that
			// also loads acsps and checks the type is enabled.
			if (!isInitialized()) {
				throw new McfException("This UserCredentialManager is not initialized yet.");
			}
			// loadAcsps does nothing for new or non-persistent users or after the first successful
			// load.
			loadAcsps();
			AuthCredentialServiceProvider acsp = getOrCreateUserAcsp(acspType, true);
			assert (acsp != null);
			// Clearing the id lets the final result of the new challenge be counted again, even if
			// an earlier round on the same transaction was already counted.
			countedTransactions.remove(transactionId);

			AcspMetaData sysAcspMetaData = getSystemAcspMetaData(acspType);
			// The user lock flag is evaluated before the challenge is sent, so OOB token and
			// wrapper acsps can refuse to challenge a user who is over the limit.
			if (acsp.isCountFailureManaged()) {
				// Collect the SESSION_ACSP entries of the open sessions for this acsp
				List<SessionAcspValue> sessionAcspList = null;
				// With no open sessions the list stays null and the summed try count stays 0.
				if (openSessions != null && !openSessions.isEmpty()) {
					sessionAcspList = filterOpenSessionByAcsp(openSessions, acsp.getAcspMetadata().getAcspId(), acsp.getAcspType(), acsp.getAcspMetadata().getLastUpdatedTryCount());
				}
				else if (acsp.getAcspMetadata().getAcspId() == 0) {
					sessionAcspList = null;
				}

				SessionAcspValue sessionAcspValue = null;
				int sessionAcspTryCount = 0;
				if (sessionAcspList != null) {
					for (SessionAcspValue sessionAcsp : sessionAcspList) {
						// Sums the try counts over all matching open sessions, e.g. counts 2 and 1
						// give 3, and keeps the entry whose session id equals this instance's as
						// the current one.
						sessionAcspTryCount = sessionAcspTryCount + sessionAcsp.getChallengeTryCount();
						if (sessionAcsp.getSessionId().equals(sessionId)) {
							sessionAcspValue = sessionAcsp;
						}
					}
				}
				if (acsp instanceof OOBTokenAcsp) {
					// The lock flag uses the user's total fail count, plus the open try count when
					// abandoned-challenge lock is enabled, against the configured maximum, without
					// changing any counts.
					boolean userLock = verifyUserLockStatus(sessionAcspTryCount);
					((OOBTokenAcsp) acsp).setUserLock(userLock);
				}
				if (acsp instanceof AcspWrapper) {
					boolean userLock = verifyUserLockStatus(sessionAcspTryCount);
					((AcspWrapper) acsp).setUserLock(userLock);
				}
			}
			
			// Biometric acsps get the event type before the challenge
			if (acsp.getAcspType().getStringVal().equals("OOBBIOMETRICS")) {
				((AcspWrapper) acsp).setEventType(eventType);
			}

			// The acsp call is made even when the lock flag is set; how a locked acsp answers
			// depends on the acsp itself.
			CredentialChallengePayload credentialChallengePayload = acsp.challenge(credentialChallengeRequestPayload, transactionId);

			// The cached metadata's attempt count rises by one and it is marked unpersisted, so
			// commit writes it later.
			AcspMetaData acspMetaData = populateAcspMetadataWithAdditionalInfo(null, acspType, acsp);
			int attemptsCount = acspMetaData.getAttemptsCount() + 1;
			acspMetaData.setAttemptsCount(attemptsCount);
			acspMetaData.setPersisted(false);

			if (sysAcspMetaData.isBillFlag()) {
				IMCFBillingManager billingManager = new MCFBillingManager();

				// Contact info is hashed with String.hashCode and stored as its decimal text; null
				// contact info gives an empty hash.
				String contactInfo = credentialChallengeRequestPayload.formatContactInfo();
				String hashedContactInfo = "";
				if (contactInfo != null) {
					hashedContactInfo = new Integer(contactInfo.hashCode()).toString();
				}

				CallStatus callStatus = credentialChallengePayload.getCallStatus();
				String status = callStatus.getStatusCode();

				String[] channelStatus = credentialChallengePayload.getChannelCallStaus();
				// The acsp's own channel status is used unless it is null or a two-element array
				// whose two entries are both empty.
				if (channelStatus == null || (channelStatus.length == 2 && StringUtils.isEmpty(channelStatus[0]) && StringUtils.isEmpty(channelStatus[1]))) {
					channelStatus = new String[] { "Status." + status, callStatus.getStatusDescription() };
				}

				// The billing row gets a new id, the current time for both timestamps and the type
				// label CHALLENGE.
				BillingTransactionValue billingVO = new BillingTransactionValue(Utils.genID(), transactionId, new Date(), new Date(),
						"CHALLENGE", acspType.getStringVal(), contactInfo, hashedContactInfo, status, channelStatus[0], channelStatus[1], groupNameString, orgNameString);

				billingManager.createBillingTransaction(billingVO);
			}

			// The open-session entries are collected a second time, after the challenge has run.
			if (acsp.isCountFailureManaged()) {
				// Collect the SESSION_ACSP entries of the open sessions for this acsp
				SessionAcspHibernateDaoImpl sessionAcspHibernateDaoImpl = (SessionAcspHibernateDaoImpl) DAOFactory.getDAO("SessionAcsp");
				boolean userLockOut = false;
				List<SessionAcspValue> sessionAcspList = null;
				if (openSessions != null && !openSessions.isEmpty()) {
					sessionAcspList = filterOpenSessionByAcsp(openSessions, acsp.getAcspMetadata().getAcspId(), acsp.getAcspType(), acsp.getAcspMetadata().getLastUpdatedTryCount());
				}
				else if (acsp.getAcspMetadata().getAcspId() == 0) {
					sessionAcspList = null;
				}

				SessionAcspValue sessionAcspValue = null;
				int sessionAcspTryCount = 0;
				if (sessionAcspList != null) {
					for (SessionAcspValue sessionAcsp : sessionAcspList) {
						sessionAcspTryCount = sessionAcspTryCount + sessionAcsp.getChallengeTryCount();
						if (sessionAcsp.getSessionId().equals(sessionId)) {
							sessionAcspValue = sessionAcsp;
						}
					}
				}
				// verifyFailure is only called when open tries exist; with a nonzero try count it
				// does not raise the fail count and only tests the lock threshold.
				if (sessionAcspTryCount != 0) {
					userLockOut = verifyFailure(acspMetaData, sessionAcspTryCount);
				}

				// When this call locked the user, the fail count becomes the open try total plus
				// one, e.g. 3 open tries give 4, and the timestamp is reset.
				// filterOpenSessionByAcsp then skips sessions created before that timestamp.
				if (userLockOut) {
					acspMetaData.setFailCount(sessionAcspTryCount + 1);
					acspMetaData.setLastUpdatedTryCount(DateTimeUtils.getCurrentTimeAsGMT());
					// After a lock, a missing entry for this session is created with zero tries,
					// so the locking challenge adds nothing to the count.
					if (sessionAcspValue == null) {
						createSessionAcsp(acsp, acspMetaData, sessionAcspHibernateDaoImpl, 0, creationTime);
					}
				} else {
					// Without a lock, a first challenge in this session creates an entry with one
					// try; a later one adds one try and replaces the stored additional info with
					// the acsp's current text, or null.
					if (sessionAcspValue == null) {
						createSessionAcsp(acsp, acspMetaData, sessionAcspHibernateDaoImpl, 1, creationTime);

					} else {
						sessionAcspValue.setChallengeTryCount(sessionAcspValue.getChallengeTryCount() + 1);
						if (acsp.getAdditionalInfo() != null) {
							sessionAcspValue.setAdditionalInfo(acsp.getAdditionalInfo().toString());
						} else {
							sessionAcspValue.setAdditionalInfo(null);
						}
						sessionAcspHibernateDaoImpl.updateSessionAcsp(sessionAcspValue);
					}

				}
			}

			// Every successful challenge is audited with the credential type, after all counters
			// have been updated.
			Map<String, AcspType> details = new HashMap<String, AcspType>();
			details.put("CREDENTIAL_TYPE", acspType);
			AuditLogger.log("USER_CHALLENGED", details);

			return credentialChallengePayload;
		} catch (Throwable e) {
			throw new McfException(e);
		}
	}

	/**
	 * Returns the same summed try count over the open sessions that challenge computes inline; the
	 * matched entry for this session does not affect the result.
	 */
	private int getSessionTryCount(List<SessionValue> openSessions, AuthCredentialServiceProvider acsp) {

		List<SessionAcspValue> sessionAcspList = null;
		if (openSessions != null && !openSessions.isEmpty()) {
			sessionAcspList = filterOpenSessionByAcsp(openSessions, acsp.getAcspMetadata().getAcspId(), acsp.getAcspType(), acsp.getAcspMetadata().getLastUpdatedTryCount());
		}
		else if (acsp.getAcspMetadata().getAcspId() == 0) {
			sessionAcspList = null;
		}

		SessionAcspValue sessionAcspValue = null;
		int sessionAcspTryCount = 0;
		if (sessionAcspList != null) {
			for (SessionAcspValue sessionAcsp : sessionAcspList) {
				sessionAcspTryCount = sessionAcspTryCount + sessionAcsp.getChallengeTryCount();
				if (sessionAcsp.getSessionId().equals(sessionId)) {
					sessionAcspValue = sessionAcsp;
				}
			}
		}

		return sessionAcspTryCount;
	}

	/**
	 * Creates a SESSION_ACSP row with the given try count, the acsp's current additional info and
	 * an expiry of creationTime plus the type's session timeout in seconds.
	 */
	private void createSessionAcsp(AuthCredentialServiceProvider acsp, AcspMetaData acspMetaData, SessionAcspHibernateDaoImpl sessionAcspHibernateDaoImpl, int challengeTryCount,
			long creationTime) throws Exception {

		IAdditionalInfo additionalInfo = acsp.getAdditionalInfo();
		// The region context is the org name with the group name appended without a separator when
		// a group is set, e.g. org A and group B give AB.
		String regionContext = orgNameString;
		if (groupNameString != null) {
			regionContext = regionContext.concat(groupNameString);
		}
		long sessionTimeOut = creationTime + (acsp.getAcspType().getSessionTimeOut(regionContext)) * 1000L;
		SessionAcspValue sessionAcspValue;

		// A session id with no "||" part gets "||" and the expiry appended, e.g. s1 with expiry
		// 5000 becomes s1||5000; an id that already has one is stored as it is.
		if (Arrays.asList(sessionId.split("\\|\\|")).size() == 1) {
			sessionAcspValue = new SessionAcspValue(Utils.genID(), challengeTryCount, acspMetaData.getAcspId(), sessionId + "||" + sessionTimeOut,
					additionalInfo != null ? additionalInfo.toString() : null, new Date(sessionTimeOut));
		} else {
			sessionAcspValue = new SessionAcspValue(Utils.genID(), challengeTryCount, acspMetaData.getAcspId(), sessionId, additionalInfo != null ? additionalInfo
					.toString() : null, new Date(sessionTimeOut));
		}
		sessionAcspHibernateDaoImpl.createSessionAcsp(sessionAcspValue);
	}

	/**
	 * Reloads the stored acsp rows from the database into the cache for existing persistent users.
	 * loadAcsps alone will not do this once it has loaded.
	 */
	public void refreshCache() throws McfException {

		try {
			if (!isInitialized()) {
				throw new McfException("This UserCredentialManager is not initialized yet.");
			}

			loadAcsps();
			RsaUser rsaUser = getRsaUser();
			UserKey userKey = rsaUser.getUserKey();

			if (!rsaUser.isNew() && rsaUser.isPersistent()) {
				acspCache.refresh(getUserAcspMetadataList(userKey));
			}

		} catch (Throwable e) {
			throw new McfException(e);
		}
	}

	/**
	 * Calls destroy on each cached acsp, skipping nulls, then clears the initialized flag so
	 * further calls fail their checks. An empty cache returns early and leaves both flags
	 * unchanged.
	 */
	public void destroy() throws McfException {

		try {
			if (!isInitialized()) {
				throw new McfException("This UserCredentialManager is not initialized yet.");
			}

			AcspList acspList = acspCache.getAcspList();
			if (acspList == null) {
				logger.warn("User " + getUserKey() + " has no acsp; destroy did nothing.");
				return;
			}

			AcspNavigator acspNavigator = acspList.getNavigator();
			AuthCredentialServiceProvider acsp = null;
			while (acspNavigator != null && acspNavigator.hasNext()) {
				acsp = acspNavigator.next();
				if (acsp == null) {
					logger.warn("Encountered a null acsp in the list.");
					continue;
				}
				acsp.destroy();
			}
			initialized = false;
			destroyed = true;
		} catch (Throwable e) {
			throw new McfException(e);
		}

	}

	/**
	 * Empties the cache but leaves acspsLoaded as it is, so loadAcsps does not refill it until
	 * acspsLoaded is reset.
	 */
	public void destroyAcspCache() {

		acspCache.clearCache();
	}

	/**
	 * @param acspType
	 * @return java.lang.String
	 */
	public String getAcspAccountID(AcspType acspType) throws McfException {

		// Reads the metadata with addIfNotExist true, so a row found only in the database is also
		// cached with its acsp; no metadata at all is an error, not a null.
		try {
			if (!isInitialized()) {
				throw new McfException("This UserCredentialManager is not initialized yet.");
			}
			loadAcsps();
			AcspMetaData acspMetaData = getUserAcspMetaData(acspType, false, true);
			if (acspMetaData == null) {
				throw new McfException("There is no acspMetaData associated with " + acspType + " for user " + getUserKey());
			}
			return acspMetaData.getAcspAccountId();
		} catch (Throwable e) {
			throw new McfException(e);
		}
	}

	/**
	 * Returns the fact list that the acsp for this type reports, after making sure that acsp
	 * exists and, if needed, is initialized.
	 */
	public AcspFactList getAcspFacts(AcspType acspType) throws McfException {

		try {
			if (!isInitialized()) {
				throw new McfException("This UserCredentialManager is not initialized yet.");
			}
			loadAcsps();

			AuthCredentialServiceProvider acsp = getUserAcsp(acspType);
			assert (acsp != null) : "getUserAcsp should never return a null acsp";

			AcspFactList acspFactList = new AcspFactList();
			acspFactList = acsp.getAcspFactList();
			return acspFactList;
		} catch (Throwable e) {
			throw new McfException(e);
		}
	}

	/**
	 * Gathers facts from every cached acsp of any status that is already initialized. It returns
	 * null both when the cache has no list and when nothing was gathered, never an empty list.
	 */
	public AcspFactList getAllAcspFacts() throws McfException {

		AcspFactList acspFactList = new AcspFactList();

		try {
			if (!isInitialized()) {
				throw new McfException("This UserCredentialManager is not initialized yet.");
			}
			AcspMetaDataList userAcsps = acspCache.getAcspMetaDataList(null);

			if (userAcsps == null) {
				return null;
			}

			for (int i = 0; i < userAcsps.size(); i++) {
				AcspMetaData acspMeta = userAcsps.get(i);
				if (acspMeta != null) {
					AuthCredentialServiceProvider acsp = getUserAcsp(acspMeta.getAcspType());
					assert (acsp != null) : "getUserAcsp should never return a null acsp";

					if (acsp.isInitialized()) acspFactList.addAll(acsp.getAcspFactList());
				}
			}
		} catch (Throwable e) {
			throw new McfException(e);
		}
		if (acspFactList.size() == 0) {
			return null;
		}
		return acspFactList;
	}

	/**
	 * @param credentialAuthStatusRequestPayload
	 * @param transactionid
	 * @return com.rsa.csd.mcf.payload.CredentialAuthStatusResponsePayload
	 */
	public CredentialAuthStatusResponsePayload getAuthStatus(CredentialAuthStatusRequestPayload credentialAuthStatusRequestPayload, String transactionid, AcspType acspType)
			throws McfException {
		// Polls an acsp for the result of an earlier challenge. It persists changed acsp data for
		// enrolled users and builds a result for TrxSign or generic status responses that lack
		// one. Post-authentication counters run once per transaction. Billing is then updated, and
		// on FAIL this session's try count is lowered.
		try {
			if (!isInitialized()) {
				throw new McfException("This UserCredentialManager is not initialized yet.");
			}

			loadAcsps();
			SessionDAO session = (SessionDAO) DAOFactory.getDAO("Session");
			SessionAcspHibernateDaoImpl sessionAcspHibernateDaoImpl = (SessionAcspHibernateDaoImpl) DAOFactory.getDAO("SessionAcsp");
			AcspMetaData acspMetaData = getUserAcspMetaData(acspType, false, true);
			// The snapshot is taken before the acsp call so its string and binary data can be
			// compared with what the acsp leaves behind.
			AcspMetaData oldAcspMetaData = (acspMetaData != null) ? acspMetaData.clone() : null;
			AuthCredentialServiceProvider acsp = getUserAcsp(acspType);
			assert (acsp != null) : "getUserAcsp should never return a null acsp";

			CredentialAuthStatusResponsePayload credentialAuthStatusResponsePayload = acsp.getAuthStatus(credentialAuthStatusRequestPayload, transactionid);

			if (credentialAuthStatusResponsePayload == null) {
				throw new McfException("acsp.getAuthStatus should never return a null payload");
			}

			populateAcspMetadataWithAdditionalInfo(acspMetaData, acspType, acsp);
			// Enrollment here is checked in the cache first, so an entry created earlier in this
			// session also counts as enrolled.
			if (isUserEnrolledOnAcsp(acspType, false)) {
				boolean changed = checkAcspMetadataWithAdditionalInfo(acspMetaData, acspType, oldAcspMetaData);
				if (changed) {
					updateAcspAccount(acspMetaData);
				}
			}

			AuthenticationResult authenticationResult = credentialAuthStatusResponsePayload.getAuthenticationResult();

			// Trx Sign Auth expect a authentication result
			if (authenticationResult == null) {
				// The TrxSign builder runs first; the generic builder after it accepts any
				// non-null response payload and maps only its call status.
				authenticationResult = createAuthenticationResultForTrxSign(credentialAuthStatusResponsePayload);
			}
			// BioMetric authentication expect authentication result
			if (authenticationResult == null) {
				authenticationResult = createAuthenticationResultForBioMetricSign(credentialAuthStatusResponsePayload);
			}
			if (authenticationResult != null) {
				// Status responses give no offline flag on this path, so offline stays false and a
				// TrxSign result gets an online level.
				boolean bioValidated = false, offline = false;
				bioValidated = checkIfTrxSignBioValidation(credentialAuthStatusResponsePayload);

				// A final result is counted once per challenge, by authenticate or by the first status read that gives it.
				if (!countedTransactions.contains(transactionid)) {
					handlePostAuthentication(acspType, authenticationResult, offline, bioValidated);
					if (!AuthStatusCode.PENDING.equals(authenticationResult.returnAuthStatusCode())) countedTransactions.add(transactionid);
				}
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("getAuthStatus returned a null authresult.");
				}
			}

			AcspMetaData sysAcspMetaData = getSystemAcspMetaData(acspType);

			CallStatus callStatus = credentialAuthStatusResponsePayload.getCallStatus();
			String status = callStatus.getStatusCode();
			String[] channelStatus = credentialAuthStatusResponsePayload.getChannelCallStaus();
			// Same fallback as in challenge: a null or two-empty-entry channel status becomes the
			// call status code and description.
			if (channelStatus == null || (channelStatus.length == 2 && StringUtils.isEmpty(channelStatus[0]) && StringUtils.isEmpty(channelStatus[1]))) {
				channelStatus = new String[] { "Status." + status, callStatus.getStatusDescription() };
			}
			updateBillingStatus(transactionid, sysAcspMetaData, status, channelStatus);

			// Decrement remaining attempts
			if (acsp.isCountFailureManaged() && authenticationResult != null && AuthStatusCode.FAIL.toString().equals(authenticationResult.getAuthStatusCode())) {
				// Unlike authenticate, only an explicit FAIL lowers the try count here, and the
				// deadline starts from the session's create date.
				sessionAcspHibernateDaoImpl = (SessionAcspHibernateDaoImpl) DAOFactory.getDAO("SessionAcsp");
				SessionValue sessionValue = session.getbySession(sessionId);
				if (sessionValue != null) {
					long expiration = (PassMarkSessionImpl.extractTimeOut(sessionValue.getAdditionalInfo(), acsp.getAcspType()));
					expiration = expiration * 1000L + sessionValue.getCreateDate().getTime();
					sessionAcspValue = sessionAcspHibernateDaoImpl.getBySessionAndAcspId(acspMetaData.getAcspId(), sessionId, expiration);
				} else {
					sessionAcspValue = null;
				}
				if (sessionAcspValue != null) {
					// A count of 0 is left as it is, so the stored value stays non-negative.
					if (sessionAcspValue.getChallengeTryCount() != 0) {
						sessionAcspValue.setChallengeTryCount(sessionAcspValue.getChallengeTryCount() - 1);
						sessionAcspHibernateDaoImpl.updateSessionAcsp(sessionAcspValue);
					}
				}
			}

			return credentialAuthStatusResponsePayload;
		} catch (Throwable e) {
			throw new McfException(e);
		}
	}

	/**
	 * @param credentialAuthStatusResponsePayload
	 * @return AuthenticationResult for Biometrics, return from SDA
	 */
	private AuthenticationResult createAuthenticationResultForBioMetricSign(CredentialAuthStatusResponsePayload credentialAuthStatusResponsePayload) {

		// Maps the response's call status text, ignoring case, to FAIL, SUCCESS or PENDING with
		// risk 0. Any other status, a null payload or a response of another class gives null.
		if (credentialAuthStatusResponsePayload instanceof AcspAuthStatusResponseData) {
			AcspAuthStatusResponseData acspAuthStatusResponseData = (AcspAuthStatusResponseData) credentialAuthStatusResponsePayload;
			AcspAuthStatusResponse payload = acspAuthStatusResponseData.getPayload();
			if (payload != null && payload instanceof AcspAuthStatusResponse) {
				AcspAuthStatusResponse bioMetricAuthStatusResponse = payload;
				AuthStatusCode authStatusCode = null;
				CallStatus status = bioMetricAuthStatusResponse.getStatus();
				if (CallStatusCode.FAIL.toString().equalsIgnoreCase(status.getStatusCode())) {
					authStatusCode = AuthStatusCode.FAIL;
				} else if (CallStatusCode.SUCCESS.toString().equalsIgnoreCase(status.getStatusCode())) {
					authStatusCode = AuthStatusCode.SUCCESS;
				} else if (CallStatusCode.PENDING.toString().equalsIgnoreCase(status.getStatusCode())) {
					authStatusCode = AuthStatusCode.PENDING;
				} else {
					return null;
				}
				return new AuthenticationResult(authStatusCode, 0);
			}
		}

		return null;
	}

	/**
	 * @param credentialAuthStatusResponsePayload
	 * @return AuthenticationResult for TrxSign , return from SDA
	 */
	private AuthenticationResult createAuthenticationResultForTrxSign(CredentialAuthStatusResponsePayload credentialAuthStatusResponsePayload) {

		// Same mapping as the biometric builder, but only for TrxSign response payloads; other
		// payloads give null so the next builder can try.
		if (credentialAuthStatusResponsePayload instanceof AcspAuthStatusResponseData) {
			AcspAuthStatusResponseData acspAuthStatusResponseData = (AcspAuthStatusResponseData) credentialAuthStatusResponsePayload;
			AcspAuthStatusResponse payload = acspAuthStatusResponseData.getPayload();
			if (payload != null && payload instanceof TrxSignAuthStatusResponse) {
				TrxSignAuthStatusResponse trxSignAuthStatusResponse = (TrxSignAuthStatusResponse) payload;
				AuthStatusCode authStatusCode = null;
				CallStatus status = trxSignAuthStatusResponse.getStatus();
				if (CallStatusCode.FAIL.toString().equalsIgnoreCase(status.getStatusCode())) {
					authStatusCode = AuthStatusCode.FAIL;
				} else if (CallStatusCode.SUCCESS.toString().equalsIgnoreCase(status.getStatusCode())) {
					authStatusCode = AuthStatusCode.SUCCESS;
				} else if (CallStatusCode.PENDING.toString().equalsIgnoreCase(status.getStatusCode())) {
					authStatusCode = AuthStatusCode.PENDING;
				} else {
					return null;
				}
				return new AuthenticationResult(authStatusCode, 0);
			}
		}

		return null;
	}

	/**
	 * @param credentialAuthStatusResponsePayload
	 * @return the bio validation flag of a TrxSign status response, false otherwise
	 */
	private boolean checkIfTrxSignBioValidation(CredentialAuthStatusResponsePayload credentialAuthStatusResponsePayload) {

		// Only a TrxSign status payload supplies the bio flag; every other response reports false.
		if (credentialAuthStatusResponsePayload instanceof AcspAuthStatusResponseData) {
			AcspAuthStatusResponseData acspAuthStatusResponseData = (AcspAuthStatusResponseData) credentialAuthStatusResponsePayload;
			AcspAuthStatusResponse payload = acspAuthStatusResponseData.getPayload();
			if (payload != null && payload instanceof TrxSignAuthStatusResponse) {
				TrxSignAuthStatusResponse trxSignAuthStatusResponse = (TrxSignAuthStatusResponse) payload;
				return trxSignAuthStatusResponse.getBioValidation();
			}
		}

		return false;
	}

	/**
	 * @param credentialDataPayload
	 * @return the TrxSign authentication request carried by the payload, or null
	 */
	private TrxSignAuthenticationRequest getTrxSignAuthnRequest(CredentialDataPayload credentialDataPayload) {

		// Returns the request only when the payload is the generic data type carrying a TrxSign
		// request; otherwise null, which leaves both TrxSign flags false.
		if (credentialDataPayload instanceof AcspAuthenticationRequestData) {
			AcspAuthenticationRequestData acspAuthenticationRequestData = (AcspAuthenticationRequestData) credentialDataPayload;
			AcspAuthenticationRequest payload = acspAuthenticationRequestData.getPayload();
			if (payload != null && payload instanceof TrxSignAuthenticationRequest) {
				TrxSignAuthenticationRequest request = (TrxSignAuthenticationRequest) payload;

				return request;
			}
		}

		return null;
	}

	private void updateBillingStatus(String transactionid, AcspMetaData sysAcspMetaData, String status, String[] channelStatus) {

		// A null channel status becomes two empty strings, so both indexes read below exist.
		if (channelStatus == null) {
			channelStatus = new String[] { "", "" };
		}

		if (sysAcspMetaData.isBillFlag()) {
			IMCFBillingManager billingManager = new MCFBillingManager();
			billingManager.updateBillingTransaction(transactionid, status, channelStatus[0], channelStatus[1]);
		}
	}

	/**
	 * Delegates to the system manager for this org and group; a null status is used elsewhere here
	 * to mean every status.
	 */
	public AcspMetaDataList getSystemAcsps(AcspStatus acspStatus) throws McfException {

		try {
			return getSystemCredentialManager().getSystemAcsps(acspStatus);
		} catch (Throwable e) {
			throw new McfException(e);
		}
	}

	public SystemCredentialManager getSystemCredentialManager() throws McfException {

		try {
			RsaSystem pmSystem = PassMarkSystemFactory.getInstance();
			OrgName orgName = null;
			// Org and group names are wrapped only when set; otherwise null is passed and the
			// system manager picks its own default scope.
			if (Utils.isNotNull(orgNameString)) {
				orgName = new OrgName(orgNameString);
			}
			GroupName groupName = null;
			if (Utils.isNotNull(groupNameString)) {
				groupName = new GroupName(groupNameString);
			}

			SystemCredentialManager systemCredentialManager = pmSystem.getSystemCredentialManager(orgName, groupName);
			assert (systemCredentialManager != null) : "systemCredentialManager should be set when initialize is called.";

			return systemCredentialManager;
		} catch (Throwable e) {
			throw new McfException(e);
		}
	}

	/**
	 * @return com.rsa.csd.mcf.acsp.AcspMetaDataList
	 */
	public AcspMetaDataList getUserAcspMetaDataList(AcspStatus acspStatus, boolean includeDefaults, boolean includeClientManaged) throws McfException {

		// Builds the user's visible acsp list: it starts from the cached entries for this status
		// and drops types that are missing or disabled at system level. It drops default types
		// when includeDefaults is false, and can add client-managed system entries the user lacks.
		// Either list being empty gives null.
		try {
			if (!isInitialized()) {
				throw new McfException("This UserCredentialManager is not initialized yet.");
			}
			loadAcsps();

			AcspMetaDataList userAcspMetaDataList = acspCache.getAcspMetaDataList(acspStatus);
			AcspMetaDataList systemAcspMetaDataList = getSystemAcsps(acspStatus);

			if (userAcspMetaDataList == null || userAcspMetaDataList.size() == 0 || systemAcspMetaDataList == null
					|| systemAcspMetaDataList.size() == 0) {

				return null;
			}

			AcspMetaDataList clonedAcspMetaDataList = new AcspMetaDataList();
			clonedAcspMetaDataList.setList(userAcspMetaDataList.getList());

			for (int i = 0; i < userAcspMetaDataList.size(); i++) {
				AcspMetaData userAcspMetaData = userAcspMetaDataList.get(i);
				if (userAcspMetaData == null) {
					logger.warn("encountered a null acspmetadata in the user credentials.");
					continue;
				}

				AcspType userAcspType = userAcspMetaData.getAcspType();
				if (userAcspType == null) {
					logger.warn("encountered a null acsptype in acspmetadata in the user credentials: " + userAcspMetaData);
					continue;
				}

				AcspMetaData systemAcspMetaData = systemAcspMetaDataList.get(userAcspMetaData.getAcspType());
				// A user entry without a matching enabled system entry is hidden even though it is
				// still cached and stored.
				if (systemAcspMetaData == null || AcspStatus.DISABLED.equals(systemAcspMetaData.getAcspStatus())) {
					clonedAcspMetaDataList.remove(userAcspMetaData.getAcspType());
					continue;
				}
				if (!includeDefaults) {
					if (userAcspType.isDefaultAcsp()) {
						clonedAcspMetaDataList.remove(userAcspMetaData.getAcspType());
					}
				}
			}

			if (includeClientManaged) {

				for (int i = 0; i < systemAcspMetaDataList.size(); i++) {
					AcspMetaData systemAcspMetaData = systemAcspMetaDataList.get(i);
					if (systemAcspMetaData == null) {
						logger.warn("encountered a null acspmetadata in the system credentials.");
						continue;
					}
					// exist decides whether the user already has this system entry, so the system
					// copy is not added a second time.
					if (clonedAcspMetaDataList.exist(systemAcspMetaData)) {
						// this user has it already.
						continue;
					}

					// Client-managed types come from the system list, so a user can see them
					// without a stored row of their own.
					if (isClientManaged(systemAcspMetaData)) {
						clonedAcspMetaDataList.add(systemAcspMetaData);
					}
				}
			}

			return clonedAcspMetaDataList;
		} catch (Throwable e) {
			throw new McfException(e);
		}
	}

	/**
	 * Writes every cached entry that is not persisted and not client-managed. Entries absent from
	 * the database are added only when the last manage call left enrollment required; entries
	 * already there are updated.
	 */
	public void commit() throws McfException {

		try {
			if (!isInitialized()) {
				throw new McfException("This UserCredentialManager is not initialized yet.");
			}

			AcspMetaDataList list = acspCache.getAcspMetaDataList(null);
			if (list == null || list.size() == 0) return;

			AcspMetaDataNavigator navigator = list.getNavigator();
			AcspMetaData acspMetaData;
			while (navigator != null && navigator.hasNext()) {
				acspMetaData = navigator.next();
				if (acspMetaData == null) {
					continue;
				}

				AcspType acspType = acspMetaData.getAcspType();
				if (acspMetaData.isPersisted() || acspMetaData.isPersisted() || isClientManaged(acspMetaData)) {
				} else {

					// Passing true forces a database read, so an entry that exists only in the
					// cache counts as not enrolled.
					boolean userEnrolledOnAcsp = isUserEnrolledOnAcsp(acspType, true);

					if (!userEnrolledOnAcsp && isEnrollmentRequired) {
						addAcspAccount(acspMetaData);
					} else if (userEnrolledOnAcsp) {
						updateAcspAccount(acspMetaData);
					}

				}

			}
		} catch (Throwable e) {
			throw new McfException(e);
		}
	}

	/**
	 * @param userKey
	 * @param sessId
	 */
	public void initialize(UserKey userKey, GroupName groupName, Locale loc, String sessId, boolean initializeAscps) throws McfException {

		// Records the user, org, group, session and locale, then optionally loads and initializes
		// the user's acsps with the session id and adds the system default acsps. Any failure
		// leaves the manager uninitialized.
		try {
			if (userKey == null) {
				throw new McfException("Failed to initialized because passed userKey is null");
			}

			mcfDao = (McfDAO) DAOFactory.getDAO("Mcf");

			// The session id must be set before loading, since the session user that loadAcsps
			// checks is looked up through it.
			sessionId = sessId;

			UserName userName = userKey.getUserName();
			if (userName == null) {
				throw new McfException("Failed to initialized because passed userKey.userName is null");
			}
			userNameString = userName.toString();
			if (Utils.isNull(userNameString)) {
				throw new McfException("Failed to initialized because passed userKey.userName.name is null");
			}

			OrgName orgName = userKey.getOrgName();
			if (orgName == null) {
				orgNameString = null;
			} else {
				orgNameString = orgName.toString();
			}

			if (groupName == null) {
				groupNameString = null;
			} else {
				groupNameString = groupName.toString();
			}

			locale = loc;

			// When acsps are not initialized now, acspsLoaded is reset so the first later call to
			// loadAcsps reads them from the database.
			if (initializeAscps) {
				loadAcsps();

				AcspList acspList = acspCache.getAcspList();
				assert (acspList != null) : "acspCache.getAcspList never returns null.";

				AcspNavigator navigator = acspList.getNavigator();
				assert (navigator != null) : "acspList.getNavigator never returns null.";

				while (navigator.hasNext()) {
					AuthCredentialServiceProvider acsp = navigator.next();
					if (acsp == null) {
						logger.error("A null acsp encountered in the acspList.");
						continue;
					}
					acsp.initialize(orgNameString, groupNameString, sessionId, locale);
				}

				assert (acspCache != null);
			} else {
				acspsLoaded = false;
			}

			// Default acsps are added in both branches; addNewAcsp creates the cache when it does
			// not exist yet.
			addDefaultAcsps();

			initialized = true;
			destroyed = false;

			assert (mcfDao != null);
			assert (userNameString != null);
			assert (initialized == true);
			assert (destroyed == false);
		} catch (Throwable e) {
			initialized = false;
			throw new McfException(e);
		}
	}

	/**
	 * Initialize the acsp that matches the specified acspType for this user
	 * with the supplied object.
	 * 
	 * @param authenticationCookie
	 * @param acspType
	 */
	public void initializeAcsp(Object authenticationCookie, AcspType acspType) throws McfException {

		// Initializes the acsp for this type with a caller-supplied cookie in place of an account
		// id; the typed check also loads acsps for non-default types.
		try {
			if (!isInitialized(acspType)) {
				throw new McfException("This UserCredentialManager is not initialized yet.");
			}
			AuthCredentialServiceProvider acsp = getUserAcsp(acspType);
			assert (acsp != null) : "getUserAcsp should never return a null acsp";
			acsp.initialize(orgNameString, groupNameString, authenticationCookie, locale);

		} catch (Throwable e) {
			throw new McfException(e);
		}
	}

	/**
	 * Initialize the acsp that matches the specified acspType and acspAccountId
	 * for this user. Tightly coupled acsps use the session id instead.
	 * 
	 * @param acspAccountId
	 * @param acspType
	 */
	public void initializeAcsp(String acspAccountId, AcspType acspType) throws McfException {

		// Initializes the acsp for this type with an account id. Tightly coupled types always use
		// the session id, whatever is passed.
		try {
			if (!initialized) {
				throw new McfException("This UserCredentialManager is not initialized yet.");
			}
			if (acspType == null) {
				throw new McfException("AcspType supplied is null.");
			}
			AuthCredentialServiceProvider acsp = getUserAcsp(acspType);
			assert (acsp != null) : "getUserAcsp should never return a null acsp";
			if (acspType.isTightlyCoupled()) {
				// overwrite acspAccountId for tightly coupled acsps.
				acspAccountId = sessionId;
			} else {
				// Loosely coupled types need a real account id, so a null or empty id is refused
				// before the acsp sees it.
				if (Utils.isNull(acspAccountId)) {
					throw new McfException("Supplied acspaccountid is null.");
				}
			}
			acsp.initialize(orgNameString, groupNameString, acspAccountId, locale);
		} catch (Throwable e) {
			throw new McfException(e);
		}
	}

	/**
	 * Determines if the ACSP is available for authentication.
	 */
	public boolean isAcspAvailableForAuth(AcspType acspType) throws McfException {

		// Loads acsps if needed and asks the acsp for this type, initializing it first when
		// needed, whether it can authenticate.
		try {
			if (!isInitialized()) {
				throw new McfException("This UserCredentialManager is not initialized yet.");
			}
			loadAcsps();

			AuthCredentialServiceProvider acsp = getUserAcsp(acspType);
			assert (acsp != null) : "getUserAcsp should never return a null acsp";

			return (acsp.isAvailableForAuth());
		} catch (Throwable e) {
			throw new McfException(e);
		}

	}

	/**
	 * Determines if the ACSP is available for management. A new acsp is
	 * created for the user if none is found.
	 */
	public boolean isAcspAvailableForManagement(AcspType acspType) throws McfException {

		// A user with no metadata for this type gets a new ACTIVE acsp in the cache only, so the
		// question can be answered; nothing is written to the database here.
		try {
			if (!isInitialized()) {
				throw new McfException("This UserCredentialManager is not initialized yet.");
			}
			loadAcsps();

			// create a new acsp if no one found
			AcspMetaData acspMetaData = getUserAcspMetaData(acspType, false, true);
			if ((acspMetaData == null)) {
				createNewAcsp(acspType, AcspStatus.ACTIVE);
			}

			AuthCredentialServiceProvider acsp = getUserAcsp(acspType);
			assert (acsp != null) : "getUserAcsp should never return a null acsp";

			return (acsp.isAvailableForManagement());
		} catch (Throwable e) {
			throw new McfException(e);
		}

	}

	/**
	 * Checks if the specified acspType is enabled at the system level and, for
	 * non-default acsps, active for this user.
	 * 
	 * @param acspType
	 * @throws McfException
	 */
	public boolean isAcspEnabled(AcspType acspType) throws McfException {

		// Checks the system level first; a default type is then enabled, and any other type needs
		// user metadata whose status is ACTIVE. A missing status is an error rather than false.
		try {
			if (!initialized) {
				throw new McfException("This UserCredentialManager is not initialized yet.");
			}
			if (acspType == null) {
				throw new McfException("passed acspType is null.");
			}

			// check if the acsp is enabled at system level
			boolean enabled = getSystemCredentialManager().isAcspEnabled(acspType, orgNameString, locale);
			if (!enabled) {
				logger.debug(acspType + " is not enabled at system level.");
				return enabled;
			}

			if (!acspType.isDefaultAcsp()) {
				AcspMetaData acspMetaData = getUserAcspMetaData(acspType, false, true);
				if (acspMetaData == null) {
					logger.debug("this credential is not enabled since it's not defined.");
					return false;
				}

				AcspStatus acspStatus = acspMetaData.getAcspStatus();
				if (acspStatus == null) {
					throw new McfException("acspMetaData has no acspStatus!");
				}

				enabled = false;

				if (acspStatus.equals(AcspStatus.ACTIVE)) {
					enabled = true;
				}
			} else {
				enabled = true;
			}
			return enabled;
		} catch (Throwable e) {
			throw new McfException(e);
		}

	}

	public boolean isDestroyed() {

		return destroyed;
	}

	public boolean isInitialized() {

		return initialized;
	}

	/**
	 * @param credentialManagementRequestPayload
	 * @param transactionId
	 * @return com.rsa.csd.mcf.payload.CredentialManagementResponsePayload
	 */
	public CredentialManagementResponsePayload manage(CredentialManagementRequestPayload credentialManagementRequestPayload, String transactionId, AcspType acspType,
			AcspProvisioningStatus acspProvisioningStatus, ActionCode actionCode) throws McfException {

		// Changes a user's acsp through the acsp itself. It may first set the cached status from
		// the provisioning request, passes the action code, and records whether enrollment is
		// required. On a successful call it saves a changed account id, status or data.
		try {
			if (!isInitialized()) {
				throw new McfException("This UserCredentialManager is not initialized yet.");
			}
			loadAcsps();

			// Enrollment is read from the database before anything changes, and later decides
			// between adding and updating the row.
			boolean userEnrolledOnAcsp = isUserEnrolledOnAcsp(acspType, true);
			// checkStatus false lets non-enrolled users, and users whose acsp is not active, be
			// managed, for example to enroll them.
			AuthCredentialServiceProvider acsp = getOrCreateUserAcsp(acspType, false);
			assert (acsp != null);

			AcspMetaData acspMetaData = getUserAcspMetaData(acspType, false, true);
			AcspMetaData oldAcspMetaData = (acspMetaData != null) ? acspMetaData.clone() : null;
			boolean changed = false;
			// ACTIVE provisioning sets ACTIVE only when the metadata exists and is not active yet;
			// DISABLE sets DISABLED when it is not already disabled. Either change is saved
			// further down.
			if (acspProvisioningStatus != null) {
				if (acspMetaData != null && acspProvisioningStatus.equals(AcspProvisioningStatus.ACTIVE) && !AcspStatus.ACTIVE.equals(acspMetaData.getAcspStatus())) {
					acspMetaData.setAcspStatus(AcspStatus.ACTIVE);
					changed = true;
					logger.debug("changing acsp " + acspType + " for user " + acspMetaData.getAcspAccountId() + " to " + AcspStatus.ACTIVE);

				} else if (acspProvisioningStatus.equals(AcspProvisioningStatus.DISABLE)
						&& !AcspStatus.DISABLED.equals(acspMetaData.getAcspStatus())) {
					acspMetaData.setAcspStatus(AcspStatus.DISABLED);
					changed = true;
					logger.debug("changing acsp " + acspType + " for user " + acspMetaData.getAcspAccountId() + " to " + AcspStatus.DISABLED);
				}
			}

			acsp.setActionCode(actionCode);
			CredentialManagementResponsePayload credentialManagementResponsePayload = acsp
					.manage(credentialManagementRequestPayload, transactionId);

			// Stored on the instance, so a later commit uses the same answer to decide whether
			// unenrolled entries are added.
			this.isEnrollmentRequired = acsp.isEnrollmentRequired();

			if (credentialManagementResponsePayload == null) {
				throw new McfException("acps " + acspType + " returned null as manage response.");
			}

			changed = changed || checkAcspMetadataWithAdditionalInfo(acspMetaData, acspType, oldAcspMetaData);

			// A missing call status or code counts as ERROR. The payload is then returned without
			// any provisioning, except that the common-label error becomes an exception.
			CallStatusCode callStatusCode = CallStatusCode.ERROR;
			CallStatus callStatus = credentialManagementResponsePayload.getCallStatus();
			if (callStatus != null) {
				callStatusCode = callStatus.returnStatusCode();
				if (callStatusCode == null) {
					callStatusCode = CallStatusCode.ERROR;
				}
			}
			StatusDescription description = null;
			if (callStatus != null && callStatus.returnStatusDescription() != null) {

				description = callStatus.returnStatusDescription();
			}
			if (callStatusCode.equals(CallStatusCode.ERROR)) {
				if (description != null && description.equals(StatusDescription.INVALID_REQUEST_COMMON_LABEL)) {
					String msg = "Same Label couldn't be used for two active binding. ";
					throw new McfException(msg);
				}
				logger.error("Since manage call failed, we will not do any provisioning.");
				return credentialManagementResponsePayload;
			}
			String acspAccountId = credentialManagementResponsePayload.getAcspAccountId();

			// The sample carries only the type, so the client-managed decision comes from
			// configuration for known types rather than from the user's stored flag.
			AcspMetaData sampleAcspMetaData = new AcspMetaData();
			sampleAcspMetaData.setAcspType(acspType);

			if (!acspType.isDefaultAcsp() && acspMetaData != null && !isClientManaged(sampleAcspMetaData)) {
				// A non-null account id from the acsp that differs from the stored one replaces it
				// and counts as a change.
				if ((acspAccountId != null) && (!acspAccountId.equals(acspMetaData.getAcspAccountId()))) {
					acspMetaData.setAcspAccountId(acspAccountId);
					changed = true;
				}

				// Nothing is written unless something changed and enrollment is required; the
				// database state read before the call picks insert or update.
				if (!userEnrolledOnAcsp && changed && isEnrollmentRequired) {
					addAcspAccount(acspMetaData);
				} else if (userEnrolledOnAcsp && changed && isEnrollmentRequired) {
					updateAcspAccount(acspMetaData);
				}
			}

			return credentialManagementResponsePayload;
		} catch (Throwable e) {
			throw new McfException(e);
		}
	}

	/**
	 * With dbPersisted true the cache is skipped and only the database row counts; non-persistent
	 * users then always give false. addIfNotExist false keeps this check from changing the cache.
	 */
	public boolean isUserEnrolledOnAcsp(AcspType acspType, boolean dbPersisted) throws McfException {

		AcspMetaData acspMetaData = getUserAcspMetaData(acspType, dbPersisted, false);

		if (acspMetaData == null) {

			return false;
		}

		return true;
	}

	/**
	 * Deletes all user acsps
	 */
	public void deleteAllAcspAccounts() throws McfException {

		// Removes every stored acsp row for the user key; the cache and its acsps stay as they
		// are.
		try {
			if (!isInitialized()) {
				throw new McfException("This UserCredentialManager is not initialized yet.");
			}
			loadAcsps();

			mcfDao.deleteAllAcsps(getUserKey());
		} catch (Throwable e) {
			throw new McfException(e);
		}
	}

	/**
	 * Clear all ACSPs' current failure and attempt counts to 0. Never deletes
	 * an ACSP from the user. Operates on non-default ACSPs that are not
	 * client-managed.
	 */
	public void clearAcspFailures() throws McfException {

		// Resets fail and attempt counts for the user's non-default, non-client-managed acsps and
		// saves each one right away through updateAcspAccount.
		if (acspCache == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("acspCache is null, clearing acsp failures had nothing to do.");
			}
			return;
		}
		// This list already leaves out default types and anything disabled at system level;
		// client-managed ones are skipped in the loop.
		AcspMetaDataList list = getUserAcspMetaDataList(null, false, false);
		if (list == null || list.size() == 0) {
			if (logger.isDebugEnabled()) {
				logger.debug("AcspMetaDataList is empty, clearing acsp failures had nothing to do.");
			}
			return;
		}
		AcspMetaDataNavigator navigator = list.getNavigator();
		AcspMetaData acspMetaData;
		while (navigator != null && navigator.hasNext()) {
			acspMetaData = navigator.next();
			if (acspMetaData == null) {
				continue;
			}
			AcspType acspType = acspMetaData.getAcspType();
			if (acspType == null) {
				continue;
			}
			if (!acspType.isDefaultAcsp() && !isClientManaged(acspMetaData)) {
				acspMetaData.setFailCount(0);
				acspMetaData.setAttemptsCount(0);
				updateAcspAccount(acspMetaData);
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Failure and attempt counts successfully cleared out.");
		}
	}

	/**
	 * @param acspMetaData
	 */
	private void addAcspAccount(AcspMetaData acspMetaData) throws McfException {

		// Stores a new row built from the given metadata, with zero counts and the current time as
		// creation time.
		try {
			if (!initialized) {
				throw new McfException("This UserCredentialManager is not initialized yet.");
			}

			if (acspMetaData == null) {
				throw new McfException("Supplied acspMetaData is null.");
			}

			AuthCredentialServiceProvider acsp = getUserAcsp(acspMetaData.getAcspType());
			if (acsp == null) {
				throw new McfException("There is no acspMetaData associated with " + acspMetaData.getAcspType() + " for user " + getUserKey());
			}

			AcspMetaData userAcspMetaData = new AcspMetaData();
			userAcspMetaData.setAcspType(acspMetaData.getAcspType());
			userAcspMetaData.setAcspAccountId(acspMetaData.getAcspAccountId());
			userAcspMetaData.setAcspStatus(acspMetaData.getAcspStatus());
			userAcspMetaData.setAttemptsCount(0);
			userAcspMetaData.setCreated(new java.sql.Timestamp(new Date().getTime()));
			userAcspMetaData.setFailCount(0);
			userAcspMetaData.setUserKey(getUserKey());
			userAcspMetaData.setStringData(acspMetaData.getStringData());
			userAcspMetaData.setBinaryData(acspMetaData.getBinaryData());

			// Only existing persistent users get a row; the generated id and the system bill flag
			// are kept on the cached entry. Other users keep an unpersisted entry for commit to
			// write later.
			RsaUser rsaUser = getRsaUser();
			if (!rsaUser.isNew() && rsaUser.isPersistent()) {
				AcspValue acspValue = McfUtility.getAcspValue(userAcspMetaData, getUserKey(), Integer.valueOf(rsaUser.getUID()));
				AcspMetaData sysAcspMetaData = getSystemAcspMetaData(acspMetaData.getAcspType());
				Boolean isEncrypted = sysAcspMetaData != null ? Boolean.valueOf(sysAcspMetaData.isEncrypted()) : null;
				int acspId = mcfDao.addUserAcspMetaData(new AcspValueWrapper(acspValue, isEncrypted.booleanValue()));
				userAcspMetaData.setAcspId(acspId);
				userAcspMetaData.setBillFlag(sysAcspMetaData.isBillFlag());
			} else {
				userAcspMetaData.setPersisted(false);
			}

			// The new record replaces any cached entry for the type and stays paired with the same
			// acsp.
			acspCache.put(userAcspMetaData, acsp);
		} catch (Throwable e) {
			throw new McfException(e);
		}
	}

	/**
	 * @param acspMetaData
	 */
	private void updateAcspAccount(AcspMetaData acspMetaData) throws McfException {

		// Writes the metadata for an existing persistent user, or marks it unpersisted otherwise,
		// and puts it back in the cache with its acsp.
		try {
			if (!initialized) {
				throw new McfException("This UserCredentialManager is not initialized yet.");
			}

			if (acspMetaData == null) {
				throw new McfException("Supplied acspMetaData is null.");
			}

			AuthCredentialServiceProvider acsp = getUserAcsp(acspMetaData.getAcspType());
			if (acsp == null) {
				throw new McfException("There is no acspMetaData associated with " + acspMetaData.getAcspType() + " for user " + getUserKey());
			}

			UserKey cachedUserKey = acspMetaData.getUserKey();
			if (cachedUserKey == null) {
				throw new McfException("Encountered an invalid recored: does not have a user key: " + acspMetaData);
			}
			// A record whose user key differs from this manager's is refused, so one user's
			// metadata cannot be written under another user.
			if (!cachedUserKey.equals(getUserKey())) {
				throw new McfException("userkeys don't match; cached acspMetaData: " + acspMetaData + " current userKey: " + getUserKey());
			}

			RsaUser rsaUser = getRsaUser();
			if (!rsaUser.isNew() && rsaUser.isPersistent()) {
				AcspValue acspValue = McfUtility.getAcspValue(acspMetaData, getUserKey(), Integer.valueOf(rsaUser.getUID()));
				AcspMetaData sysAcspMetaData = getSystemAcspMetaData(acspMetaData.getAcspType());
				Boolean isEncrypted = sysAcspMetaData != null ? Boolean.valueOf(sysAcspMetaData.isEncrypted()) : null;
				// The bill flag is refreshed from the system metadata on every update.
				acspMetaData.setBillFlag(sysAcspMetaData.isBillFlag());
				mcfDao.updateUserAcspMetaData(new AcspValueWrapper(acspValue, isEncrypted.booleanValue()));
			} else {
				acspMetaData.setPersisted(false);
			}
			acspCache.put(acspMetaData, acsp);
		} catch (Throwable e) {
			throw new McfException(e);
		}
	}

	/**
	 * @param acspType
	 * @return AuthCredentialServiceProvider
	 */
	private AuthCredentialServiceProvider getOrCreateUserAcsp(AcspType acspType, boolean checkStatus) throws McfException {

		// Returns the acsp for a type, first requiring the type to be ACTIVE at system level. An
		// enrolled user gets the cached acsp; otherwise a new one is created with the status taken
		// from the user's or the system's metadata.
		if (acspType == null) {
			throw new McfException("supplied acsptype is null.");
		}
		AcspMetaData systemAcspMetaData = getSystemAcspMetaData(acspType);
		assert (systemAcspMetaData != null);

		if (!AcspStatus.ACTIVE.equals(systemAcspMetaData.getAcspStatus())) {
			throw new McfException("This Acsp: " + acspType + " is not in the right state at system level: " + systemAcspMetaData.getAcspStatus());
		}
		// This read can load a stored row into the cache, so the enrollment check just below sees
		// it.
		AcspMetaData acspMetaData = getUserAcspMetaData(acspType, false, true);

		boolean userEnrolledOnAcsp = isUserEnrolledOnAcsp(acspType, false);

		// For a user without metadata the system entry supplies the status used in the checks
		// below and for the new acsp.
		if (acspMetaData == null) {
			acspMetaData = getSystemAcspMetaData(acspType);
			if (acspMetaData == null) {
				throw new McfException("There is no acspMetaData for " + acspType + " defined at system level.");
			}
		}

		AcspStatus acspStatus = acspMetaData.getAcspStatus();
		// A non-persistent user skips the enrollment rule, so a session without a stored user can
		// still be challenged.
		if (checkStatus && !userEnrolledOnAcsp && !isClientManaged(acspMetaData) && getRsaUser().isPersistent()) {
			throw new McfException("This acsp " + acspType + " for user " + getUserKey() + " is not in the right state: not-enrolled");
		}

		// With checkStatus, only ACTIVE, PENDING and UNLOCKED statuses can be used; a null status
		// is rejected too.
		if (checkStatus && !AcspStatus.ACTIVE.equals(acspStatus) && !AcspStatus.PENDING.equals(acspStatus) && !AcspStatus.UNLOCKED.equals(acspStatus)) {
			throw new McfException("This acsp " + acspType + " for user " + getUserKey() + " is not in the right state: " + acspStatus);
		}

		AuthCredentialServiceProvider acsp = null;

		// A new acsp replaces whatever the cache held for this type.
		if (!userEnrolledOnAcsp) {
			acsp = createNewAcsp(acspType, acspStatus);
			assert (acsp != null) : "createNewAcsp should never return a null acsp";

		} else {
			acsp = getUserAcsp(acspType);
			assert (acsp != null) : "getUserAcsp should never return a null acsp";
		}

		return acsp;
	}

	/**
	 * @param acspType
	 * @param acspStatus
	 * @return the newly created and cached acsp
	 */
	private AuthCredentialServiceProvider createNewAcsp(AcspType acspType, AcspStatus acspStatus) throws McfException {

		// Creates and caches a new acsp and metadata for a type that is ACTIVE at system level.
		// The metadata has no account id, zero counts, the current creation time and the system
		// bill flag, and is not written to the database.
		if (acspType == null) {
			throw new McfException("Supplied acspType is null.");
		}

		if (acspStatus == null) {
			throw new McfException("Supplied acspStatus is null.");
		}

		AcspMetaData systemAcspMetaData = getSystemAcspMetaData(acspType);
		assert (systemAcspMetaData != null);
		AcspStatus systemAcspStatus = systemAcspMetaData.getAcspStatus();

		if (!AcspStatus.ACTIVE.equals(systemAcspStatus)) {
			throw new McfException("This acsp " + acspType + " for user " + getUserKey() + " is not in the right state: " + acspStatus);
		}

		AuthCredentialServiceProvider acsp = AcspFactory.getInstance(acspType);
		assert (acsp != null) : "AcspFactory should never return a null acsp";

		// Tightly coupled acsps are bound to the session id right away; others are initialized
		// only with org and locale until an account id is known.
		if (acspType.isTightlyCoupled()) {
			acsp.initialize(orgNameString, groupNameString, sessionId, locale);

		} else {
			acsp.initialize(orgNameString, locale);
		}

		AcspMetaData userAcspMetaData = new AcspMetaData();
		userAcspMetaData.setAcspType(acspType);
		userAcspMetaData.setAcspAccountId(null);
		userAcspMetaData.setAcspStatus(acspStatus);
		userAcspMetaData.setAttemptsCount(0);
		userAcspMetaData.setCreated(new java.sql.Timestamp(new Date().getTime()));
		userAcspMetaData.setFailCount(0);
		userAcspMetaData.setUserKey(getUserKey());
		userAcspMetaData.setBillFlag(systemAcspMetaData.isBillFlag());
		acsp.setAcspMetadata(userAcspMetaData);

		acspCache.put(userAcspMetaData, acsp);

		return acsp;
	}

	/**
	 * Caches an acsp for existing metadata. Only tightly coupled non-default types and loosely
	 * coupled default types are initialized here. Non-default types left out are initialized later
	 * by getUserAcsp; default types left out stay uninitialized.
	 */
	private void addNewAcsp(AcspMetaData acspMetaData) throws McfException {

		if (acspMetaData == null) {
			throw new McfException("Supplied acspMetaData is null.");
		}

		AcspType acspType = acspMetaData.getAcspType();
		if (acspType == null) {
			throw new McfException("Supplied acspMetaData.acspType is null.");
		}

		AuthCredentialServiceProvider acsp = AcspFactory.getInstance(acspType);
		acsp.setAcspMetadata(acspMetaData);
		assert (acsp != null) : "AcspFactory should never return a null acsp";
		if (acspType.isTightlyCoupled() && !acspType.isDefaultAcsp()) {

			acsp.initialize(orgNameString, groupNameString, sessionId, locale);
		} else if (!acspType.isTightlyCoupled() && acspType.isDefaultAcsp()) {

			acsp.initialize(orgNameString, locale);
		}

		// Lets this run before any load, as it does for default acsps during initialize.
		if (acspCache == null) {
			acspCache = new AcspCache();
		}
		acspCache.put(acspMetaData, acsp);

	}

	/**
	 * Adds every default acsp defined at system level, whatever its status; a null or empty system
	 * list adds nothing.
	 */
	private void addDefaultAcsps() throws McfException {

		AcspStatus acspStatus = null;// All
		AcspMetaDataList acspMetaDataList = getSystemAcsps(acspStatus);
		if (acspMetaDataList == null) {

			return;
		}

		AcspMetaDataNavigator navigator = acspMetaDataList.getNavigator();
		assert (navigator != null);
		while (navigator.hasNext()) {
			AcspMetaData acspMetaData = navigator.next();
			if (acspMetaData == null) {

				logger.error("AcspMetaDataList has a null item: " + acspMetaDataList);
				continue;
			}
			AcspType acspType = acspMetaData.getAcspType();
			if (acspType == null) {

				logger.error("AcspMetaDataList has a acspMetaData that has a null acspType: " + acspMetaDataList);
				continue;
			}

			if (acspType.isDefaultAcsp()) {
				addNewAcsp(acspMetaData);
			}
		}
	}

	/**
	 * Verifies that this UCM is initialized. For non-default acsps it also
	 * loads the acsps and checks that the enabled check does not fail.
	 */
	public boolean isInitialized(AcspType acspType) {

		// Only an exception from loading or from the enabled check makes this false for a
		// non-default type; a false return from isAcspEnabled does not.
		if (acspType == null) {
			return false;
		}

		if (!initialized) {
			return false;
		}

		if (initialized && !acspType.isDefaultAcsp()) {

			try {
				loadAcsps();

				isAcspEnabled(acspType);

			} catch (Throwable e) {
				logger.error(e, e);
				return false;
			}
		}

		return true;
	}

	/**
	 * @param acspType
	 * @return AuthCredentialServiceProvider
	 */
	private AuthCredentialServiceProvider getUserAcsp(AcspType acspType) throws McfException {

		// Returns the cached acsp for a type, loading acsps first for non-default types. A missing
		// acsp is an error.
		if (!isInitialized()) {
			throw new McfException("This UserCredentialManager is not initialized yet.");
		}

		if (!acspType.isDefaultAcsp()) {
			loadAcsps();
		}

		if (acspCache == null) {
			throw new McfException("AcspCache is not loaded yet.");
		}

		AuthCredentialServiceProvider acsp = acspCache.getAcsp(acspType);
		if (acsp == null) {
			throw new McfException("User " + getUserKey() + " has no acsp of type " + acspType);
		}

		// Non-default acsps that were cached but never initialized are bound here, tightly coupled
		// ones to the session id and the rest to the stored account id.
		if (!acsp.isInitialized() && !acspType.isDefaultAcsp()) {
			String acspAccountId = null;
			if (acspType.isTightlyCoupled()) {
				acspAccountId = sessionId;
			} else {
				AcspMetaData acspMetaData = acspCache.getAcspMetaData(acspType);
				if (acspMetaData == null) {
					throw new McfException("User " + getUserKey() + " has no acspMetaData of type " + acspType);
				}
				acspAccountId = acspMetaData.getAcspAccountId();
			}
			acsp.initialize(orgNameString, groupNameString, acspAccountId, locale);
		}
		return acsp;
	}

	/**
	 * @param acspType
	 * @return com.rsa.csd.mcf.acsp.AcspMetaData
	 */
	private AcspMetaData getUserAcspMetaData(AcspType acspType, boolean fromDbOnly, boolean addIfNotExist) throws McfException {

		// Looks in the cache first unless fromDbOnly is set. A cache hit, or a non-persistent
		// user, returns without a database read, so such a user can get null.
		try {
			if (!initialized) {
				throw new McfException("This UserCredentialManager is not initialized yet.");
			}
			if (acspType == null) {
				throw new McfException("Passed acspType is null.");
			}

			RsaUser rsaUser = getRsaUser();
			assert (rsaUser != null);

			AcspMetaData acspMetaData = null;
			if (!fromDbOnly) {
				acspMetaData = acspCache.getAcspMetaData(acspType);
			}
			if (acspMetaData != null || !rsaUser.isPersistent()) {
				return acspMetaData;
			}

			if (logger.isDebugEnabled()) {
				logger.debug("Looking for acspMetaData of type " + acspType + " for this user " + getUserKey() + " in DB.");
			}

			AcspMetaData sysAcspMetaData = getSystemAcspMetaData(acspType);
			Boolean isEncrypted = sysAcspMetaData != null ? Boolean.valueOf(sysAcspMetaData.isEncrypted()) : null;
			// The database read uses the system encryption flag for this type, and rows that need
			// migration are rewritten before they are converted.
			AcspValueWrapper acspValueWrapper = mcfDao.getUserAcspMetaData(getUserKey(), acspType, isEncrypted
					.booleanValue());
			if (acspValueWrapper != null) {
				if (acspValueWrapper.requiresMigrationWithEncryption() || acspValueWrapper.requiresMigrationWithDecryption()) {
					mcfDao.updateUserAcspMetaData(acspValueWrapper);
				}
				AcspValue acspValue = (AcspValue) acspValueWrapper.getValue();
				acspMetaData = McfUtility.getAcspMetaData(acspValue);
				if (acspMetaData == null) {
					throw new McfException("Failed to get an acspmetadata for type: " + acspType);
				}
				// With addIfNotExist, the row found in the database is cached together with a new
				// acsp, replacing any cached entry of the type.
				if (addIfNotExist) {
					addNewAcsp(acspMetaData);
				}
			} else {
				logger.debug("User " + getUserKey() + " has no acspMetaData of type " + acspType);
			}

			return acspMetaData;
		} catch (Throwable e) {
			throw new McfException(e);
		}
	}

	/**
	 * @param acspType
	 * @return com.rsa.csd.mcf.acsp.AcspMetaData
	 */
	private AcspMetaData getSystemAcspMetaData(AcspType acspType) throws McfException {

		// Never returns null: a type with no system metadata is an error, so callers can use the
		// result directly.
		try {
			if (!initialized) {
				throw new McfException("This UserCredentialManager is not initialized yet.");
			}
			if (acspType == null) {
				throw new McfException("Passed acspType is null.");
			}

			AcspMetaData acspMetaData = getSystemCredentialManager().getAcspMetaData(acspType);
			if (acspMetaData == null) {
				throw new McfException("No metadata found at system level for ACSP: " + acspType);
			}

			return acspMetaData;
		} catch (Throwable e) {
			throw new McfException(e);
		}
	}

	/**
	 * Loads the user's stored acsps into the cache at most once until acspsLoaded is reset.
	 * Client-managed ACTIVE system acsps are added on top.
	 */
	private void loadAcsps() throws McfException {

		try {
			RsaUser rsaUser = getRsaUser();

			// New or non-persistent users return before the flag is set, so every call checks them
			// again and their cache holds only what was added directly.
			if (rsaUser.isNew() || !rsaUser.isPersistent()) {
				return;
			}
			if (!acspsLoaded) {
				if (mcfDao == null) {
					mcfDao = (McfDAO) DAOFactory.getDAO("Mcf");
				}
				if (mcfDao == null) {
					throw new McfException("Failed to get mcfDao.");
				}

				// Each stored row is checked against the system encryption setting here and
				// rewritten when it needs migration.
				List<AcspValue> list = getUserAcspMetadataList(getUserKey());

				if (acspCache == null) {
					acspCache = new AcspCache(list);
				} else {
					acspCache.loadFromList(list);
				}

				AcspMetaDataList systemAcspMetaDataList = getSystemAcsps(AcspStatus.ACTIVE);

				if (systemAcspMetaDataList != null) {
					AcspMetaDataNavigator systemAcspMetaDataNavigator = systemAcspMetaDataList.getNavigator();

					while (systemAcspMetaDataNavigator.hasNext()) {

						AcspMetaData sysAcspMetaData = systemAcspMetaDataNavigator.next();
						if (sysAcspMetaData != null && isClientManaged(sysAcspMetaData)) {
							addNewAcsp(sysAcspMetaData);
						}

					}
				}

				acspsLoaded = true;
			}
		} catch (Throwable e) {
			throw new McfException(e);
		}
	}

	/**
	 * @param acspType
	 * @param authenticationResult
	 */
	private void handlePostAuthentication(AcspType acspType, AuthenticationResult authenticationResult, boolean trxOffline, boolean trxBiometrics) throws Exception {

		// Applies a final result to the user's counters, session, transaction and audit log.
		// PENDING returns early without any of these, and a missing status counts as FAIL.
		AcspMetaData acspMetaData = getUserAcspMetaData(acspType, false, true);
		assert (acspMetaData != null);

		AuthStatusCode authStatusCode = authenticationResult.returnAuthStatusCode();
		if (authStatusCode == null) {
			authStatusCode = AuthStatusCode.FAIL;
		}

		if (authStatusCode.equals(AuthStatusCode.PENDING)) {
			if (logger.isDebugEnabled()) {
				logger.debug("AuthStatus is still pending so the post auth steps will not be performed.");
			}
			return;
		}

		AcspMetaData sampleAcspMetaData = new AcspMetaData();
		sampleAcspMetaData.setAcspType(acspType);

		// Counters and the session change only for non-default types that are not client-managed;
		// the transaction event further down covers every non-default type.
		if (!acspType.isDefaultAcsp() && !isClientManaged(sampleAcspMetaData)) {

			RsaSystem rsaSystem = PassMarkSystemFactory.getInstance();
			RsaSession rsaSession = null;
			if (Utils.isNotNull(sessionId)) {
				rsaSession = rsaSystem.getCachedSessionById(sessionId);
			}

			if (authStatusCode.equals(AuthStatusCode.FAIL)) {

				// A try count of 0 makes verifyFailure raise this acsp's fail count by one and
				// lock the user once the total reaches the configured maximum.
				verifyFailure(acspMetaData, 0);

			} else if (authStatusCode.equals(AuthStatusCode.SUCCESS)) {

				// User's failure count for each acsp will be set back to 0 if
				// the user authenticates successfully.
				acspMetaData.setAttemptsCount(0);
				acspMetaData.setFailCount(0);
				acspMetaData.setLastUpdatedTryCount(DateTimeUtils.getCurrentTimeAsGMT());

				// The authenticated credential should be added to the rsa
				// session for user if the auth status is successful.
				if (sessionId != null) {
					// The successful acsp is recorded on the cached session with the result and
					// the current time.
					AuthenticatedAcsp authenticatedAcsp = new AuthenticatedAcsp();
					authenticatedAcsp.setAuthenticationResult(authenticationResult);
					authenticatedAcsp.setAcspType(acspType);
					authenticatedAcsp.setAuthenticationTime(new Date());
					rsaSession = rsaSystem.getCachedSessionById(sessionId);
					rsaSession.addAuthenticatedAcsp(authenticatedAcsp);
					/*
					 * If the authentication is part of case, then open the
					 * case.
					 */
					if (Action.ActionOutcome.ON_SUCCESS.toString()
							.equals(rsaSession.getPolicyActionOutcome())) {
						// A case is opened only when the session's policy outcome is ON_SUCCESS;
						// the reaper string is cleared either way and this acsp is no longer
						// required.
						openCase(rsaSession);
					}
					rsaSession.setReaperStringForOpenCase(null);
					rsaSession.removeRequiredAcsp(acspType);
				}
				rsaSession.setAssumeGuilty(true);
			}

			// Saves the changed counts; for a non-persistent user the entry is only marked
			// unpersisted.
			updateAcspAccount(acspMetaData);
		}

		if (!acspType.isDefaultAcsp()) {
			RsaSession rsaSession = getRsaSession();
			RsaTransaction rsaTransaction = rsaSession.getCurrentTransaction();
			if (rsaTransaction != null) {
				EventDataList eventDataList = new EventDataList();
				EventData eventData = new EventData();
				EventData[] eventDataArray = new EventData[1];
				AuthenticationLevel authenticationLevel = new AuthenticationLevel();
				// The reported try count is this acsp's fail count after the update above, e.g. 2
				// after a second failure.
				authenticationLevel.setAttemptsTryCount(acspMetaData.getFailCount());
				String orgNameString = null;
				UserKey userKey = rsaSession.getUserKey();
				if (userKey != null) {
					OrgName orgName = userKey.getOrgName();
					if (orgName != null) {
						orgNameString = orgName.toString();
					}
				}
				// configService here is the field that isClientManaged set a few steps earlier for
				// this non-default type. TRXSIGN takes one of four configured levels by the
				// offline and bio flags, e.g. offline without bio gives the plain offline level.
				if ("TRXSIGN".equals(acspType.getStringVal())) {
					if (trxOffline && trxBiometrics) {
						authenticationLevel.setLevel(configService.getTrxSignAuthLevelOfflineWithBio());
					}
					if (!trxOffline && trxBiometrics) {
						authenticationLevel.setLevel(configService.getTrxSignAuthLevelOnlineWithBio());
					}
					if (trxOffline && !(trxBiometrics)) {
						authenticationLevel.setLevel(configService.getTrxSignAuthLevelOffline());
					}
					if (!trxOffline && !(trxBiometrics)) {
						authenticationLevel.setLevel(configService.getTrxSignAuthLevelOnline());
					}
				} else {
					authenticationLevel.setLevel(acspType.getAuthLevel(orgNameString));
				}
				if (authStatusCode.equals(AuthStatusCode.SUCCESS)) {
					authenticationLevel.setSuccessful(true);
				} else {
					authenticationLevel.setSuccessful(false);
				}
				authenticationLevel.setAcspType(acspType.getStringVal());

				eventData.setAuthenticationLevel(authenticationLevel);
				eventData.setEventReferenceId(rsaTransaction.getId());
				eventData.setEventType(EventType.EXTRA_AUTH);
				eventDataArray[0] = eventData;
				eventDataList.setEventData(eventDataArray);
				// The event is sent only while the session has a current transaction, with the
				// transaction id as its reference.
				rsaTransaction.notify(eventDataList);
			}
		}

		Map<String, Object> details = new HashMap<String, Object>();
		details.put("CREDENTIAL_TYPE", acspType);
		details.put("AUTH_RESULT_RESULT", authenticationResult.returnAuthStatusCode());
		details.put("AUTH_RESULT_RISK", new Integer(authenticationResult.getRisk()));
		AuditLogger.log("AUTH_RESULT", details);
	}

	/**
	 * Opens a case for the session's current transaction. The second comma-separated field of the
	 * reaper string is parsed as the event date.
	 */
	private void openCase(RsaSession rsaSession) {
		String eventId = rsaSession.getCurrentTransaction()
				.getId();
		String eventNotificationData = rsaSession
				.getReaperStringForOpenCase();
		String[] strings = eventNotificationData.split(",");
		String eventDate = strings[1];
		Date sessionDate = DateTimeUtils.fromDateString(eventDate);
		CaseManagementHandler
				.createCaseForReaper(eventId, sessionDate);
	}

	/**
	 * Raises the fail count when challengeTryCount is 0, then compares the user's total failures,
	 * plus open tries when abandoned-challenge lock is enabled, with the configured maximum. It
	 * returns true only when this call locks the user.
	 */
	private boolean verifyFailure(AcspMetaData acspMetaData, int challengeTryCount) throws PassMarkConfigException, PassMarkException, McfException {

		if (challengeTryCount == 0) {
			int failCount = acspMetaData.getFailCount() + 1;
			acspMetaData.setFailCount(failCount);
		}
		
		configService = (MCFConfigService) GenConfigServiceFactory.createSVCHandler(MCFConfigService.class);
		
		String regionContext = Utils.getRegionContext(this.getRsaUser().getUserKey(), this.getRsaUser().getGroupName());
		configService.setRegionContext(regionContext);
		
		int maxUserFailureCount = configService.getMaxUserFailureCount();
		// The total includes the increment just made, because the metadata passed in is the cached
		// object that this sum reads.
		int totalFailureCount = this.getTotalFailureCount();

		RsaUser rsaUser = getRsaUser();

		// A non-persistent user has no stored counts, so the session's mock failure counter is
		// raised by one and used instead.
		if (!rsaUser.isPersistent()) {
			RsaSession session = this.getRsaSession();
			totalFailureCount = session.getMockChallengeFailures() + 1;
			session.setMockChallengeFailures(totalFailureCount);
		}
		
		// Lock the user once the failures (plus the open challenges, when
		// abandoned challenge lock is enabled) reach the configured maximum.
		boolean enableAbandenedChallengeLock= configService.getEnableAbandonedChallengeLock();
		
		// E.g. maximum 3, total 2 and 1 open try give 3 with the lock option on, which locks; with
		// it off, 2 does not.
		int failureCount = enableAbandenedChallengeLock?(totalFailureCount + challengeTryCount):totalFailureCount;
 		
		if (failureCount >= maxUserFailureCount) {
			
			// An already locked user is neither committed again nor reported as newly locked.
			if (!UserStatus.LOCKOUT.equals(rsaUser.getStatus())) {
				
				rsaUser.setStatus(UserStatus.LOCKOUT);
				rsaUser.commit();

				return true;
			}
		}
		
		return false;
	}

	public boolean verifyUserLockStatus(int challengeTryCount) throws PassMarkConfigException, PassMarkException, McfException {

		// Performs the same threshold test as verifyFailure but changes no counts and no user
		// status; an already locked user over the limit still gives true.
		configService = (MCFConfigService) GenConfigServiceFactory.createSVCHandler(MCFConfigService.class);
		
		String regionContext = Utils.getRegionContext(this.getRsaUser().getUserKey(), this.getRsaUser().getGroupName());
		configService.setRegionContext(regionContext);
		
		getRsaUser();
		int maxUserFailureCount = configService.getMaxUserFailureCount();
		int totalFailureCount = this.getTotalFailureCount();
		
		// The user counts as locked once the failures (plus the open challenges,
		// when abandoned challenge lock is enabled) reach the configured maximum.
		boolean enableAbandenedChallengeLock= configService.getEnableAbandonedChallengeLock();
		
		int failureCount = enableAbandenedChallengeLock?(totalFailureCount + challengeTryCount):totalFailureCount;
 		
		if (failureCount >= maxUserFailureCount) {
			
				return true;
			}
		
		return false;
	}


	/**
	 * @param acspMetaData
	 * @return the acspMetaData updated with the acsp's string and binary data
	 */
	private AcspMetaData populateAcspMetadataWithAdditionalInfo(AcspMetaData acspMetaData, AcspType acspType, AuthCredentialServiceProvider acsp) throws McfException {

		// With null metadata the cached entry for the type is used. The acsp's string and binary
		// data replace the entry's, and the same object is returned.
		if (acspMetaData == null) {
			acspMetaData = acspCache.getAcspMetaData(acspType);
		}
		assert (acspMetaData != null);

		acspMetaData.setStringData(acsp.getAcspMetadata().getStringData());
		acspMetaData.setBinaryData(acsp.getAcspMetadata().getBinaryData());

		return acspMetaData;
	}

	/* Return true if something changed, false as default*/
	private boolean checkAcspMetadataWithAdditionalInfo(AcspMetaData acspMetaData, AcspType acspType, AcspMetaData oldAcspMetaData) throws McfException {

		// Reports a change when the string or binary data differ from the snapshot. An empty new
		// map is compared as null, so empty and absent data are treated as equal. A null snapshot
		// always gives false.
		if (acspMetaData == null) {
			acspMetaData = acspCache.getAcspMetaData(acspType);
		}
		assert (acspMetaData != null);

		// string data comparision
		if (oldAcspMetaData == null) return false;
		Map<String, String> oldStringData = oldAcspMetaData.getStringData();
		Map<String, String> newStringData = acspMetaData.getStringData();
		boolean stringMapMatches = CollectionUtils.compareMaps(oldStringData, newStringData != null && newStringData.isEmpty() ? null : newStringData);

		// binary data comparision
		Map<String, byte[]> oldBinaryData = oldAcspMetaData.getBinaryData();
		Map<String, byte[]> newBinaryData = acspMetaData.getBinaryData();
		boolean binaryMapMatches = CollectionUtils.compareMaps(oldBinaryData, newBinaryData != null && newBinaryData.isEmpty() ? null : newBinaryData);

		return (!stringMapMatches || !binaryMapMatches); // No match means it
															// changed
	}

	/**
	 * Sums fail counts over cached non-default, non-client-managed entries; with no cache or an
	 * empty list the total is 0.
	 */
	private int getTotalFailureCount() throws McfException {

		int totalFailureCount = 0;
		if (acspCache == null) {
			return totalFailureCount;
		}
		AcspMetaDataList list = acspCache.getAcspMetaDataList(null);
		if (list == null || list.size() == 0) return totalFailureCount;

		AcspMetaDataNavigator navigator = list.getNavigator();
		AcspMetaData acspMetaData;
		while (navigator != null && navigator.hasNext()) {
			acspMetaData = navigator.next();
			if (acspMetaData == null) {
				continue;
			}
			AcspType acspType = acspMetaData.getAcspType();
			if (acspType == null) {
				continue;
			}
			if (!acspType.isDefaultAcsp() && !isClientManaged(acspMetaData)) {
				totalFailureCount += acspMetaData.getFailCount();
			}
		}
		return totalFailureCount;
	}

	/**
	 * Reads every stored acsp row for the user and builds a type from each stored name to look up
	 * the system encryption flag. Rows that need migration are rewritten before being returned.
	 */
	private List<AcspValue> getUserAcspMetadataList(UserKey userKey) throws Exception {

		List<AcspValueWrapper> wrapperList = mcfDao.getUserAcspMetaDataList(userKey, true);
		List<AcspValue> list = new ArrayList<AcspValue>(wrapperList.size());
		for (AcspValueWrapper acspValueWrapper : wrapperList) {
			AcspValue acspValue = (AcspValue) acspValueWrapper.getValue();
			AcspType acspType = new AcspType();
			acspType.setStringVal(acspValue.getAcspName());
			AcspMetaData sysAcspMetaData = getSystemAcspMetaData(acspType);
			if (sysAcspMetaData != null) {
				acspValueWrapper.setEncryptionEnabled(sysAcspMetaData.isEncrypted());
			}
			if (acspValueWrapper.requiresMigrationWithEncryption() || acspValueWrapper.requiresMigrationWithDecryption()) {
				mcfDao.updateUserAcspMetaData(acspValueWrapper);
			}
			list.add(acspValue);
		}
		return list;
	}

	/**
	 * Both lookups need the session id; a session without a user is an error rather than null.
	 */
	private RsaUser getRsaUser() throws McfException {

		if (sessionId == null) {

			throw new McfException("sessionId is not set.");
		}

		RsaSession rsaSession = getRsaSession();
		RsaUser rsaUser = rsaSession.getRsaUser();
		if (rsaUser == null) {
			throw new McfException("There is no user in this session: " + sessionId);
		}

		return rsaUser;
	}

	/**
	 * Fetches the cached session for this instance's id and turns a missing session into an error.
	 */
	private RsaSession getRsaSession() throws McfException {

		try {
			if (sessionId == null) {

				throw new McfException("sessionId is not set.");
			}

			RsaSystem pmSystem = PassMarkSystemFactory.getInstance();
			RsaSession rsaSession = pmSystem.getCachedSessionById(sessionId);
			if (rsaSession == null) {
				throw new McfException("Invalid session id: " + sessionId);
			}

			return rsaSession;
		} catch (PassMarkException e) {
			throw new McfException(e);
		}
	}

	/**
	 * A new key is built from the stored strings on every call, so it always reflects what
	 * initialize recorded.
	 */
	private UserKey getUserKey() {

		UserName userName = new UserName(userNameString);
		OrgName orgName = new OrgName(orgNameString);
		UserKey userKey = new UserKey(userName, orgName);

		return userKey;
	}

	private GroupKey getGroupKey() {

		GroupName groupName = new GroupName(groupNameString);
		OrgName orgName = new OrgName(orgNameString);

		return new GroupKey(groupName, orgName);
	}

	// Below method checks if acsp is client managed or not .
	private boolean isClientManaged(AcspMetaData acspMetaData) {

		// Starts from the metadata's own flag and, for known types, replaces it with the
		// configured value for the user's region. The three external methods always end true. The
		// config service is created on each call and stored in the shared field.
		boolean clientManaged = acspMetaData.getClientManaged();

		AcspType acspType = acspMetaData.getAcspType();
		if (acspType != null) {
			UserKey userKey;
			configService = (MCFConfigService) GenConfigServiceFactory.createSVCHandler(MCFConfigService.class);
			userKey = getUserKey();
			GroupKey gKey = getGroupKey();
			String regionContext = Utils.getRegionContext(userKey, gKey.getGroupName());

			if (configService != null) {
				configService.setRegionContext(regionContext);
				
				if (acspType.equals(AcspType.QUESTION)) {
					clientManaged = configService.getQuestionClientManaged();
				} else if (acspType.equals(AcspType.OOB_EMAIL)) {
					clientManaged = configService.getEmailClientManaged();
				} else if (acspType.equals(AcspType.OOB_PHONE)) {
					clientManaged = configService.getPhoneClientManaged();
				} else if (acspType.getStringVal().equals("OOBSMS")) {
					clientManaged = configService.getOobSmsClientManaged();
				} else if (acspType.getStringVal().equals("OOBBIOMETRICS")) {
					clientManaged = configService.getOobBioClientManaged();
				} else if (acspType.getStringVal().equals("TRXSIGN")) {
					clientManaged = configService.getTrxSignClientManaged();
				} else if (acspType.getStringVal().equals("OTPMOBILEAPP")) {
					clientManaged = configService.getOtpMobileAppClientManaged();
				} else if (acspType.getStringVal().equals("EXTERNALMETHOD1")) {
					clientManaged = configService.getExternalAuthMethodClientManaged1();
					if (false == clientManaged) {
						clientManaged = true;
					}
				} else if (acspType.getStringVal().equals("EXTERNALMETHOD2")) {
					clientManaged = configService.getExternalAuthMethodClientManaged2();
					if (false == clientManaged) {
						clientManaged = true;
					}
				} else if (acspType.getStringVal().equals("EXTERNALMETHOD3")) {
					clientManaged = configService.getExternalAuthMethodClientManaged3();
					if (false == clientManaged) {
						clientManaged = true;
					}
				}
			}
			logger.debug("clientManaged is " + clientManaged + " for " + acspType + ((regionContext != null) ? (" ACSP, efective for " + regionContext + " FI") : ""));
		}
		return clientManaged;
	}

	// Class variables
	public static final int DEFAULT_RISK_SCORE = 0;
	/**
	 * Kept across authenticate calls on this instance, so a SESSION_ACSP entry loaded once is
	 * reused rather than read again.
	 */
	private SessionAcspValue sessionAcspValue = null;
	private boolean initialized, destroyed;
	private String userNameString, orgNameString, groupNameString, sessionId;
	private Locale locale;
	private AcspCache acspCache;
	private McfDAO mcfDao;
	/**
	 * False until loadAcsps completes for a persistent user; destroyAcspCache leaves it unchanged,
	 * and initialize clears it when acsps are not loaded up front.
	 */
	private boolean acspsLoaded;
	private static Logger logger = Logger.getLogger(UserCredentialManagerImpl.class);
	/**
	 * Defaults to true until a manage call replaces it with the acsp's answer; commit and manage
	 * read it to decide whether to add rows.
	 */
	private boolean isEnrollmentRequired = true;
	/**
	 * Transaction ids whose final result was already applied; challenge removes the id again for a
	 * new round.
	 */
	private Set<String> countedTransactions = new HashSet<String>();
	MCFConfigService configService;

	/**
	 * Returns the SESSION_ACSP entries of the given sessions for one acsp id. Each entry is looked
	 * up with a deadline of the session's create time plus the type's timeout in ms. After a lock
	 * timestamp, only sessions created strictly later are kept.
	 */
	private List<SessionAcspValue> filterOpenSessionByAcsp(List<SessionValue> sessionValueList, int acspId, AcspType acspType, Date lastUpdateTryCount) {

		SessionAcspHibernateDaoImpl sessionAcspHibernateDaoImpl = (SessionAcspHibernateDaoImpl) DAOFactory.getDAO("SessionAcsp");

		List<SessionAcspValue> openSessionByAcsp = new ArrayList<SessionAcspValue>();

		for (SessionValue sessionValue : sessionValueList) {
			long expiration = (PassMarkSessionImpl.extractTimeOut(sessionValue.getAdditionalInfo(), acspType));
			Timestamp createDate = sessionValue.getCreateDate();
			//Converting into milliseconds
			expiration = expiration * 1000L + createDate.getTime();
			sessionValue.getAdditionalInfo();
			//fetching sessionAcsp for the given acsp from session_acsp table
			SessionAcspValue sessionAcspValue = sessionAcspHibernateDaoImpl.getBySessionAndAcspId(acspId, sessionValue.getSessionID(), expiration);
			if (sessionAcspValue != null) {
				// Without a last updated try count timestamp every open session counts;
				// otherwise only sessions created after that timestamp count.
				if (lastUpdateTryCount == null) {
					openSessionByAcsp.add(sessionAcspValue);
				} else if (createDate.getTime() > lastUpdateTryCount.getTime()) {
					openSessionByAcsp.add(sessionAcspValue);
				}
			}
		}
		return openSessionByAcsp;
	}
}
