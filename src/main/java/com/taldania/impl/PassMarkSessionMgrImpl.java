/*
 * Keeps the live authentication sessions of the process in memory, loads them from and writes them
 * to the session tables through the session DAO, and reaps expired database sessions. Callers
 * create a session, bind it to their thread, look it up by id or transaction id, persist it and
 * finally remove or terminate it. Persisting a brand-new session rewrites its id and re-keys the
 * in-memory map, so later lookups must use the new id. The reaper path runs execute, then
 * cleanSession, then one local transaction per expired session, in which it deletes credential
 * rows, may count abandoned challenges and lock the user, and may open a case and notify the risk
 * engine. The persistence switches and timeouts are static, so every instance shares them.
 */
package com.taldania.impl;

import com.taldania.api.SessionTerminationReason;
import com.taldania.api.UserStatus;
import com.taldania.dao.api.BindingDAO;
import com.taldania.dao.api.DAOFactory;
import com.taldania.dao.api.UserChangeHistory;
import com.taldania.dao.api.UserChangeHistoryDAO;
import com.taldania.dao.api.UserDAO;
import com.taldania.dao.api.UserValue;
import com.taldania.utils.AlarmLogger;
import com.taldania.utils.AppContext;
import com.taldania.utils.DateTimeUtils;
import com.taldania.utils.Stopwatch;
import com.taldania.utils.Utils;
import com.rsa.csd.api.Analyzer;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.RsaException;
import com.rsa.csd.api.RsaSession;
import com.rsa.csd.api.RsaTransaction;
import com.rsa.csd.api.RsaUser;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserType;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.facts.PrimitiveFact;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.ApplicationConfigService;
import com.rsa.csd.config.interfaces.MCFConfigService;
import com.rsa.csd.config.interfaces.SchedulerConfigService;
import com.rsa.csd.dao.api.McfDAO;
import com.rsa.csd.dao.api.SessionDAO;
import com.rsa.csd.dao.api.value.SessionAcspValue;
import com.rsa.csd.dao.api.value.SessionValue;
import com.rsa.csd.dao.api.value.TransactionValue;
import com.rsa.csd.dao.exceptions.DAOException;
import com.rsa.csd.dao.hibernate.SessionAcspHibernateDaoImpl;
import com.rsa.csd.dao.hibernate.domain.AcspUserAccount;
import com.rsa.csd.dao.hibernate.domain.EventNotification;
import com.rsa.csd.facts.FactContainer;
import com.rsa.csd.forensic.RiskEngineAnalyzer;
import com.rsa.csd.forensic.casemanagement.CaseManagementHandler;
import com.rsa.csd.impl.RsaSessionImpl;
import com.rsa.csd.impl.RsaTransactionImpl;
import com.rsa.csd.impl.RsaUserImpl;
import com.rsa.csd.impl.UserCredentialManagerImpl;
import com.rsa.csd.mcf.AuthenticatedAcspList;
import com.rsa.csd.mcf.McfException;
import com.rsa.csd.mcf.McfUtility;
import com.rsa.csd.mcf.RequiredAcspList;
import com.rsa.csd.mcf.acsp.AcspType;
import com.rsa.csd.mcf.acsp.device.payload.DeviceRequest;
import com.rsa.risk.structs.CFact;
import com.rsa.unified.entities.policymanager.enums.Action;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.springframework.orm.hibernate4.HibernateTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * Instances share the static configuration, but each holds its own session maps, DAO handles and
 * the reaper's transaction state. startLocalTransaction must run before commitLocalTransaction or
 * rollbackLocalTransaction, because both act on the status it stores.
 */
public class PassMarkSessionMgrImpl {

	// constants used to invoke update cre.
	private static final String USER_ORG_RISK_MODEL = "user.org.riskModel";
	/**
	 * Value sent under the USER_ORG_RISK_MODEL fact key when the risk engine is notified in
	 * updateCre.
	 */
	private static final String TRX_RISK_MODEL = "trx_risk_model";
	/**
	 * Sent as the engine.feedbackType fact in every updateCre notification.
	 */
	private static final String AUTHENTICATION_RESULT = "AUTHENTICATION_RESULT";

	public static final long MILLIS_PER_MINUTE = 60 * 1000;
	public static final long MILLIS_PER_SECOND = 1000;
	public static final long SECONDS_IN_A_MINUTE = 60;
	public static final long SECONDS_IN_A_DAY = 24 * 3600;
	public static final long SECONDS_IN_A_HOUR = 3600;
	public static final int DEFAULT_MAX_INACTIVE_INTERVAL_IN_SECONDS = 600;	// 10 minutes
	/**
	 * Seeds cachedReaperInterval; the value is in seconds.
	 */
	private static final int REAPER_INTERVAL_IN_SECONDS = 60;	// 1 minute
	private static final int DEAFULT_MAX_OPEN_SESSION = -1;

	protected static Logger logger = Logger.getLogger(PassMarkSessionMgrImpl.class);

	/**
	 * Written to the inUse column of session and transaction rows by getSessionValue and
	 * getTransactionValue.
	 */
	public static final String DB_TRUE = "T";
	public static final String DB_FALSE = "F";
	/**
	 * DELETE_FALSE is stamped on every transaction row built here and passed when a session is
	 * expired from remove.
	 */
	public static final int DELETE_TRUE = 1;
	public static final int DELETE_FALSE = 0;

	/**
	 * Looked up once in the constructor. A missing DAO is only logged, so each method that uses
	 * sessionDao checks it or relies on a caller that did.
	 */
	private SessionDAO sessionDao;
	private BindingDAO bindingDAO;
	private UserChangeHistoryDAO uchDAO;

	/**
	 * Concurrent map because request threads and the reaper read and write it at the same time.
	 * Keys are session ids, which persistSession rewrites for new sessions.
	 */
	private Map<String,RsaSession> activeSessions;		// map sessionID, session
	/**
	 * A plain HashMap; the bind, unbind and lookup methods each guard it by synchronizing on the
	 * map itself. It is keyed by thread name, so two threads with the same name share a binding.
	 */
	private Map<String,RsaSession> threadBindings;   // map threadName, session

	// Session persistence flag.
	private static boolean sessionPersistenceEnabled = false;
	private static boolean sessionPersistenceOnDemandEnabled = true;

	// Fields with default values.
    private static long persistenceReaperInterval = 86400;  // default: 24 hours
    private static int cachedReaperInterval = REAPER_INTERVAL_IN_SECONDS;
	/**
	 * Age limit in seconds that reapPersistentSessions passes to sessionDao.cleanup.
	 */
	private static long sessionPersistenceTimeOut = 3600;   // default 1 hour
	private static String siteId = "";

	/**
	 * In milliseconds: 60 * 1000 * 2 = 120000 ms.
	 */
	private static int transactionTimeToLive = (60 * 1000 * 2);      // default 2 minutes
	/**
	 * Recreated on every session creation and reload, and again by execute.
	 */
	ApplicationConfigService appConfigService;
	/**
	 * Created lazily by checkLimitSession or eagerly by execute; the reaper also sets its region
	 * context per session.
	 */
	MCFConfigService mcfConfigService;
	SchedulerConfigService schedulerConfigService;
	/**
	 * Reaper transaction state. startLocalTransaction sets both fields, and commit and rollback
	 * read them, so they refer to whichever transaction was started last on this instance.
	 */
	private HibernateTransactionManager txManager = null;
	private TransactionStatus status = null;

	/**
	 * Sizes the maps for about 512 cached sessions and 64 thread bindings. DAO lookups that fail
	 * leave the field null and only log an error, so construction itself does not fail.
	 */
	public PassMarkSessionMgrImpl() {
		if (logger.isDebugEnabled()) {
			logger.debug("Instantiating PassMarkSessionMgrImpl");
		}
		activeSessions = new ConcurrentHashMap<String,RsaSession>(512);
		threadBindings = new HashMap<String,RsaSession>(64);
		sessionDao = (SessionDAO) DAOFactory.getDAO("Session");
		bindingDAO = (BindingDAO) DAOFactory.getDAO("Bindings");
		if (sessionDao == null) {
			logger.error("Failed to get session dao for session retrieval.");
		}
		if (bindingDAO == null) {
			logger.error("Failed to get binding dao for temporary binding "
					+ "removal.");
		}
		uchDAO = (UserChangeHistoryDAO) DAOFactory
				.getDAO("UserChangeHistory");
		if (uchDAO == null) {
			logger.error("Failed to get user change history dao for updates.");
		}
	}

	/**
	 * Overwrites any session already bound to this thread name. A binding stays until
	 * unbindCurrentThread runs, so a reused pooled thread would otherwise still see its previous
	 * session through getCurrentSession.
	 */
	public void bindCurrentThreadToSession(RsaSession session) {
		String threadName = Thread.currentThread().getName();
		synchronized (threadBindings) {
			threadBindings.put(threadName, session);
		}
	}

	// create a session where we autogenerate the id
	RsaSession createSession() {

		if (logger.isDebugEnabled()) {
			logger.debug("Start method createSession() with parameters: ");
		}

		// The session enters activeSessions before it is initialised, so cache lookups can see it
		// at once.
		String id = Utils.genID();
		RsaSessionImpl newSession = new RsaSessionImpl(id, this);
		populateSessionConfigs();
		activeSessions.put(newSession.getID(), newSession);
		if (logger.isDebugEnabled()) {
			logger.debug("End method createSession()");
		}
		return newSession;
	}

	/**
	 * Replaces the shared appConfigService handle each time a session is created or reloaded.
	 */
	private void populateSessionConfigs() {
		appConfigService = (ApplicationConfigService) GenConfigServiceFactory
				.createSVCHandler(ApplicationConfigService.class);
	}

	/**
	 * Builds a cached session through createSession(), initialises it with the user and device
	 * data, and stores it if persistence is on. Any failure during validation or init, even a
	 * non-checked one, is rethrown wrapped in PassMarkException, so callers handle one exception
	 * type.
	 */
	public RsaSession createSession(UserKey userKey, UserType userType,
			DeviceRequest deviceRequest, GroupName groupName, Locale locale)
			throws PassMarkException {
		if (logger.isDebugEnabled()) {
			logger.debug("Start method createSession() with parameters: userKey, userType, deviceRequest, groupName, locale");
		}
		RsaSessionImpl newPMSession = (RsaSessionImpl) createSession();

		try {
			if (userKey == null || userType == null) {
				throw new PassMarkException(
						"UserKey and UserType are required fields.");
			}
			newPMSession.init(userKey, deviceRequest, userType, groupName,
					locale);
		} catch (Throwable e) {
			throw new PassMarkException(e);
		}

		// persist the session if the session persistence is enabled
		if (sessionPersistenceEnabled) {
			if (logger.isDebugEnabled()) {
				logger.debug("createSession(): Session persistence is turned ON,"
						+ " adding the new session to the database.");
			}
			boolean newSessionFlag = true;
			boolean inUseFlag = true;
			boolean overRidePersistenceFlag = false;
			persistSession(newPMSession, newSessionFlag, inUseFlag,
					overRidePersistenceFlag);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("End method createSession()");
		}
		return newPMSession;
	}

	/**
	 * Takes a snapshot for the reaper. The array is sized to the current count, and toArray
	 * allocates a larger one if the map grew in between, so no entry is lost to a race.
	 */
	private RsaSessionImpl[] findSessions() {
		if (logger.isDebugEnabled()) {
			logger.debug("Start method findSessions() with parameters: ");
		}
		RsaSessionImpl[] results = null;
		results = new RsaSessionImpl[activeSessions.size()];
		results = activeSessions.values().toArray(results);
		if (logger.isDebugEnabled()) {
			logger.debug("End method findSessions()");
		}
		return results;
	}

	/**
	 * Returns null when the calling thread has no binding.
	 */
	public RsaSession getCurrentSession() {
		if (logger.isDebugEnabled()) {
			logger.debug("Start method getCurrentSession() with parameters: ");
		}
		String threadName = Thread.currentThread().getName();
		RsaSession currSession = null;

		synchronized (threadBindings) {
			currSession = (RsaSession) threadBindings.get(threadName);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("End method getCurrentSession()");
		}
		return currSession;
	}

	/**
	 * Two paths exist. When fromCache is false and either persistence switch is on, a fresh
	 * session object is built from the database row, replaces any cached object for that id, and
	 * gets its first stored transaction back. Otherwise the cached object is returned, and it is
	 * re-initialised only when fromCache is false. Any error, including a missing id or row, is
	 * logged and turns into a null result rather than an exception.
	 */
	public RsaSession getSessionById(String sessionId, UserKey userKey,
			DeviceRequest deviceRequest, UserType userType, boolean fromCache) {

		if (logger.isDebugEnabled()) {
			logger.debug("Start method getSessionById() with parameters: sessionId, userKey, deviceRequest, userType, fromCache");
		}
		RsaSessionImpl session = null;
		try {
			if (Utils.isNull(sessionId)) {
				throw new RsaException("Passed sessionId is null.");
			}

			// get the session requested; either from the database or from the
			// cache
			if (!fromCache
					&& (sessionPersistenceEnabled || sessionPersistenceOnDemandEnabled)) {

				// return the session from the database
				if (sessionDao == null) {
					throw new RsaException(
							"Failed to get session dao for session retrieval.");
				}
				if (logger.isDebugEnabled()) {
					logger.debug("getSessionById(): Getting the session for DB: "
							+ sessionId);
				}
				SessionDAO.FullSessionValue fullSessionValue;
				fullSessionValue = sessionDao.fullGet(sessionId);
				// A missing row turns into a null return through the outer catch.
				if (fullSessionValue == null) {
					throw new RsaException(
							"Failed to get fullSessionValue for session id: "
									+ sessionId);
				}
				if (logger.isDebugEnabled()) {
					logger.debug("getSessionById(): Adding the session retreived from db to activeSessions: "
							+ sessionId);

				}
				{
					// A new object is built even when one is cached, so state held only on the
					// earlier cached object is dropped once this one replaces it.
					session = new RsaSessionImpl(sessionId, this);

					// reinstantiate the session
					if (null != fullSessionValue.sessionValue) {
						session.setAdditionalInfo(fullSessionValue.sessionValue
								.getAdditionalInfo());
						session.setReaperStringForOpenCase(fullSessionValue.sessionValue
								.getEventNotification());
						// The row stores the inverse of assumeGuilty as updateCre, and
						// getSessionValue writes it inverted again, so the flag survives a round
						// trip: assumeGuilty true is stored as updateCre false and read back as
						// true.
						session.setAssumeGuilty(!fullSessionValue.sessionValue
								.isUpdateCre());
						session.setPolicyActionOutcome(fullSessionValue.sessionValue
								.getPolicyActionOutcome());
					}
					populateSessionConfigs();
					try {
						// A failure to cache is only logged; the reload still goes on and the
						// caller still gets the session.
						activeSessions.put(sessionId, session);
					} catch (Exception e) {
						logger.error("getSessionById(): Failed to put a session for "
								+ sessionId);
					}
					session.reInit(userKey, deviceRequest, fullSessionValue,
							userType);

					// reinstantiate the current transaction
					List transactionValueList = fullSessionValue.transactionValueList;
					TransactionValue transactionValue = null;
					if (transactionValueList != null
							&& !transactionValueList.isEmpty()) {
						// Both branches take the first element. Having more than one active
						// transaction is only logged.
						if (transactionValueList.size() != 1) {
							logger.error("getSessionById(): There are more than one transaction active for this session, using the first one on the list.");
							transactionValue = (TransactionValue) transactionValueList
									.get(0);
						} else {
							transactionValue = (TransactionValue) transactionValueList
									.get(0);
						}
					}

					if (null != transactionValue) {
						session.reCreateTransactionByValue(transactionValue);
					}
				}
			} else {
				// return the session from the cache
				try {
					session = (RsaSessionImpl) activeSessions.get(sessionId);
				} catch (Throwable e) {
					logger.error("getSessionById(): Failed to get a session for "
							+ sessionId + " because: " + e, e);
				}
				// This is the one cache-path failure that returns null without an error log.
				if (session == null) {
					logger.debug("getSessionById(): Could not find a cached session for "
							+ sessionId);
					return null;
				}

				// Reached with fromCache false only when both persistence switches are off.
				// Re-initialising the cached session then refreshes the user and device data
				// without a database row.
				if (!fromCache) {
					if (logger.isDebugEnabled()) {
						logger.debug("getSessionById(): Since we're getting it from the cache for the first time in this request, "
								+ "reinitializing the session to make sure everything is ok: "
								+ sessionId);
					}
					session.reInit(userKey, deviceRequest, null, null);
				}
			}
		} catch (Throwable e) {
			logger.error("Failed to get a session for " + sessionId
					+ " because: " + e, e);
			session = null;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("End method getSessionById()");
		}
		return session;
	}

	/**
	 * Scans every cached session and asks each whether it owns the transaction, so cost grows with
	 * the number of cached sessions. It returns the first owner found, or null. A database lookup
	 * is refused: fromCache false always yields null.
	 */
	public RsaSession getSessionByTransactionId(String transactionId,
			boolean fromCache) {

		if (logger.isDebugEnabled()) {
			logger.debug("Start method getSessionByTransactionId() with parameters: transactionId, fromCache");
		}
		RsaSessionImpl passMarkSessionImpl = null;
		if (Utils.isNull(transactionId)) {
			logger.error("Passed transaction id is null.");
			return null;
		}

		if (!fromCache) {
			logger.error("fromCache == false is not supported yet.");
			return null;
		}
		try {
			// fromCache is already known to be true here, so the scan runs against the cache
			// whatever the persistence switches say.
			if (fromCache
					|| (!sessionPersistenceEnabled && !sessionPersistenceOnDemandEnabled)) {
				// do the lookup only against the cache
				Collection<RsaSession> sessionCollection = activeSessions
						.values();
				if (sessionCollection != null) {
					Iterator<RsaSession> it = sessionCollection.iterator();

					// loop on the cached sessions until one owns the transaction
					while (it != null && it.hasNext()) {
						passMarkSessionImpl = (RsaSessionImpl) it.next();
						if (passMarkSessionImpl != null) {
							RsaTransaction rsaTransaction = passMarkSessionImpl
									.getTransactionById(transactionId);
							if (rsaTransaction != null) {
								break;
							} else {
								// Cleared so that a scan finding no owner returns null rather than
								// the last session it looked at.
								passMarkSessionImpl = null;
							}
						}
					}
				}
			}

		} catch (Throwable e) {
			logger.error("Failed to get a session with transactionId "
					+ transactionId + " because: " + e, e);
			passMarkSessionImpl = null;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("End method getSessionByTransactionId()");
		}
		return (passMarkSessionImpl);
	}

	/**
	 * Copies the session's state into a new SessionValue for insert or update. The user must be
	 * present, because the owner column is derived from the user key and group through
	 * Utils.getRegionContext. Both credential lists are stored as their marshalled strings, and
	 * the current transaction, if any, as a one-element list.
	 */
	private SessionValue getSessionValue(RsaSessionImpl session, boolean inUse)
			throws RsaException {
		if (logger.isDebugEnabled()) {
			logger.debug("Start method getSessionValue() with parameters: session, inUse");
		}
		SessionValue sessionValue = new SessionValue();
		if (session == null) {
			throw new RsaException("Passed session is null.");
		}

		String regionContext = Utils.getRegionContext(session.userKey, session
				.getUser().getGroupName());

		sessionValue.setUserKey(session.getUserKey());
		sessionValue.setSessionOwner(regionContext);
		sessionValue.setSessionID(session.getID());
		sessionValue.setInternalID(session.getInternalID());
		sessionValue.setClientSessionId(session.getClientSessionID());
		sessionValue.setEventNotification(session.getReaperStringForOpenCase());
		sessionValue.setExpiration(new Date(session.getSessionExpiration()));
		sessionValue.setAdditionalInfo(session.getAdditionalInfo());
		// Stored inverted: a session that assumes guilt is written with updateCre false.
		sessionValue.setUpdateCre(!session.isAssumeGuilty());
		sessionValue.setPolicyActionOutcome(session.getPolicyActionOutcome());

		if (inUse)
			sessionValue.setInUse(DB_TRUE);
		else
			sessionValue.setInUse(DB_FALSE);

		// store the marshaled authenticated acsp list
		AuthenticatedAcspList authenticatedAcspList = session
				.getAuthenticatedAcspList();
		// A missing list is written as a null column rather than an empty marshalled value.
		String marshaledValue = null;
		if (authenticatedAcspList != null) {
			marshaledValue = authenticatedAcspList.marshall();
		}
		sessionValue.setAuthenticationCredentials(marshaledValue);

		// store the marshaled required acsp list
		RequiredAcspList requiredAcspList = session.getRequiredAcspList();
		marshaledValue = null;
		if (requiredAcspList != null) {
			marshaledValue = requiredAcspList.marshall();
		}
		sessionValue.setRequiredCredentials(marshaledValue);

		// Session times are epoch milliseconds, wrapped as SQL timestamps.
		long creationDate = session.getCreationTime();
		sessionValue.setCreateDate(new Timestamp(creationDate));

		long lastModifiedDate = session.getLastAccessedTime();
		sessionValue.setLastModifiedDate(new Timestamp(lastModifiedDate));

		String deviceId = null;
		if (session.getDevice() != null) {
			deviceId = session.getDevice().getDeviceID();
		}
		sessionValue.setDeviceID(deviceId);

		sessionValue.setMockChallengeFailures(session
				.getMockChallengeFailures());

		// add the current transaction value
		RsaTransactionImpl rsaTransactionImpl = (RsaTransactionImpl) session
				.getCurrentTransaction();
		if (rsaTransactionImpl != null) {
			List tranList = new ArrayList();
			TransactionValue transactionValue = getTransactionValue(session,
					rsaTransactionImpl, inUse);
			tranList.add(transactionValue);
			sessionValue.setTransactionValueList(tranList);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("End method getSessionValue()");
		}
		return sessionValue;
	}

	/**
	 * Builds the row for the session's current transaction. Its expiration comes from the session,
	 * not the transaction, and its delete flag is always DELETE_FALSE. A null transaction yields
	 * null.
	 */
	private TransactionValue getTransactionValue(RsaSessionImpl session,
			RsaTransactionImpl rsaTransaction, boolean inUse) {
		if (logger.isDebugEnabled()) {
			logger.debug("Start method getTransactionValue() with parameters: session, rsaTransaction, inUse");
		}
		// sanity
		if (rsaTransaction == null) {
			return null;
		}

		TransactionValue transactionValue = new TransactionValue();

		long creationDate = rsaTransaction.getCreationTime();
		transactionValue.setCreateDate(new Timestamp(creationDate));

		long lastModifiedDate = rsaTransaction.getLastAccessedTime();
		transactionValue.setLastModifiedDate(new Timestamp(lastModifiedDate));

		if (inUse) {
			transactionValue.setInUse(DB_TRUE);
		} else {
			transactionValue.setInUse(DB_FALSE);
		}
		transactionValue.setSessionID(session.getID());
		transactionValue.setTransactionID(rsaTransaction.getId());
		transactionValue.setDeleteFlag(DELETE_FALSE);
		transactionValue.setExpiration(new Date(session.getSessionExpiration()));
		if (logger.isDebugEnabled()) {
			logger.debug("End method getTransactionValue()");
		}
		return transactionValue;
	}

	/**
	 * Writes the session row: an insert for a new session, otherwise an update. Only
	 * EXCEED_SESSION_LIMIT is ever reported. Other failures are logged and raised as a datastore
	 * alarm, but the call still returns OK, so callers cannot detect a failed write from the
	 * result.
	 */
	public ErrorCode persistSession(RsaSessionImpl session,
			boolean newSession, boolean inUse, boolean overRidePersistenceFlag) {

		if (logger.isDebugEnabled()) {
			logger.debug("Start method persistSession() with parameters: session, newSession, inUse, overRidePersistenceFlag");
		}
		try {
			if (session == null) {
				// A null session counts as successfully persisted.
				return ErrorCode.OK;
			}

			// The write is skipped only when both switches are off, the session is temporary and
			// no override is given. With the on-demand switch at its default of true, this return
			// is not taken.
			if (!sessionPersistenceEnabled
					&& !sessionPersistenceOnDemandEnabled
					&& session.isTemporary() && !overRidePersistenceFlag) {
				return ErrorCode.OK;
			}
			if (sessionDao == null) {
				throw new RsaException("SessionDao is null.");
			}

			// Without a user nothing is written, and the result is still OK.
			RsaUser rsaUser = session.getRsaUser();
			if (rsaUser != null) {
				SessionValue sessionValue = getSessionValue(session, inUse);
				sessionValue.setUserId(rsaUser.getUID());
				if (newSession) {
					// check sessions limitation
					if (session.getOpenSessionsForUser() == null || session.getOpenSessionsForUser()
							.isEmpty()){
						if (rsaUser.getUID() != null) {
							session.initOpenSession(rsaUser.getUID());
						}else{
							session.setEmptyOpenSession();
						}
					}
					ErrorCode errorCode = checkLimitSession(rsaUser,
							sessionValue, session);
					// An exceeded limit returns before the cache is re-keyed or a row is written,
					// so the session keeps its original id.
					if (!errorCode.equals(ErrorCode.OK)) {
						return errorCode;
					}
					// The cached object is read before its entry is removed so that the same
					// object can be stored under the new id. The session must be cached under its
					// current id when this is called.
					RsaSessionImpl activeSession = (RsaSessionImpl) activeSessions
							.get(session.getID());
					activeSessions.remove(session.getID());
					// calculate ACSPs
					session.calculateAcsps();

					// Converts seconds to milliseconds using long arithmetic. For example, 600 s
					// gives 600000 ms.
					long timeOut = session.getMaxSessionTimeOut() * 1000L;

					// change the session id and expiration date
					session.sessionExpiration = session.creationTime + timeOut;
					// Example: id "abc", creationTime 5000 ms and a 600 s timeout give
					// sessionExpiration 605000 and the new id "abc||605000". The cache and the row
					// both use this id from here on.
					session.setID(session.getID() + "||"
							+ session.sessionExpiration);
					activeSessions.put(session.getID(), activeSession);
					sessionValue.setSessionID(session.getID());
					sessionValue.setPolicyActionOutcome(session
							.getPolicyActionOutcome());
					// Drops the milliseconds for the database column. The in-memory
					// sessionExpiration keeps them.
					Calendar cal = Calendar.getInstance();
					cal.setTime(new Date(session.sessionExpiration));
					cal.set(Calendar.MILLISECOND, 0);
					sessionValue.setExpiration(cal.getTime());
					// When the credential timeout string is present, it replaces additionalInfo.
					// The reaper later parses that value to find the session's credential rows.
					if (Utils.isNotNull(session.getAcapsTimeOut())) {
						session.additionalInfo = session.getAcapsTimeOut();
					}
					sessionValue.setAdditionalInfo(session.getAdditionalInfo());
					sessionValue.setUpdateCre(!session.isAssumeGuilty());
					// done change the session id and expiration date
					sessionDao.add(sessionValue);
					// Cleared only after the insert succeeds, so later calls take the update path.
					session.setNewSession(false);
				} else {
					// no change to the expiration date
					sessionDao.update(sessionValue);
				}
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("persistSession(): Session will not be persisted because user is null.");
				}
			}
		} catch (Throwable e) {
			logger.error(
					"Failed to persist the session " + session.getID()
							+ " because: " + e, e);
			AlarmLogger.alarmEvent(AlarmLogger.DATASTORE,
					"Failed to persist the session " + session.getID()
							+ " because: " + e);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("End method persistSession()");
		}
		return ErrorCode.OK;
	}

	/**
	 * Check if the user has more opened sessions than the max allowed by
	 * configuration
	 * 
	 * @param rsaUser
	 *            the user owning the session
	 * @param sessionValue
	 *            the session value being persisted
	 * @param session
	 *            the session holding the user's open sessions
	 * @return The ERROR status
	 */
	private ErrorCode checkLimitSession(RsaUser rsaUser,
			SessionValue sessionValue, RsaSession session) {

		// check if limit of sessions per user is reached
		if (mcfConfigService == null) {
			// Created lazily because the handle may not exist yet when the first session is
			// persisted.
			mcfConfigService = (MCFConfigService) GenConfigServiceFactory
					.createSVCHandler(MCFConfigService.class);
		}
		int maxSessionsAllowed = mcfConfigService.getMaxOpenedSessionUser();
		if (logger.isDebugEnabled()) {
			logger.debug("Max session allowed found:" + maxSessionsAllowed);
		}
		// -1 means no limit configured
		if (maxSessionsAllowed > -1
				&& Utils.isNotNull(sessionValue.getUserId())) {

			List<SessionValue> openSessionsForUser = session
					.getOpenSessionsForUser();
			// The count comes from the list loaded for this session by initOpenSession, not from a
			// fresh query.
			int count = openSessionsForUser.size();
			if (logger.isDebugEnabled()) {
				logger.debug("Found <" + count + "> sessions already opened");
			}
			// Sessions created before the user's reset date are not counted. Example: 4 open
			// sessions, 2 of them older than the reset date, give a count of 2.
			if (rsaUser.getResetOpenSessionDate() != null) {
				for (SessionValue userSession : openSessionsForUser) {
					if (rsaUser.getResetOpenSessionDate().after(
							userSession.getCreateDate())){
						count--;
					}
				}
			}
			// Reaching the maximum already rejects the session. With a maximum of 3 and 3 counted
			// sessions, the new one is refused; with a count of 2 it is accepted.
			if (maxSessionsAllowed <= count) {
				logger.warn("Number of opened session < "
								+ count
								+ ">exceed limit configured <"
								+ mcfConfigService.getMaxOpenedSessionUser()
								+ ">");
				return ErrorCode.EXCEED_SESSION_LIMIT;
			}
		}
		return ErrorCode.OK;
	}

	/**
	 * Deletes persisted sessions older than sessionPersistenceTimeOut seconds through
	 * sessionDao.cleanup. It does nothing when both persistence switches are off. Errors are
	 * logged, not thrown.
	 */
	void reapPersistentSessions() {

		if (logger.isDebugEnabled()) {
			logger.debug("Start method reapPersistentSessions() with parameters: ");
		}
		if (!sessionPersistenceEnabled && !sessionPersistenceOnDemandEnabled) {
			return;
		}
		logger.debug("reapPersistentSessions(): Reaping timed-out persistent sessions that are older than "
				+ sessionPersistenceTimeOut + " seconds from database.");
		try {
			if (sessionDao == null) {
				throw new RsaException("SessionDao is null.");
			}
			sessionDao.cleanup(sessionPersistenceTimeOut);
		} catch (Exception e) {
			logger.error(
					"Exception while reaping persistent sessions; reaping time-out is "
							+ sessionPersistenceTimeOut, e);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("End method reapPersistentSessions()");
		}
	}

	/**
	 * Calls isValid on every session in a snapshot of the cache and logs how many passed and how
	 * many did not. This method itself takes no entries out of activeSessions.
	 */
	void reapSessions() throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("Start method reapSessions() with parameters: ");
		}

		RsaSessionImpl[] sessions = findSessions();

		if (sessions == null) {
			logger.warn("findSessions returned null - this isn't normal");
		}

		int numSessions = sessions.length;
		int stillValidSessions = 0;
		int expiredSessions = 0;
		for (int i = 0; i < numSessions; i++) {
			RsaSessionImpl session = sessions[i];
			String sessionID = session.getID();
			boolean isValid = session.isValid();

			if (isValid) {
				stillValidSessions++; // still OK
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("reapSessions(): Reaped session " + sessionID);
				}
				expiredSessions++;
			}
		}

		if (expiredSessions > 0) {
			if (logger.isDebugEnabled())
				logger.debug("reapSessions(): reapSessions completed - now "
						+ stillValidSessions + " active session(s) and "
						+ expiredSessions
						+ " session(s) expired and reaped.");
		}

		if (logger.isDebugEnabled()) {
			logger.debug("End method reapSessions()");
		}
	}

	/**
	 * Drops the session from the cache. For a session that is not new and whose database copy is
	 * older, it also marks the database row expired when persistence is on. Last, it clears the
	 * user's credential cache. An id that is not cached is ignored, and any failure inside is only
	 * logged.
	 */
	void remove(String sessionId, boolean newSession, boolean isDBSessionOlder) {
		if (logger.isDebugEnabled()) {
			logger.debug("Start method remove() with parameters: sessionId: "
							+ sessionId + ", newSession: " + newSession
							+ ", isDBSessionOlder: " + isDBSessionOlder);
		}
		if (activeSessions.containsKey(sessionId)) {
			if (logger.isDebugEnabled()) {
				logger.debug("remove(): SessionMgrImpl.remove called for session "
						+ sessionId);
			}
			int numActive = 0;
			try {
				RsaSessionImpl session = (RsaSessionImpl) activeSessions
						.get(sessionId);
				activeSessions.remove(sessionId); // remove the session from the
													// hash
				numActive = activeSessions.size();

				// New sessions, and sessions whose database copy is not older, leave the database
				// row as it is.
				if (!newSession && isDBSessionOlder) {
					if (logger.isDebugEnabled())
						logger.debug("remove(): Session temporary state: "
								+ session.isTemporary());
					// expire the session in the db if we are using
					// session persistence

					if (sessionPersistenceEnabled
							|| sessionPersistenceOnDemandEnabled) {
						String userId = null;
						if (session != null && session.user != null
								&& session.user.getPersistentUserValue() != null) {
							userId = session.user.getPersistentUserValue()
									.getUID();
						}
						removeSessionFromDB(sessionId, userId,
								DELETE_FALSE, false, true);
					}
				}
				((UserCredentialManagerImpl) ((RsaUserImpl) session.getUser())
						.getUserCredentialManager()).destroyAcspCache();
			} catch (Throwable e) {
				logger.error("failed to remove session " + sessionId
						+ " because " + e, e);
			}

			if (logger.isDebugEnabled()) {
				logger.debug("activeSessions map now has " + numActive
						+ " entries.");
			}
		}
	}

	/**
	 * Expire the persistent session in the DB
	 * 
	 * @param sessionId
	 *            session ID
	 * @param userId
	 *            the session's user id
	 * @param isReaper
	 *            whether called from the reaper (logged only)
	 * @throws Exception
	 *             Exception if fail to expire session in db
	 */
	private void removeSessionFromDB(final String sessionId,
			final String userId, final int deleteFlag, boolean isReaper,
			boolean enableAbandonedChallengeLock) throws Exception,
			McfException {

		// Assertions run only when the JVM enables them; otherwise a null sessionDao surfaces as
		// an exception from expireSession.
		assert sessionDao != null;
		if (logger.isDebugEnabled())
			logger.debug("Removing the persistent session " + sessionId
					+ " from database. isReaper = " + isReaper);

		assert sessionDao != null;

		// The row is marked expired rather than deleted. A failure is logged there and rethrown to
		// the caller.
		expireSession(sessionId);
	}

	/**
	 * Deletes an expired session for the reaper. Each timeout entry parsed from additionalInfo
	 * selects the credential rows with that session id and expiration. The first row goes to
	 * handleTryCount, which may count an abandoned challenge and lock the user; the rest are
	 * deleted. The finally block always clears the temporary device bindings and removes the
	 * session row. DAOExceptions are swallowed, while other errors still propagate after that
	 * cleanup so the caller can roll back.
	 */
	void deleteSessionFromDB(String sessionId, String userId,
			String additionalInfo, long sessionCreateDate,
			int maxUserFailureCount, boolean enableAbandonedChallengeLock,
			Date resetSessionDate) throws Exception, McfException {

		// The details are assembled only when debug logging is on.
		if (logger.isDebugEnabled()) {
			StringBuffer buff = new StringBuffer("sessionId: ");
			buff.append(sessionId);
			buff.append(" | userId: ");
			buff.append(userId);
			buff.append(" | additionalInfo: ");
			buff.append(additionalInfo);
			buff.append(" | sessionDate: ");
			buff.append(sessionCreateDate);
			buff.append(" | maxUserFailureCount: ");
			buff.append(maxUserFailureCount);
			buff.append(" | enableAbandonedChallengeLock: ");
			buff.append(enableAbandonedChallengeLock);
			buff.append(" | resetSessionDate: ");
			buff.append(resetSessionDate);
			logger.debug(buff.toString());
		}

		try {
			// 1. Get the map of timeouts paired to additional info
			Map<String, Long> map = PassMarkSessionImpl
					.createAdditionalInfoMap(additionalInfo, sessionCreateDate);

			logger.debug("additionalInfo map: " + map);

			if (null != map) {
				// The DAO is cast to its concrete Hibernate type, which provides the
				// expiration-based query and the delete used below.
				SessionAcspHibernateDaoImpl sessionAcspHibernateDaoImpl = (SessionAcspHibernateDaoImpl) DAOFactory
						.getDAO("SessionAcsp");

				for (Map.Entry<String, Long> entry : map.entrySet()) {
					List<SessionAcspValue> sessionAcspList = sessionAcspHibernateDaoImpl
							.getSessionAcspByIdAndExpiration(sessionId, entry
									.getValue());

					if ((null != sessionAcspList) && !sessionAcspList.isEmpty()) {
						// 2. Handle the first sessionAcspValue, delete the rest
						handleTryCount(sessionId, userId, sessionCreateDate, maxUserFailureCount,
								enableAbandonedChallengeLock, sessionAcspHibernateDaoImpl, sessionAcspList.get(0), resetSessionDate);
		
						// Starts at index 1 because the first row was already handled, and
						// deleted, by handleTryCount.
						for (int i = 1; i < sessionAcspList.size(); i++) {
							sessionAcspHibernateDaoImpl.deleteSessionAcsp(sessionAcspList.get(i));
						}
					}
					else {
						logger.info("sessionAcspList was null or empty for sessionId: " + sessionId + " and entry: " + entry.getValue());
					}
				}
			}
		} catch (DAOException e) {
			logger.warn(e.getMessage(), e);
		} finally {
			try {
				// The device id comes from the session row, so it is read before the row is
				// removed below. Without a user id, no bindings are cleared.
				if (userId != null) {
					// remove the temporary bindings (temp deviceId)
					SessionValue sessionValue = sessionDao
							.getbySession(sessionId);
					if (sessionValue != null){
						bindingDAO.removeTemporaryBindings(sessionValue
								.getDeviceID(), sessionValue.getUserId());
						if (logger.isInfoEnabled())
							logger.info("Done deleting temp bindings for userId: "
									+ sessionValue.getUserId()
									+ " and deviceId: "
									+ sessionValue.getDeviceID());
					}
				}
				// Runs even when the credential loop failed, so the session row is removed either
				// way. A failure here is only logged.
				sessionDao.remove(sessionId);
			} catch (Exception e) {
				logger.warn(e.getMessage(), e);
			}
		}
	}

	/**
	 * Deletes the credential row first, then decides whether its challenge counts as a failure. No
	 * failure is counted if the user was reset after the session began, or if the account's try
	 * count was last updated after it (a later authentication). Otherwise the row's challenge
	 * count is added to the stored failure count. Example: stored try 2 and fail 1, challengeCount
	 * 2 and a maximum of 3 give failCount 3, so the user is locked and "2-3" is written back, when
	 * locking is enabled.
	 */
	private void handleTryCount(final String sessionId, final String userId,
			final long sessionCreateDate, final int maxUserFailureCount,
			final boolean enableAbandonedChallengeLock,
			final SessionAcspHibernateDaoImpl sessionAcspHibernateDaoImpl,
			final SessionAcspValue sessionAcsp, Date resetSessionDate)
			throws Exception, McfException {
		// 3. Parse the challenge try count/failure count
		int challengeCount = sessionAcsp.getChallengeTryCount();
		logger.debug("challengeCount: " + challengeCount);

		int acspId = sessionAcsp.getAcspId();

		sessionAcspHibernateDaoImpl.deleteSessionAcsp(sessionAcsp);
		logger.debug("Done deleting sessionAcsp entry with id: "
				+ sessionAcsp.getId());
		if(resetSessionDate !=null &&
				resetSessionDate.getTime()> sessionCreateDate){
			logger.debug("The user was reset, no need to count the try continue to the next and delete this one");
			return; // continue to the next sessionAcsp
		}
		// A zero challenge count or a zero account id means there is nothing to count.
		if (challengeCount != 0 && acspId != 0) {
			McfDAO mcfdao = (McfDAO) DAOFactory.getDAO("Mcf");
			AcspUserAccount account = (AcspUserAccount) mcfdao.getById(acspId);

			// Both stay 0 when the account or its counts are missing. failCount then equals
			// challengeCount alone, and tryCount 0 stops the write-back.
			int tryCount = 0;
			int failCount = 0;
			if (null != account) {
				if (null != account.getLastUpdatedTryCount()
						&& account.getLastUpdatedTryCount().getTime() > sessionCreateDate) {
					logger.debug("The user has finish successful authentication ,no need to count  the try continue to the next and delete this one");
					return;
				}
				String challengeByAcsp = account.getCounts();

				if (Utils.isNull(challengeByAcsp)) {
					logger
							.warn("Query challenge count for userId " + userId
									+ ", with sessionId " + sessionId
									+ ", and acsp account id " + acspId
									+ " returned NULL result.");
				} else {
					int[] unmarshalledArray = McfUtility
							.unmarshalledCounts(challengeByAcsp);

					tryCount = unmarshalledArray[0];
					failCount = unmarshalledArray[1];
				}
			} else {
				logger.warn("Query challenge for userId " + userId
						+ ", with sessionId " + sessionId
						+ ", and acsp account id " + acspId
						+ " returned NULL result.");
			}

			failCount = failCount + challengeCount;

			// The challenge count of this session alone can reach the limit, even when the stored
			// failures are lower.
			if ((challengeCount >= maxUserFailureCount || failCount >= maxUserFailureCount) && enableAbandonedChallengeLock) {
				// 4. Lock the user.
				UserDAO userDao = (UserDAO) DAOFactory.getDAO("Users");
				// The lockout is also recorded in the user change history.
				userDao.updateUserStatus(userId, UserStatus.LOCKOUT
						.getShortName());
				logChange(userId, UserStatus.LOCKOUT.getShortName());
			}
			// 5. Update the challenge count.
			if (enableAbandonedChallengeLock && tryCount != 0) {
				mcfdao.updateChallengeTryCount(acspId,
						new String(tryCount + "-" + failCount));
			}
		}
	}

	/**
	 * Marks the session row expired through the DAO. A failure is logged and then rethrown to the
	 * caller.
	 */
	private void expireSession(String sessionId) throws Exception {
		if (logger.isDebugEnabled())
			logger.debug("Expiring the persistent session " + sessionId);
		try {
			sessionDao.expireSession(sessionId);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * userId must be a decimal number string. Integer.parseInt runs outside the try and throws
	 * NumberFormatException otherwise. Failures of the history insert are only logged.
	 */
	private void logChange(String userId, String changeType) {
		UserChangeHistory uch = new UserChangeHistory();
		uch.setUserId(Integer.parseInt(userId));
		uch.setChangeType(changeType);
		if (logger.isDebugEnabled()) {
			logger.debug("Logging change for user: " + userId
					+ "' changeType: " + changeType);
		}
		try {
			uchDAO.add(uch);
		} catch (Exception e) {
			logger.error("UserChangeHistory logging failed", e);
		}
	}

	/**
	 * Looks the session up in the cache only, with no database read. An unknown id is ignored.
	 */
	void terminateSession(String id, SessionTerminationReason reason)
			throws Exception {
		if (logger.isDebugEnabled()) {
			logger
					.debug("Start method terminateSession() with parameters: id, reason");
		}
		RsaSession session = getSessionById(id, null, null, null, true);
		if (session != null)
			session.terminate(reason);
		if (logger.isDebugEnabled()) {
			logger.debug("End method terminateSession()");
		}
	}

	/**
	 * Removes this thread name's binding, so getCurrentSession returns null afterwards.
	 */
	public void unbindCurrentThread() {
		String threadName = Thread.currentThread().getName();
		synchronized (threadBindings) {
			threadBindings.remove(threadName);
		}
	}

	/**
	 * Returns 0 when the DAO is missing or the lookup fails, so 0 also stands for an error.
	 */
	public long getSessionModifiedDateFromDB(String sessionId) {
		if (logger.isDebugEnabled()) {
			logger
					.debug("Start method getSessionModifiedDateFromDB() with parameters: sessionId");
		}
		long result = 0;
		try {
			if (sessionDao == null) {
				throw new RsaException(
						"Failed to get session dao for session retrieval.");
			}
			result = sessionDao.getSessionModifiedDate(sessionId);
		} catch (Exception ex) {
			logger
					.error(
							"Exception while retrieving session last modified date, session-id is "
									+ sessionId, ex);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("End method getSessionModifiedDateFromDB()");
		}
		return result;
	}

	/**
	 * Same as the session-id variant, looked up by internal id; 0 is returned on any failure.
	 */
	public long getSessionModifiedDateFromDB(int internalId) {
		if (logger.isDebugEnabled()) {
			logger
					.debug("Start method getSessionModifiedDateFromDB() with parameters: internalId");
		}
		long result = 0;
		try {
			if (sessionDao == null) {
				throw new RsaException(
						"Failed to get session dao for session retrieval.");
			}
			result = sessionDao.getSessionModifiedDate(internalId);
		} catch (Exception ex) {
			logger
					.error(
							"Exception while retrieving session last modified date, internal-id is "
									+ internalId, ex);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("End method getSessionModifiedDateFromDB()");
		}

		return result;
	}

	public boolean isSessionPersistenceEnabled() {
		return sessionPersistenceEnabled;
	}

	public boolean isSessionPersistenceOnDemandEnabled() {
		return sessionPersistenceOnDemandEnabled;
	}

	public int getCachedReaperInterval() {
		return cachedReaperInterval;
	}

	/**
	 * Every setter here writes a static field, so the change applies to all instances in the
	 * process.
	 */
	public void setCachedReaperInterval(int cachedReaperInterval) {
		PassMarkSessionMgrImpl.cachedReaperInterval = cachedReaperInterval;
	}

	public long getPersistenceReaperInterval() {
		return persistenceReaperInterval;
	}

	public void setPersistenceReaperInterval(long persistenceReaperInterval) {
		PassMarkSessionMgrImpl.persistenceReaperInterval = persistenceReaperInterval;
	}

	public long getSessionPersistenceTimeOut() {
		return sessionPersistenceTimeOut;
	}

	public void setSessionPersistenceTimeOut(long sessionPersistenceTimeOut) {
		PassMarkSessionMgrImpl.sessionPersistenceTimeOut = sessionPersistenceTimeOut;
	}

	/**
	 * Changes the rules for database reads in getSessionById and for writes in persistSession,
	 * process-wide.
	 */
	public void setSessionPersistenceEnabled(boolean sessionPersistenceEnabled) {
		PassMarkSessionMgrImpl.sessionPersistenceEnabled = sessionPersistenceEnabled;
	}

	public void setSessionPersistenceOnDemandEnabled(
			boolean sessionPersistenceOnDemandEnabled) {
		PassMarkSessionMgrImpl.sessionPersistenceOnDemandEnabled = sessionPersistenceOnDemandEnabled;
	}

	public int getTransactionTimeToLive() {
		return transactionTimeToLive;
	}

	public void setTransactionTimeToLive(int transactionTimeToLive) {
		PassMarkSessionMgrImpl.transactionTimeToLive = transactionTimeToLive;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		PassMarkSessionMgrImpl.siteId = siteId;
	}

	/**
	 * Reaper entry point. It refreshes both configuration handles, then cleans sessions last
	 * modified before now minus the configured delay. Example: with the current time 1000000 ms
	 * and a delay of 300 s, expireTime is 1000000 - 300000 = 700000 ms.
	 */
	public void execute() {
		appConfigService = (ApplicationConfigService) GenConfigServiceFactory
				.createSVCHandler(ApplicationConfigService.class);
		
		mcfConfigService = (MCFConfigService) GenConfigServiceFactory
		.createSVCHandler(MCFConfigService.class);

		// calculate the time expire
		long currTime = DateTimeUtils.getCurrentTimeAsGMT().getTime();
		int delayTime=mcfConfigService.getReaperDelayTime();
		// The delay is in seconds. Multiplying by 1000L keeps the arithmetic in long.
		long expireTime = currTime - delayTime * 1000L;

		if (logger.isDebugEnabled()) {
			logger.debug("currTimeAsGMT: " + currTime + " | expireTime: "
					+ expireTime+" | delayTime: "+delayTime);
			logger.debug("Removing sessions that were last modified before: "
					+ currTime);
		}
		Stopwatch stopwatch = new Stopwatch("Session reaper");
		stopwatch.start();
		cleanSession(expireTime);
		stopwatch.stop();
	}

	/**
	 * This method cleans all the expired sessions from the database
	 * 
	 * @param expireTime
	 *            sessions expired before this time are removed
	 */
	private void cleanSession(long expireTime) {

		logger.debug("expireTime: " + expireTime);
		// Each pass reruns the expired-session query: once for the loop condition and once to
		// fetch the batch.
		SessionsDelegate sessionAdapter = new SessionsDelegate();
		SessionValue sessionValue = null;
		ArrayList<SessionValue> expSessions = new ArrayList<SessionValue>();

		int sessionCounter = 0;

		// The loop ends when the expired-session query comes back empty, or when a pass commits
		// no session. Every handled session must therefore leave the expired set, or the same
		// sessions are fetched again.
		while (!sessionAdapter.getExpiredSessions(expireTime).isEmpty()) {
			expSessions = sessionAdapter.getExpiredSessions(expireTime);
			int committedInPass = 0;

			// Iterate all the sessions that were not terminated properly, or
			// terminated after final failure
			for (Iterator<SessionValue> itr = expSessions.iterator(); itr
					.hasNext();) {
				// Each session gets its own transaction, so a failure rolls back only that
				// session's deletes and updates, and the loop moves on.
				try {
					// each session handled as a separated transaction context
					startLocalTransaction();
					sessionValue = (SessionValue) itr.next();
					logger.debug("Removing session: "
							+ sessionValue.getSessionID());
					// Without a user row, the region context keeps whatever was set for the
					// previous session, and the limits below come from that region.
					UserValue userValue = sessionDao.getUserValue(sessionValue.getSessionID());
					Date resetSessionDate = null;
					if (userValue != null) {
						GroupName groupName = userValue.getGroupName();
						String regionContext = Utils.getRegionContext(
								userValue.getUserKey(), groupName);
						if (logger.isDebugEnabled()) {
							logger.debug("groupName: " + groupName
									+ "userKey: " + userValue.getUserKey()
									+ "regionContext: " + regionContext);
						}
						mcfConfigService
								.setRegionContext(regionContext);
						resetSessionDate = userValue.getResetOpenSessions();
						logger.debug("resetSessionDate: "
								+ resetSessionDate);
					}
					// Read after the region context is set, so the failure limit and lock switch
					// apply to this user's region.
					int maxUserFailureCount = mcfConfigService
					.getMaxUserFailureCount();
					boolean enableAbandonedChallengeLock = mcfConfigService
					.getEnableAbandonedChallengeLock();
					logger.debug("enableAbandonedChallengeLock: "
							+ enableAbandonedChallengeLock);
					Stopwatch stopwatch = new Stopwatch("deleteSessionFromDB");
					stopwatch.start();
					// The session's create date must be present. The credential rows and the reset
					// comparison both depend on it.
					deleteSessionFromDB(sessionValue.getSessionID(),
							sessionValue.getUserId(), sessionValue
									.getAdditionalInfo(), sessionValue
									.getCreateDate().getTime(),
									maxUserFailureCount, enableAbandonedChallengeLock,
									resetSessionDate);
					stopwatch.stop();
					// Counted once the delete step returns, even if the case, risk update or
					// commit later fails.
					sessionCounter++;
					String eventId = "";
					// Only the first transaction's id is used as the event id. Sessions without a
					// transaction get neither a case nor a risk update.
					if (sessionValue.getTransactionValueList().size() > 0) {
						eventId = ((TransactionValue) sessionValue
								.getTransactionValueList().get(0))
								.getTransactionID();
						String eventDate = createReaperCase(sessionValue,
								eventId, resetSessionDate);
						// Follows the stored updateCre flag, which is the inverse of the session's
						// assumeGuilty.
						if (sessionValue.isUpdateCre()) {
							updateCre(sessionValue, userValue, eventId,
									eventDate);
						}
					}
					commitLocalTransaction();
					// Only a committed session counts toward progress in this pass.
					committedInPass++;
				} catch (Exception e) {
					logger.warn(e.getMessage(), e);
					rollbackLocalTransaction();
				}

			}
			// If every session in the batch failed, the same batch would come back again, so the
			// loop stops instead of repeating it.
			if (committedInPass == 0) {
				break;
			}
		}
		if (logger.isInfoEnabled())
			logger.info("Handled " + sessionCounter + " sessions");
	}

	/**
	 * deduce auth level and invoke update cre
	 * 
	 * @param sessionValue
	 *            the expired session
	 * @param userValue
	 *            the session's user
	 * @param eventId
	 *            the session's transaction id
	 * @param eventDate
	 *            reaper event date
	 */
	private void updateCre(SessionValue sessionValue, UserValue userValue,
			String eventId, String eventDate) {
		// The auth level is the highest level of any recognised credential type named in
		// additionalInfo, looked up for the user's org name or "dummy" when it has none. Unknown
		// type names and a missing user or map leave it at 0. Example: types with levels 1 and 3
		// give 3. The risk engine is then told authentication did not succeed.
		Map<String, Long> map = PassMarkSessionImpl.createAdditionalInfoMap(
				sessionValue.getAdditionalInfo(), sessionValue.getCreateDate()
						.getTime());
		int authLevel = 0;
		if (userValue != null && map != null && map.size() > 0) {
			for (String acspTypeStr : map.keySet()) {
				AcspType acspType = AcspType.fromString(acspTypeStr);
				String orgName = "dummy";
				if (userValue.getUserKey() != null
						&& userValue.getUserKey().getOrgName() != null) {
					orgName = userValue.getUserKey().getOrgName().toString();
				}
				if (acspType != null
						&& authLevel < acspType.getAuthLevel(orgName)) {
					authLevel = acspType.getAuthLevel(orgName);
				}
			}
		}
		updateCre(eventId, authLevel, false, eventDate, sessionValue
				.getPolicyActionOutcome());
	}

	/**
	 * check if the case should be generated. if yes, creates it.
	 * 
	 * @param sessionValue
	 *            the expired session
	 * @param eventId
	 *            the session's transaction id
	 * @param resetSessionDate
	 *            the date the user's open sessions were reset, may be null
	 * @return the event date from the event notification data, or null
	 */
	private String createReaperCase(SessionValue sessionValue, String eventId,
			Date resetSessionDate) {
		// The notification is expected as "<flag>,<date>". A value without a comma throws when
		// reading the second part, and cleanSession then rolls back that session.
		String eventNotificationData = sessionValue.getEventNotification();
		String eventDate = null;
		if (eventNotificationData != null) {
			String strings[] = eventNotificationData.split(",");
			eventDate = strings[1];
			Date sessionDate = DateTimeUtils.fromDateString(eventDate);
			// create a case if the session was supposed to generate one, or
			// if cases on reset are configured and the user's open sessions
			// were reset after the session date
			if (Boolean.parseBoolean(strings[0])
					|| (resetSessionDate != null
							&& mcfConfigService.getShouldCaseInResetSession()
							&& sessionDate != null && resetSessionDate
							.getTime() > sessionDate.getTime())) {
				if (logger.isDebugEnabled())
					logger
							.debug("Going to create a case based on event notification for event id:"
									+ eventId);
				createReaperCase(sessionDate, eventId);
			}
		}
		// The event date is returned even when no case was made, because the risk update still
		// needs it.
		return eventDate;
	}

	/**
	 * Uses the same "<flag>,<date>" format. It creates a case only when the flag is true, and
	 * returns the notification or null.
	 */
	EventNotification createCase(String eventNotificationData, String eventId) {
		EventNotification en = null;
		if (eventNotificationData == null) {
			if (logger.isDebugEnabled())
				logger.debug("no need to create a case.");
		} else {
			String strings[] = eventNotificationData.split(",");
			if (logger.isDebugEnabled())
				logger.debug("Do a case will be created for trx id:" + eventId
						+ " boolean:" + strings[0]);
			if (Boolean.parseBoolean(strings[0])) {
				Date sessionDate = DateTimeUtils.fromDateString(strings[1]);
				en = createReaperCase(sessionDate, eventId);
			}
		}
		return en;
	}

	/**
	 * create a case for the reaped event
	 * 
	 * @param eventDate
	 *            event notification date
	 * @param eventId
	 *            the event id
	 * @return the created event notification
	 */
	EventNotification createReaperCase(Date eventDate, String eventId) {
		// Delegates entirely to the case management handler.
		return CaseManagementHandler.createCaseForReaper(eventId, eventDate);
	}

	/**
	 * update CRE risk engine with assumeGuilty
	 * 
	 * @param eventId
	 *            the event id
	 * @param authLevel
	 *            the authentication level reached
	 * @param authIsSuccessful
	 *            whether authentication succeeded
	 * @param eventDate
	 *            reaper event date
	 * @param policyOutcome
	 *            the session's policy action outcome
	 */
	void updateCre(String eventId, int authLevel, boolean authIsSuccessful,
			String eventDate, String policyOutcome) {
		// Builds the fact container the risk engine expects: feedback type, event id, auth level
		// and success, risk model and event timestamp. The notified-fact flag is added only when
		// the policy outcome equals ON_FAILURE and authentication failed. The notify call must run
		// before commit, because commit takes the risk state that notify returns.
		RiskEngineAnalyzer analyzer = new RiskEngineAnalyzer();
		Analyzer.NotifyInfo notify_info = new Analyzer.NotifyInfo();
		// environment variables that RE needs in the beginning
		Fact factMap = new FactContainer();
		PrimitiveFact fact = new CFact(PrimitiveFact.STRING,
				AUTHENTICATION_RESULT);
		factMap.setFact("engine.feedbackType", fact);
		fact = new CFact(PrimitiveFact.STRING, eventId);
		factMap.setFact("engine.eventId", fact);
		fact = new CFact(PrimitiveFact.INT, authLevel);
		factMap.setFact("transaction.current.event.current.auth.level", fact);
		fact = new CFact(PrimitiveFact.BOOLEAN, authIsSuccessful);
		factMap.setFact("transaction.current.event.current.auth.isSuccessful",
				fact);
		fact = new CFact(PrimitiveFact.STRING, TRX_RISK_MODEL);
		factMap.setFact(USER_ORG_RISK_MODEL, fact);
		// convert string to Date.
		java.util.Date date = DateTimeUtils.fromDateString(eventDate);
		fact = new CFact(PrimitiveFact.DATE, date);
		factMap.setFact("engine.eventTimestamp", fact);
		if (Action.ActionOutcome.ON_FAILURE.toString().equals(policyOutcome)
				&& !authIsSuccessful) {
			fact = new CFact(PrimitiveFact.BOOLEAN, true);
			factMap
					.setFact(
							"transaction.current.event.current.notification.flagged",
							fact);
		}

		Stopwatch stopwatch = new Stopwatch("Update CRE assumeGuilty ");
		stopwatch.start();
		notify_info.setNotificationFacts(factMap);
		Object riskState = analyzer.notify(notify_info);
		analyzer.commit(factMap, riskState);

		stopwatch.stop();
	}

	protected void startLocalTransaction() {
		// The manager is fetched from the application context on every call. PROPAGATION_REQUIRED
		// joins a transaction already active on the thread, or starts a new one.
		txManager = (HibernateTransactionManager) AppContext
				.getOptionalBean("transactionManager");
		DefaultTransactionDefinition def = new DefaultTransactionDefinition();
		def.setName("SessionReaper");
		def
				.setPropagationBehavior(DefaultTransactionDefinition.PROPAGATION_REQUIRED);
		status = txManager.getTransaction(def);
	}

	protected void commitLocalTransaction() throws Exception {
		Stopwatch stopwatch = new Stopwatch("Commiting API transaction ");
		stopwatch.start();
		// Commits the transaction last started on this instance.
		txManager.commit(status);
		stopwatch.stop();
	}

	protected void rollbackLocalTransaction() {
		logger.error("Data access error: Rollback the transaction");
		try {
			// Skips the rollback when the transaction has already completed. A rollback failure is
			// only logged, so the reaper loop continues.
			if (!status.isCompleted())
				txManager.rollback(status);
		} catch (Exception e) {
			logger.error("transaction rollback failed : ", e);
		}
	}
}
