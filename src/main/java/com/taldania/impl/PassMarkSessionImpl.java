/*
 * Holds the server-side state of one risk-analysis session: a user key, a device request, the
 * resolved device and user, posted events, and a fact container that inspectors and policy rules
 * read and write. init records the request and key, then populate resolves or registers the device
 * and looks up the user, which runs the device and user inspectors and a binding check that fill
 * session facts. Events are scored either by a policy decision over those facts or by a
 * transaction that analyzes the event, and the last result is kept. When the session is terminated
 * or found idle, expire compares the in-memory access time with the stored row, may commit user
 * and device access history, and removes the session from its manager. Per-credential timeouts are
 * kept as an encoded string of type||seconds&& entries and checked against the creation time.
 */
package com.taldania.impl;

import com.taldania.api.PassMarkRiskResult;
import com.taldania.api.PassMarkSessionExtension;
import com.taldania.api.PolicyAction;
import com.taldania.api.PolicyResult;
import com.taldania.api.SessionTerminationReason;
import com.taldania.api.UserStatus;
import com.taldania.dao.api.DAOFactory;
import com.taldania.forensic.ForensicAnalyzer;
import com.taldania.forensic.ForensicPassiveFactSet;
import com.taldania.forensic.PolicyDecision;
import com.taldania.forensic.PolicyUtils;
import com.taldania.forensic.logging.ForensicLogData;
import com.taldania.forensic.logging.ForensicLogger;
import com.taldania.history.DeviceHistoryInspector;
import com.taldania.history.UserHistoryInspector;
import com.taldania.internalapi.PassMarkDeviceForensics;
import com.taldania.migration.EventMigrator;
import com.taldania.utils.AlarmLogger;
import com.taldania.utils.AuditLogger;
import com.taldania.utils.ConcurrencyUtils;
import com.taldania.utils.DateTimeUtils;
import com.taldania.utils.Stopwatch;
import com.taldania.utils.Utils;
import com.rsa.csd.api.ChannelIndicatorType;
import com.rsa.csd.api.ClientFact;
import com.rsa.csd.api.PassMarkDevice;
import com.rsa.csd.api.PassMarkDeviceRequest;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkSession;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.PassMarkUser;
import com.rsa.csd.api.RSAScore;
import com.rsa.csd.api.RequestRef;
import com.rsa.csd.api.RsaBinding;
import com.rsa.csd.api.RsaException;
import com.rsa.csd.api.RsaSession;
import com.rsa.csd.api.RsaTransaction;
import com.rsa.csd.api.RsaUser;
import com.rsa.csd.api.RunRiskType;
import com.rsa.csd.api.TimeOutException;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserName;
import com.rsa.csd.api.UserType;
import com.rsa.csd.api.event.EventData;
import com.rsa.csd.api.event.EventDataList;
import com.rsa.csd.api.events.AuthEvent;
import com.rsa.csd.api.events.Event;
import com.rsa.csd.api.events.EventList;
import com.rsa.csd.api.facts.AccessException;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.facts.PathException;
import com.rsa.csd.api.facts.PrimitiveFact;
import com.rsa.csd.api.forensic.ForensicFactSet;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.DeviceConfigService;
import com.rsa.csd.config.interfaces.MCFConfigService;
import com.rsa.csd.dao.api.SessionDAO;
import com.rsa.csd.dao.api.value.SessionValue;
import com.rsa.csd.facts.FactContainer;
import com.rsa.csd.forensic.inspectors.impl.DeviceInspector;
import com.rsa.csd.forensic.inspectors.impl.UserInspector;
import com.rsa.csd.impl.RsaTransactionImpl;
import com.rsa.csd.impl.RsaUserImpl;
import com.rsa.csd.mcf.AuthenticatedAcspList;
import com.rsa.csd.mcf.CollectableAcspList;
import com.rsa.csd.mcf.RequiredAcsp;
import com.rsa.csd.mcf.RequiredAcspList;
import com.rsa.csd.mcf.acsp.AcspMetaDataList;
import com.rsa.csd.mcf.acsp.AcspType;
import com.rsa.csd.mcf.acsp.device.DeviceIdentifierParams;
import com.rsa.csd.mcf.acsp.device.payload.DeviceRequest;
import com.rsa.csd.utils.MDCLogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.apache.log4j.Logger;

/**
 * The mutating entry points init, postEvent, setDevice, setDeviceRequest, setUser and both scoring
 * methods call updateLastAccessedTime first. As a result, lastAccessedTime tracks the latest
 * caller activity, and expire later compares it with the stored modified date.
 */
public class PassMarkSessionImpl implements PassMarkSession {

	/**
	 * Prefix for client-supplied facts. putFact appends the client's fact name in parentheses, so
	 * a fact named amount is stored under this prefix followed by (amount).
	 */
	public final String CLIENT_FACT_NAME_PREFIX = "transaction.current.event.current.clientDefinedFacts";

	/**
	 * Stamps the creation time before the last-access time, so the two start equal or nearly so.
	 */
	protected PassMarkSessionImpl(String id, PassMarkSessionMgrImpl sessionMgr) {

		if (logger.isDebugEnabled()) {
			logger.debug("Start method PassMarkSessionImpl() with parameters: [id, sessionMgr] " + id + " , "
					+ sessionMgr);
		}
		this.sessionMgr = sessionMgr;
		// The system singleton is cast to the implementation type because populate calls
		// implementation-only lookups such as getUserAndDeviceBinding and registerDevice.
		this.pmSystem = (PassMarkSystemImpl) PassMarkSystemFactory.getInstance();
		try {
			// A failure here is logged and raised as an alarm rather than thrown, so the
			// constructor still completes.
			this.sessionFact = new FactContainer();
		} catch (Throwable e) {
			String msg = "Creating PassMarkSession failed: " + e.getMessage();
			logger.error(msg, e);
			AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, "Creating PassMarkSession failed: " + msg);
		}
		this.updateCreationTime();
		ID = id;
		this.updateLastAccessedTime();
		if (logger.isDebugEnabled()) {
			logger.debug("End method PassMarkSessionImpl()");
		}
	}

	/**
	 * Returns the same creation timestamp as getCreationTime, in milliseconds taken from
	 * DateTimeUtils.getCurrentTimeAsGMT().
	 */
	public long getCreateDate() {
		return creationTime;
	}

	@Override
	public final String getClientSessionID() {
		return clientSessionID;
	}

	@Override
	public PassMarkDevice getDevice() {
		return device;
	}

	public final PassMarkDeviceRequest getDeviceRequest() {
		return deviceRequest;
	}

	/**
	 * Scores an event with the policy engine rather than a transaction. A PolicyDecision built for
	 * the event and current user is loaded with the session facts, the event is set pending, the
	 * rules run, and the outcome is normalized to a PolicyResult. Invalid arguments give an ERROR
	 * result, while a missing decision or an unusable outcome gives null, so callers must handle
	 * both. Only a successful run writes an audit record and replaces lastPolicyResult.
	 */
	public PolicyResult getEventPolicy(Event event, PassMarkRiskResult riskResults) {

		if (logger.isDebugEnabled()) {
			logger.debug("Start method getEventPolicy() with parameters: [event, riskResults] " + event + " , "
					+ riskResults);
		}
		updateLastAccessedTime();
		if (event == null || riskResults == null) {
			logger.error("getEventPolicy called w/ invalid params");
			if (logger.isDebugEnabled()) {
				logger.debug("End method getEventPolicy()");
			}
			return new PolicyResultImpl(PolicyAction.ERROR);
		}

		String eventTypeString = event.getEventType().toString();

		// Yields null when no decision is configured for this event type; the next check turns
		// that into a null result.
		PolicyDecision decision = PolicyUtils.newPolicyDecision(event, user);

		if (decision == null) {

			logger.error("Couldn't create PolicyDecision object for eventType '" + eventTypeString
					+ "'; Verify config files");
			if (logger.isDebugEnabled()) {
				logger.debug("End method getEventPolicy()");
			}
			return null;
		}

		Stopwatch stopwatch = new Stopwatch("Policy Engine Execution");
		stopwatch.start();

		// Facts must be established and the pending event set before executeRules, since the rules
		// read both. The stopwatch times just this sequence.
		decision.establishFacts(sessionFact);
		decision.setPendingEvent(event);
		decision.executeRules();
		Object actionObject = decision.getOutcome();
		stopwatch.stop();

		if (actionObject == null) {
			logger.error("Null returned from PolicyDecision.getOutcome!");
			if (logger.isDebugEnabled()) {
				logger.debug("End method getEventPolicy()");
			}
			return null;
		}

		PolicyResult policyResult = null;
		PolicyAction policyAction = null;

		// Rules may yield either a full PolicyResult or a bare PolicyAction. The action case is
		// wrapped in a new PolicyResultImpl so both paths carry the same type forward.
		if (PolicyResult.class.isInstance(actionObject)) {
			policyResult = (PolicyResult) actionObject;
			policyAction = policyResult.getAction();
		} else if (PolicyAction.class.isInstance(actionObject)) {
			policyAction = (PolicyAction) actionObject;
			policyResult = new PolicyResultImpl(policyAction);
		} else {
			logger.error("PolicyDecision.getOutcome returned unexpected object type "
					+ actionObject.getClass().getName());
			if (logger.isDebugEnabled()) {
				logger.debug("End method getEventPolicy()");
			}
			return null;
		}

		// The event is attached to the result even when the rules supplied their own PolicyResult
		// object.
		policyResult.setEvent(event);

		// The audit entry records event type, risk score and outcome. The device id and IP address
		// may be null when no device or device request has been set yet.
		RSAScore resultScore = riskResults.getScore();
		Map auditDetails = new HashMap();
		auditDetails.put("FORENSIC_EVENT_TYPE", eventTypeString);
		auditDetails.put("FORENSIC_SCORE", String.valueOf(resultScore.getScore()));
		auditDetails.put("POLICY_OUTCOME", policyAction.toString());
		String deviceID = null;
		if (device != null) {
			deviceID = device.getDeviceID();
		}
		AuditLogger.log(userKey, deviceID, ipAddress, "RISK_ANALYSIS", null, null, auditDetails);

		lastPolicyResult = policyResult;

		if (logger.isDebugEnabled()) {
			logger.debug("Forensic Result, Risk = " + resultScore.getScore());
			logger.debug("Policy Engine Output: " + policyAction.toString());
			logger.debug(stopwatch.toString());
		}
		if (logger.isDebugEnabled()) {
			logger.debug("End method getEventPolicy()");
		}
		return policyResult;
	}

	/**
	 * Scores an event through a new RsaTransactionImpl bound to this session: the event is
	 * converted to EventData and analyzed as a one-element list with RunRiskType.ALL. A null
	 * event, a null analysis result or an RsaException each become an ERROR result. The finally
	 * block stores whatever result exists in lastPolicyResult, so an unchecked exception from
	 * analyze leaves it null before the exception propagates.
	 */
	@Override
	public PolicyResult getEventRiskPolicyResult(Event event) {

		if (logger.isDebugEnabled()) {
			logger.debug("Start method getEventRiskPolicyResult() with event: " + event);
		}
		updateLastAccessedTime();
		PolicyResult policyResult = null;
		try {
			if (event == null) {
				logger.error("getEventRiskPolicy called w/ null event");
				policyResult = new PolicyResultImpl(PolicyAction.ERROR);
			} else {
				// create EventDataList with existing event
				EventDataList eventDataList = new EventDataList();
				EventData[] eventData = new EventData[1];
				eventData[0] = EventMigrator.getEventDataFromEvent(event);
				eventDataList.setEventData(eventData);
				RsaTransaction transaction = new RsaTransactionImpl((RsaSession) this);
				policyResult = transaction.analyze(eventDataList, RunRiskType.ALL);

				if (policyResult == null) {
					logger.warn("Got null results from getEventRisk");
					policyResult = new PolicyResultImpl(PolicyAction.ERROR);
				}
			}
		} catch (RsaException rsae) {
			logger.warn("Got exception during getEventRiskB", rsae);
			policyResult = new PolicyResultImpl(PolicyAction.ERROR);
		} finally {
			lastPolicyResult = policyResult;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("End method getEventRiskPolicyResult()");
		}
		return policyResult;
	}

	@Override
	public final String getID() {
		return ID;
	}

	@Override
	public PassMarkUser getUser() {
		return user;
	}

	@Override
	public UserKey getUserKey() {
		return userKey;
	}

	public long getLastAccessedTime() {
		return lastAccessedTime;
	}

	@Override
	public long getCreationTime() {
		return creationTime;
	}

	public int getInternalID() {
		return internalID;
	}

	public void setInternalID(int internalID) {
		this.internalID = internalID;
	}

	/**
	 * Builds a UserKey from a plain user name and delegates to the UserKey overload.
	 */
	@Override
	public void init(String userNameInit, PassMarkDeviceRequest newDeviceRequest) throws PassMarkException {

		init(new UserKey(new UserName(userNameInit)), newDeviceRequest);
	}

	/**
	 * Binds the session to a user key and device request, then resolves device and user through
	 * populate. The request is applied only when non-null, and setDeviceRequest ignores it if one
	 * is already set, so the first request wins. After populate, the user, if found, is associated
	 * with the resolved device. Any failure, checked or not, is rethrown as RuntimeException.
	 */
	@Override
	public void init(UserKey userKeyInit, PassMarkDeviceRequest deviceRequestInit) {

		if (logger.isDebugEnabled()) {
			logger.debug("Start method init() with parameters: [userKeyInit,deviceRequestInit]" + userKeyInit + " , "
					+ deviceRequestInit);
		}
		updateLastAccessedTime();
		if (deviceRequestInit != null) {
			setDeviceRequest(deviceRequestInit);
		}
		// userKey must be set before populate, which asserts it and uses its org name to scope the
		// device configuration.
		this.userKey = userKeyInit;
		try {
			populate();
			if (user != null) {
				user.associateWithDevice(device);
			}
		} catch (Throwable e) {
			logger.error("populate threw: e.getMessage()", e);
			throw new RuntimeException(e);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("End method init()");
		}
	}

	/**
	 * Appends an event to the session's event list; a failed AUTH_CHALLENGE event also bumps the
	 * challengeTryCount session fact. Only an explicit Boolean.FALSE counts, so a challenge event
	 * with no SUCCESS attribute is appended without counting. Example: two failed challenges leave
	 * the fact at 2.
	 */
	@Override
	public void postEvent(Event event) {
		if (logger.isDebugEnabled()) {
			logger.debug("Start method postEvent() with event: " + event);
		}
		updateLastAccessedTime();
		if (event.getEventType() == AuthEvent.AUTH_CHALLENGE) {
			// update challengeTryCount
			Boolean successAttr = (Boolean) event.getAttribute(AuthEvent.SUCCESS);
			if (Boolean.FALSE.equals(successAttr)) {
				incrementIntegerFact("challengeTryCount");
			}
		}
		eventList.add(event);
		if (logger.isDebugEnabled()) {
			logger.debug("End method postEvent()");
		}
	}

	@Override
	public PolicyResult getLastPolicyResult() {
		return lastPolicyResult;
	}

	/**
	 * Stores a client fact in the session facts under the prefixed name and renames the passed
	 * fact object to that same name, so the caller's object is changed. Example: name riskFlag
	 * becomes CLIENT_FACT_NAME_PREFIX followed by (riskFlag). A failed add surfaces as
	 * RuntimeException carrying the full name.
	 */
	@Override
	public void putFact(ClientFact fact) {
		if (logger.isDebugEnabled()) {
			logger.debug("Start method putFact() with fact: " + fact);
		}
		String newFactName = new StringBuilder().append(CLIENT_FACT_NAME_PREFIX).append('(').append(fact.getName()).append(')').toString();
		fact.setName(newFactName);

		try {
			sessionFact.add(newFactName, fact.getValue());
		} catch (Exception e) {
			logger.error("Could not add fact.", e);
			throw new RuntimeException("Error adding fact, " + newFactName, e);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("End method putFact()");
		}
	}

	/**
	 * Records the caller's session id both as a field and as the clientDefined.id fact. When
	 * Utils.isNotNull accepts it, the id is also put in the logging MDC under clntsessid so later
	 * log lines carry it; expire clears that context.
	 */
	@Override
	public final void setClientSessionID(String clientSessionID) {
		if (logger.isDebugEnabled()) {
			logger.debug("Start method setClientSessionID() with clientSessionID: " + clientSessionID);
		}
		this.clientSessionID = clientSessionID;

		try {
			sessionFact.add("clientDefined.id", clientSessionID);
		} catch (Exception e) {
			throw new RuntimeException("Could not set clientSessionId fact.", e);
		}

		if (Utils.isNotNull(this.clientSessionID)) {
			MDCLogUtils.setLogContext("clntsessid", this.clientSessionID);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("End method setClientSessionID()");
		}
	}

	/**
	 * Sets or clears the device. For a non-null device, the device's own current request is
	 * adopted if the session has none yet, and a DeviceInspector writes device facts into the
	 * session facts. The inspector's org comes from userKey, so userKey must be set before a
	 * non-null device is passed. A null device clears the field without touching facts.
	 */
	@Override
	public void setDevice(PassMarkDevice device) {
		if (logger.isDebugEnabled()) {
			logger.debug("Start method setDevice() with device: " + device);
		}
		updateLastAccessedTime();
		// The cast requires a PassMarkDeviceImpl; any other PassMarkDevice implementation fails
		// here with ClassCastException.
		this.device = (PassMarkDeviceImpl) device;
		if (device != null) {

			// If setDeviceRequest() hasn't been called yet, let's switch out
			// deviceRequest for this deviceRequest
			PassMarkDeviceRequest currDeviceRequest = device.getCurrentDeviceRequest();
			if (this.deviceRequest == null && currDeviceRequest != null) {

				setDeviceRequest(currDeviceRequest);
			}

			if (null == this.device.getAccessHistory()) {
				logger.debug("Passing null device history to inspector.");
			}

			DeviceInspector deviceInspector = new DeviceInspector();
			deviceInspector.setOrg(userKey.getOrgName().toString());// set the org name for the inspector
			deviceInspector.inspect(sessionFact, device);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("End method setDevice()");
		}
	}

	/**
	 * First call wins. Once a request is set, later calls only log a warning and return, so
	 * neither the request nor ipAddress can be replaced. The ipAddress shortcut is read from the
	 * request's ipAddress entry and used in audit records.
	 */
	@Override
	public final void setDeviceRequest(PassMarkDeviceRequest deviceRequest) {
		if (logger.isDebugEnabled()) {
			logger.debug("Start method setDeviceRequest() with deviceRequest: " + deviceRequest);
		}
		updateLastAccessedTime();
		if (this.deviceRequest != null) {
			logger.warn("Redundant call to PassMarksession.setDeviceRequest");
			if (logger.isDebugEnabled()) {
				logger.debug("End method setDeviceRequest()");
			}
			return;
		}

		this.deviceRequest = deviceRequest;

		// set shortcuts for the channel specific data
		ipAddress = deviceRequest.get("ipAddress");

		if (logger.isDebugEnabled()) {
			logger.debug("End method setDeviceRequest()");
		}
	}

	/**
	 * Installs the session user, converting a plain PassMarkUserImpl into an RsaUserImpl when
	 * needed, stamping it with this session's id and a persistent or non-persistent type, and
	 * loading its credentials once. Any failure during that setup is logged, and the method
	 * returns before userKey, the user inspector and the binding check are touched. On success,
	 * userKey is replaced by the user's key, UserInspector writes user facts (with the device id
	 * when a device is already set), and checkForBindings adds binding facts.
	 */
	@Override
	public void setUser(PassMarkUser user) {
		if (logger.isDebugEnabled()) {
			logger.debug("Start method setUser() with user: " + user);
		}
		updateLastAccessedTime();
		if (user == null) {
			logger.warn("setUser called with null object");
			if (logger.isDebugEnabled()) {
				logger.debug("End method setUser()");
			}
			return;
		}

		try {
			if (user instanceof RsaUserImpl) {
				this.user = (RsaUserImpl) user;
			} else {
				this.user = convertToRsaUser((PassMarkUserImpl) user);
			}
			this.user.setSessionId(this.getID());

			// The type is read from the passed object. convertToRsaUser derives its type from the
			// same isPersistent flag, so both agree.
			this.user.setUserType(user.isPersistent() ? UserType.PERSISTENT : UserType.NONPERSISTENT);
			// initialize the user's credentials
			if (!this.user.userCredentialManager.isInitialized()) {
				this.user.populate(false, deviceDataPayload);
			}
		} catch (Throwable e) {
			logger.error("Failed to convert to RsaUser: " + e, e);
			if (logger.isDebugEnabled()) {
				logger.debug("End method setUser()");
			}
			return;
		}

		userKey = this.user.getUserKey();
		UserInspector userInspector = new UserInspector();
		// populate calls setDevice before setUser, so this branch is taken there whenever a device
		// was resolved.
		if (this.getDevice() != null) {
			userInspector.setDeviceId(this.getDevice().getDeviceID());
		}
		userInspector.inspect(sessionFact, this.user);

		checkForBindings();

		if (logger.isDebugEnabled()) {
			logger.debug("End method setUser()");
		}
	}

	@Override
	public String getAdditionalInfo() {
		return additionalInfo;
	}

	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}

	@Override
	public void setUserKey(UserKey userKey) {
		this.userKey = userKey;
	}

	/**
	 * Falls back to the JVM default locale when no user is set.
	 */
	@Override
	public Locale getLocale() {
		if (user != null) {
			return user.getLocale();
		}

		return Locale.getDefault();
	}

	/**
	 * A non-null locale is written to the user, so a user must be set first; a null locale is
	 * ignored.
	 */
	@Override
	public void setLocale(Locale locale) {
		if (locale != null) {
			user.setLocale(locale);
		}
	}

	/**
	 * Ends the session through expire(false), which runs the final steps with device commit
	 * allowed. isValid may itself expire an idle session as a reaper; in that case it reports
	 * false, and this method only warns and returns.
	 */
	@Override
	public void terminate(SessionTerminationReason reason) throws Exception {

		if (!this.isValid()) {
			logger.warn("terminate called on non-valid session!");
			return;
		}

		logger.info("PassMarkSession " + this.ID + " terminated with reason " + reason.toString());

		expire(false);
	}

	/**
	 * Drops the session from the manager with both flags false, skipping expire and its history
	 * commits.
	 */
	public void removeFromCache() {
		sessionMgr.remove(this.getID(), false, false);
	}

	@Override
	public PassMarkSessionExtension getExtension() {
		return extension;
	}

	@Override
	public void setExtension(PassMarkSessionExtension extension) {
		this.extension = extension;
	}

	/**
	 * Reports validity and performs lazy idle expiry. While expire is running it reports true, so
	 * calls made during expiry see a live session. Otherwise an already invalid session reports
	 * false, and a valid one whose sessionExpiration is non-zero and earlier than now is expired
	 * as a reaper before the flag is returned. Example: sessionExpiration 1000 and now 2000 expire
	 * the session and return false; sessionExpiration 0 never expires here.
	 */
	public boolean isValid() throws Exception {

		if (logger.isDebugEnabled()) {
			logger.debug("Start method isValid() ");
		}
		if (this.expiring) {
			if (logger.isDebugEnabled()) {
				logger.debug("End method isValid() with value = true");
			}
			return true;
		}
		if (!this.isValid) {
			if (logger.isDebugEnabled()) {
				logger.debug("End method isValid() with value = false");
			}
			return false;
		}

		long currTime = DateTimeUtils.getCurrentTimeAsGMT().getTime();
		if (sessionExpiration < currTime && sessionExpiration != 0) {
			if (logger.isDebugEnabled()) {
				logger.debug("Session " + this.ID + " expiring due to idle timeout in isValid()");
			}
			expire(true);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("End method isValid() with value = " + this.isValid);
		}
		return isValid;
	}

	/**
	 * Runs the end-of-life sequence. A session already expiring returns at once, and inside the
	 * lock a session already invalid returns too, so a call after completion does not repeat it.
	 * Session facts go to the forensic log, then history is committed only when the stored row is
	 * new or matches this session's access time. Next, the session is removed from the manager and
	 * the flags are reset. isReaper is passed to doFinalSteps, where it blocks the device commit.
	 */
	private void expire(boolean isReaper) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("Start method expire() with isReaper: " + isReaper);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Session " + this.ID + " has expire() called on it.");
		}

		if (expiring) {
			logger.warn("Session " + this.ID + " is already in EXPIRING state");
			if (logger.isDebugEnabled()) {
				logger.debug("End method expire()");
			}
			return;
		}

		synchronized (this) { // for session updates by checking
								// "sessionModifiedDate" from passmark session
								// row

			if (!isValid) {
				logger.debug("Session already expired");
				if (logger.isDebugEnabled()) {
					logger.debug("End method expire()");
				}
				return;
			}

			this.expiring = true; // This flag is checked in isValid() to avoid
									// endless recursion.

			ForensicLogger.logSession(sessionFact);

			// A stored modified date of 0 marks a session with no saved row yet, which is always
			// treated as needing an update.
			long modifiedDateFromDB = sessionMgr.getSessionModifiedDateFromDB(this.getInternalID());
			boolean newSession = (modifiedDateFromDB == 0);
			if (logger.isDebugEnabled()) {
				logger.debug("Session last modified from DB: " + modifiedDateFromDB
						+ " , active session lastAccessedTime: " + this.getLastAccessedTime());
			}
			// The stored row counts as this session's own write when its modified date and
			// lastAccessedTime differ by at most 3 either way. A larger gap skips the final steps.
			// Example: access time 5000 with stored 4998 gives true; stored 5100 gives false.
			boolean isDBSessionOlder = Math.abs(this.getLastAccessedTime() - modifiedDateFromDB) <= 3;
			if (logger.isDebugEnabled()) {
				logger.debug("Session " + this.ID + ", isDBSessionOlder=" + isDBSessionOlder + ", newSession="
						+ newSession);
			}
			boolean toUpdateDB = isDBSessionOlder || newSession;

			if (!toUpdateDB) {
				logger.warn("Found session modifiedDateFromDB: " + modifiedDateFromDB
						+ " that is newer than active session lastAccessedTime: " + this.lastAccessedTime);
				logger.warn("Not updating session in DB and not running doFinalSteps");
			}

			if (toUpdateDB) {
				doFinalSteps(isReaper);
			}

			// Removal happens whether or not the final steps ran; the two flags tell the manager
			// whether the row is new and whether it matched.
			sessionMgr.remove(this.getID(), newSession, isDBSessionOlder);

			// Clearing expiring after isValid is false makes isValid report false from now on.
			this.isValid = false;
			this.expiring = false;
			MDCLogUtils.clearLogContext();
		} // synchronized
		if (logger.isDebugEnabled()) {
			logger.debug("End method expire()");
		}
	}

	/**
	 * Builds and commits user and device access history like doFinalSteps, but without ending the
	 * session. It does not check the deny outcome or the reaper flag, and it neither notifies the
	 * extension nor terminates the transaction. Failures are swallowed and only set the
	 * status-header error flag.
	 */
	public void updateHistoryFacts() throws Exception {
		try {
			RsaUser userImpl = user;
			PassMarkDeviceImpl deviceImpl = (PassMarkDeviceImpl) device;
			RSAScore signonScore = null;
			logger.debug("No signon score available for history");
			signonScore = RSAScore.NO_SCORE;
			// use the signon date/time if it is present. Otherwise, use now.
			Date timeStamp = signonTimestamp;
			if (null == timeStamp) {
				timeStamp = new Date();
			}
			boolean isUserEnrollment = false;
			if (user != null) {
				isUserEnrollment = user.isJustCreated();
			}

			// prepare user facts for history
			ForensicFactSet userFacts = new ForensicPassiveFactSet();
			UserHistoryInspector userHistoryInspector = new UserHistoryInspector();
			userHistoryInspector.inspect(userFacts, this, isUserEnrollment, timeStamp, signonScore);
			if (logger.isDebugEnabled()) {
				logger.debug("Recording " + userFacts.getFacts().size() + (isUserEnrollment ? " enrollment" : "")
						+ " user history facts");
			}
			// Clearing the flag right after the facts are built means later history builds for
			// this user are recorded as ordinary access, not enrollment.
			if (user != null) {
				user.setJustCreated(false);
			}

			// prepare device facts for history
			ForensicFactSet deviceFacts = null;
			// If we have a new device, we want to see an "enrollment" log entry
			// in the first history
			boolean isDeviceEnrollment = true;
			// A device flagged NEW_DEVICE gets no device facts, and deviceFacts stays null;
			// instead its creating user is recorded below.
			if (device != null && device.isStatus(PassMarkDevice.NEW_DEVICE)) {
				// isDeviceEnrollment remains 'true'
			} else {
				isDeviceEnrollment = false;
				deviceFacts = new ForensicPassiveFactSet();
				DeviceHistoryInspector deviceHistoryInspector = new DeviceHistoryInspector();
				deviceHistoryInspector.inspect(deviceFacts, this, isDeviceEnrollment, timeStamp, signonScore);
				if (logger.isDebugEnabled()) {
					logger.debug("Recording " + deviceFacts.getFacts().size()
							+ (isDeviceEnrollment ? " enrollment" : "") + " device history facts");
				}
			}

			// User history is committed only for a stored user: one with a UID, not new, and not
			// DELETED.
			if (user != null && user.getUID() != null && !user.isNew() && !UserStatus.DELETED.equals(user.getStatus())) {
				logger.debug("Adding facts to user history and committing");
				try {
					userImpl.addAccessHistory(userFacts);
					// The device type for the history commit comes from the device value, else
					// from the channelIndicatorType session fact, else the WEB default.
					String deviceType = ChannelIndicatorType.WEB.value;
					if (device != null && ((PassMarkDeviceImpl) device).getDeviceValue() != null) {
						deviceType = ((PassMarkDeviceImpl) device).getDeviceValue()
								.getDeviceType();
					} else {
						PrimitiveFact channelIndicatorFact = sessionFact
								.getFact("transaction.current.event.current.channelIndicatorType");
						if (channelIndicatorFact != null && channelIndicatorFact.getValue() != null) {
							deviceType = channelIndicatorFact.getValue().toString();
						} else {
							logger.warn("Device type cannot be determined for user. Using default device type: "
									+ ChannelIndicatorType.WEB.value
									+ " for user history update.");
						}
					}

					userImpl.commitHistory(deviceType);
				} catch (Exception e) {
					// we need to store this as a failure and let the rest of
					// the code do the right thing.
					logger.info("failed to save data - return ERROR");
					logger.error("Caught exception while updating user history", e);
					addErrorToStatusHeader(true);
				}
			} 

			if (device != null && getDeviceRequest() != null) {
				// Commit any facts associated with this session to disk, and
				// save any new associations between the device and other
				// devices.
				try {
					logger.debug("we will update the device");
					if (false == isDeviceEnrollment) {
						// update the history in the device
						deviceImpl.addAccessHistory(deviceFacts);
						logger.debug("Added facts to device history");
					} else {
						// new device: record the creating user
						if (user != null) {
							String userIdString = userImpl.getUID();
							int userId = 0;
							String userKeyString = null;
							if (Utils.isNotNull(userIdString)) {
								// A missing UID leaves userId at 0. A non-numeric UID throws
								// NumberFormatException, which the surrounding catch turns into
								// the error flag.
								userId = new Integer(userIdString).intValue();
							}
							if (userKey != null) {
								userKeyString = userKey.toString();
							}
							deviceImpl.setCreatorUser(userId, userKeyString);
							deviceImpl.setCurrentUserId(userId);
						}
					}
					// setDeviceCommit(true) precedes commit, and both run for new and existing
					// devices alike.
					deviceImpl.setDeviceCommit(true);
					device.commit();
				} catch (Exception e) {
					// we need to store this as a failure and let the rest of
					// the code do the right thing.
					logger.info("failed to save data - return ERROR");
					logger.error("Caught exception while updating user history", e);
					addErrorToStatusHeader(true);
				}
			}
		} catch (Exception e) {
			// we need to store this as a failure and let the rest of
			// the code do the right thing.
			logger.info("failed to save data - return ERROR");
			logger.error("Caught exception while updating user history", e);
			addErrorToStatusHeader(true);
		}
	}

	/**
	 * This method gets called when session ends also when we clean up expired sessions
	 */
	private void doFinalSteps(boolean isReaper) throws Exception {
		// Runs only from expire, inside its lock and after the stored-row check. It builds user
		// facts always, and device facts only for a device not flagged NEW_DEVICE, using NO_SCORE
		// and the signon timestamp or now. It commits them subject to the conditions below, then
		// notifies the extension and terminates the transaction. Every exception is caught and
		// turned into the status-header error flag, so expire goes on to remove the session.
		if (logger.isDebugEnabled()) {
			logger.debug("Start method doFinalSteps() with isReaper: " + isReaper);
		}
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("Session " + this.ID + " executing doFinalSteps()");
				logger.debug("PassMarkSession.terminate adding IP " + ipAddress + " to histories");
			}

			RsaUser userImpl = user;
			PassMarkDeviceImpl deviceImpl = (PassMarkDeviceImpl) device;
			RSAScore signonScore = null;
			logger.debug("No signon score available for history");
			signonScore = RSAScore.NO_SCORE;
			// use the signon date/time if it is present. Otherwise, use now.
			Date timeStamp = signonTimestamp;
			if (null == timeStamp) {
				timeStamp = new Date();
			}
			boolean isUserEnrollment = false;
			if (user != null) {
				isUserEnrollment = user.isJustCreated();
			}

			// prepare user facts for history
			ForensicFactSet userFacts = new ForensicPassiveFactSet();
			UserHistoryInspector userHistoryInspector = new UserHistoryInspector();
			userHistoryInspector.inspect(userFacts, this, isUserEnrollment, timeStamp, signonScore);
			if (logger.isDebugEnabled()) {
				logger.debug("Recording " + userFacts.getFacts().size() + (isUserEnrollment ? " enrollment" : "")
						+ " user history facts");
			}
			if (user != null) {
				user.setJustCreated(false);
			}

			// prepare device facts for history
			ForensicFactSet deviceFacts = null;
			// If we have a new device, we want to see an "enrollment" log entry
			// in the first history
			boolean isDeviceEnrollment = true;
			if (device != null && device.isStatus(PassMarkDevice.NEW_DEVICE)) {
				// isDeviceEnrollment remains 'true'
			} else {
				isDeviceEnrollment = false;
				deviceFacts = new ForensicPassiveFactSet();
				DeviceHistoryInspector deviceHistoryInspector = new DeviceHistoryInspector();
				deviceHistoryInspector.inspect(deviceFacts, this, isDeviceEnrollment, timeStamp, signonScore);
				if (logger.isDebugEnabled()) {
					logger.debug("Recording " + deviceFacts.getFacts().size()
							+ (isDeviceEnrollment ? " enrollment" : "") + " device history facts");
				}
			}

			// A deny outcome from the session's transaction blocks both the user and the device
			// history commit; with no transaction, the outcome counts as not denied.
			boolean isDenyPolicyOutcome = false;
			if (rsaTransactionImpl != null) {
				isDenyPolicyOutcome = rsaTransactionImpl.isDenyPolicyOutcome();
			}

			if (user != null && user.getUID() != null && !user.isNew() && !UserStatus.DELETED.equals(user.getStatus())
					&& !isDenyPolicyOutcome) {// do not commit user history when
												// error
				logger.debug("Adding facts to user history and committing");
				try {
					userImpl.addAccessHistory(userFacts);
					String deviceType = ChannelIndicatorType.WEB.value;
					if (device != null && ((PassMarkDeviceImpl) device).getDeviceValue() != null) {
						deviceType = ((PassMarkDeviceImpl) device).getDeviceValue()
								.getDeviceType();
					} else {
						PrimitiveFact channelIndicatorFact = sessionFact
								.getFact("transaction.current.event.current.channelIndicatorType");
						if (channelIndicatorFact != null && channelIndicatorFact.getValue() != null) {
							deviceType = channelIndicatorFact.getValue().toString();
						} else {
							logger.warn("Device type cannot be determined for user. Using default device type: "
									+ ChannelIndicatorType.WEB.value
									+ " for user history update.");
						}
					}
					userImpl.commitHistory(deviceType);
				} catch (Exception e) {
					// we need to store this as a failure and let the rest of
					// the code do the right thing.
					logger.info("failed to save data - return ERROR");
					logger.error("Caught exception while updating user history", e);
					addErrorToStatusHeader(true);
				}
			} // if

			// Besides the deny check, a reaper-driven expiry and a session without a device
			// request both skip the device commit, so only terminate on a session with a request
			// can commit the device.
			if (device != null && !isReaper && getDeviceRequest() != null && !isDenyPolicyOutcome) { // not commit
																										// device
																										// history
																										// for
																										// error
				// Commit any facts associated with this session to disk, and
				// save any new associations between the device and other
				// devices. Must not commit if this was triggered by a reaper
				// thread.
				try {
					logger.debug("we will update the device");
					if (false == isDeviceEnrollment) {
						// update the history in the device
						deviceImpl.addAccessHistory(deviceFacts);
						logger.debug("Added facts to device history");
					} else {
						// new device: record the creating user
						if (user != null) {
							String userIdString = userImpl.getUID();
							int userId = 0;
							String userKeyString = null;
							if (Utils.isNotNull(userIdString)) {
								userId = new Integer(userIdString).intValue();
							}
							if (userKey != null) {
								userKeyString = userKey.toString();
							}
							deviceImpl.setCreatorUser(userId, userKeyString);
							deviceImpl.setCurrentUserId(userId);
						}
					}
					deviceImpl.setDeviceCommit(true);
					device.commit();
				} catch (Exception e) {
					// we need to store this as a failure and let the rest of
					// the code do the right thing.
					logger.info("failed to save data - return ERROR");
					logger.error("Caught exception while updating user history", e);
					addErrorToStatusHeader(true);
				}
			} // if

			// The extension is notified before the transaction is terminated; an exception from
			// either lands in the outer catch.
			if (extension != null) {
				extension.terminating(this);
			}

			if (rsaTransactionImpl != null) {
				rsaTransactionImpl.terminate();
			}
		} catch (Exception e) {
			// we need to store this as a failure and let the rest of
			// the code do the right thing.
			logger.info("failed to save data - return ERROR");
			logger.error("Caught exception while updating user history", e);
			addErrorToStatusHeader(true);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("End method doFinalSteps()");
		}
	}

	/**
	 * @return the innerEvents
	 */
	public List<String> getInnerEvents() {
		return innerEvents;
	}

	/**
	 * @param innerEvents
	 *            the innerEvents to set
	 */
	public void setInnerEvents(List<String> innerEvents) {
		this.innerEvents = innerEvents;
	}

	/**
	 * Checks for any bindings for a particular user and device. If there are bindings, facts are set appropriately.
	 */
	private void checkForBindings() {
		// Needs both a device and a user; otherwise it logs and returns without adding facts. A
		// bound device adds the device.source.bound fact, an unbound one adds device.source. For a
		// bound device with a request, present cookieToken and fsoToken set cookieMatches and
		// flashMatches, and when both tokens are absent the binding counts as recovered, adding
		// recovery confidence and generation. Example: bound with only cookieToken gives cookie
		// true, flash false, recovery false.
		if (logger.isDebugEnabled()) {
			logger.debug("Start method checkForBindings() ");
		}
		logger.debug("Session " + this.ID + " doing checkForBindings()");
		if (device != null && user != null) {
			logger.debug("checkForBindings has enough data to do binding check");
			String deviceID = device.getDeviceID();
			boolean bound = false;
			try {
				// A lookup failure is logged and treated as unbound.
				bound = user.bindingExists(deviceID);
			} catch (PassMarkException e) {
				logger.error("Caught exception: " + e.getMessage(), e);
			}
			try {
				if (bound) {
					sessionFact.add("device.source.bound", null);
				} else {
					sessionFact.add("device.source", null);
				}
				if (logger.isDebugEnabled()) {
					logger.debug("Session " + this.ID + " checkForBindings() for user: " + user.getUserKey()
							+ " is bound to " + deviceID + " result is: " + bound);
				}

				boolean cookieBound = false;
				boolean fsoBound = false;
				boolean recoveredBound = false;

				if (bound && deviceRequest != null) {

					if (Utils.isNotNull(deviceRequest.get("cookieToken"))) {
						cookieBound = true;
					}
					if (Utils.isNotNull(deviceRequest.get("fsoToken"))) {
						fsoBound = true;
					}
					if (Utils.isNull(deviceRequest.get("fsoToken"))
							&& Utils.isNull(deviceRequest.get("cookieToken"))) {
						recoveredBound = true;
					}
				}

				// These three facts are written on every run that has both a device and a user,
				// and they are all false for an unbound device.
				sessionFact.add("device.source.cookieMatches", cookieBound);
				sessionFact.add("device.source.flashMatches", fsoBound);
				sessionFact.add("device.source.recoveryMatches", recoveredBound);
				if (recoveredBound) {
					sessionFact.add("device.source.recoveryConfidence", new Double(device.getRecoveryConfidence()));
					sessionFact.add("device.source.recoveryGeneration", new Integer(device.getRecoveryGeneration()));
				}
			} catch (PathException pe) {
				logger.error("Path error while putting device facts.", pe);
				// Fact path and access errors are rethrown unchecked, so they propagate out of
				// setUser, whose catch does not cover this call.
				throw new RuntimeException("Path error while putting device facts.", pe);
			} catch (AccessException ae) {
				logger.error("Access error while putting device facts.", ae);
				throw new RuntimeException("Access error while putting device facts.", ae);
			}
			if (logger.isDebugEnabled()) {
				logger.debug("End method checkForBindings()");
			}
			return;
		}
		logger.debug("Session " + this.ID + " not ready for binding check yet.");
		if (logger.isDebugEnabled()) {
			logger.debug("End method checkForBindings()");
		}
	}

	/**
	 * Adds one to an integer session fact, creating it at 1 when absent, and returns the new
	 * value. Any existing value must be an Integer. Example: a fact holding 2 becomes 3, and 3 is
	 * returned.
	 */
	protected int incrementIntegerFact(String factName) {
		if (logger.isDebugEnabled()) {
			logger.debug("Start method incrementIntegerFact() with factName: " + factName);
		}
		PrimitiveFact fact = sessionFact.getFact(factName);
		int newValue = 1;
		if (fact == null) {
			newValue = 1;
		} else {
			Integer old = (Integer) fact.getValue();
			newValue = old.intValue() + 1;
		}
		try {
			sessionFact.add(factName, new Integer(newValue));
		} catch (Exception e) {
			logger.error("Could not increment integer fact, " + factName, e);
			throw new RuntimeException("Error incrementing integer fact, " + factName, e);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("End method incrementIntegerFact()");
		}
		return newValue;
	}

	/**
	 * For a valid transaction, the user and device are either both associated with an existing Persistent User or a new
	 * Non-Persistent User, so this method is properly called to find these objects.
	 * 
	 * This method create and initialize PassMarkUSerImpl and PassMarkDeviceImpl instances. These will not be committed
	 * until the session is terminated.
	 */
	private void populate() throws RsaException, PassMarkException {

		// Resolves device and user once per session. populated is set only at the end, so a run
		// that throws can be retried. When device recovery is enabled for this request, one
		// binding lookup returns both device and user. Otherwise an existing device is reused or
		// looked up, and registered if unknown; the user is then fetched by its binding to that
		// device, or by name. An unknown user is audited as USER_ID_NOT_FOUND and no user is
		// installed.
		if (logger.isDebugEnabled()) {
			logger.debug("Start method populate()  ");
		}
		PassMarkSystemImpl.UserAndDeviceBinding userDeviceBinding = null;

		if (populated) {
			if (logger.isDebugEnabled()) {
				logger.debug("End method populate()");
			}
			return;
		}

		assert this.userKey != null;
		assert this.deviceRequest != null;

		String channelIndicator;

		// The configuration service is scoped to the user's org before it decides whether device
		// recovery applies.
		DeviceConfigService configService = (DeviceConfigService) GenConfigServiceFactory
				.createSVCHandler(DeviceConfigService.class);
		configService.setRegionContext(userKey.getOrgName().toString());

		channelIndicator = this.deviceRequest.get("channelIndicatorType");
		boolean deviceRecoveryEnabled = false;
		// Identifiers from the parsed device payload take precedence over the simId, phoneNumber,
		// hardwareId and otherId request entries.
		DeviceIdentifierParams deviceIdentifierParam = DeviceIdentifierParams
				.getDeviceIdentifierParamsFromRequestPayload(deviceDataPayload);
		if (deviceIdentifierParam != null) {
			logger.debug("Device Identifier param is not null, hence going to do deviceRecoveryEnabled from it ");
			deviceRecoveryEnabled = PassMarkDeviceImpl.isDeviceRecoveryEnabled(deviceIdentifierParam.getSim_id(),
					deviceIdentifierParam.getPhone_no(), deviceIdentifierParam.getHardware_id(),
					deviceIdentifierParam.getOther_id(), channelIndicator,
					this.deviceRequest.get("browserString"), configService);
		} else {
			deviceRecoveryEnabled = PassMarkDeviceImpl.isDeviceRecoveryEnabled(
					this.deviceRequest.get("simId"),
					this.deviceRequest.get("phoneNumber"),
					this.deviceRequest.get("hardwareId"),
					this.deviceRequest.get("otherId"), channelIndicator,
					this.deviceRequest.get("browserString"), configService);
		}

		if (deviceRecoveryEnabled) {

			// look up the user and device binding for the userKey and device request
			Stopwatch stopwatch = new Stopwatch("pmSystem.getUserAndDeviceBinding Execution");
			stopwatch.start();

			userDeviceBinding = pmSystem.getUserAndDeviceBinding(userKey, this.deviceRequest);
			stopwatch.stop();
			if (logger.isDebugEnabled()) {
				logger.debug(stopwatch.toString());
			}
			assert userDeviceBinding != null;
			assert userDeviceBinding.device != null;

			String deviceID = null;
			// setDevice runs the device inspector here, before the user is set, so the user
			// inspector that follows can record the device id.
			if (userDeviceBinding != null && userDeviceBinding.device != null) {
				setDevice(userDeviceBinding.device);
				deviceID = device.getDeviceID();
			}

			boolean isNewDevice = this.device.isStatus(PassMarkDevice.NEW_DEVICE);

			// A newly created device is marked by the device.created fact in both branches.
			if (isNewDevice) {
				sessionFact.add("device.created", null);
			}
			// audit user
			if (userDeviceBinding.user == null) {
				String userKeyString = userKey.toString();
				logger.info("user " + userKeyString + " not found");
				AuditLogger.log(userKey, deviceID, ipAddress, "USER_ID_NOT_FOUND", null, null, null);
			} else {
				setUser(userDeviceBinding.user);
			}

		} else {
			// If device hasn't been set, try to retrieve or register it

			if (this.device == null) {
				if (this.deviceRequest == null) {
					logger.warn("Can't populate Device w/o a PassMarkDeviceRequest!");
				} else {
					// An unknown device is registered for this user key and flagged with
					// device.created; if registration also returns null, the device stays unset.
					PassMarkDevice newDevice = pmSystem.getDeviceFromRequest(this.deviceRequest);
					if (newDevice == null) {
						newDevice = pmSystem.registerDevice(this.deviceRequest, userKey);
						sessionFact.add("device.created", null);
					}

					if (newDevice != null) {
						setDevice(newDevice);
					}
				}
			}

			String deviceID = (this.device == null) ? null : this.device.getDeviceID();

			// try to retrieve user, but if not found, will pull in empty

			if (this.user == null) {
				// Can retrieve by binding if deviceID is not null, otherwise it's by name.
				if (Utils.isNull(deviceID)) {
					this.user = this.convertToRsaUser((PassMarkUserImpl) pmSystem.getUserByName(userKey));
				} else {
					this.user = this.convertToRsaUser((PassMarkUserImpl) pmSystem.getUserAndBindingByName(userKey,
							deviceID));
				}
				// audit user
				if (user == null) {
					String userName = userKey.toString();
					logger.info("user " + userName + " not found");
					AuditLogger.log(userKey, deviceID, ipAddress, "USER_ID_NOT_FOUND", null, null, null);
				} else {
					// setUser receives the already converted user, so it keeps the same object and
					// runs the user inspector and binding check.
					setUser(user);
				}
			}
		}
		populated = true;
		if (logger.isDebugEnabled()) {
			logger.debug("End method populate()");
		}
	}

	/**
	 * Stamps milliseconds from DateTimeUtils.getCurrentTimeAsGMT(); expire compares this value
	 * with the stored modified date.
	 */
	protected void updateLastAccessedTime() {
		lastAccessedTime = DateTimeUtils.getCurrentTimeAsGMT().getTime();
	}

	private void updateCreationTime() {
		creationTime = DateTimeUtils.getCurrentTimeAsGMT().getTime();
	}

	/**
	 * Returns null for a null user or a user without a key. An existing user is rebuilt from its
	 * persistent value. A new user is built from this session's userKey (not the user's own key),
	 * group and locale, then has its fields copied. Both carry this session's ID and the user's
	 * persistence type.
	 */
	private RsaUserImpl convertToRsaUser(PassMarkUserImpl pmUser) throws RsaException, PassMarkException {
		if (logger.isDebugEnabled()) {
			logger.debug("Start method convertToRsaUser() with pmUser: " + pmUser);
		}
		RsaUserImpl rsaUser = null;

		if (pmUser == null) {
			logger.error("Supplied pmUser is null.");
			if (logger.isDebugEnabled()) {
				logger.debug("End method convertToRsaUser()");
			}
			return rsaUser;
		}

		UserKey pmUserKey = pmUser.getUserKey();
		if (pmUserKey == null) {
			logger.error("Supplied pmUser has a null userKey.");
			if (logger.isDebugEnabled()) {
				logger.debug("End method convertToRsaUser()");
			}
			return rsaUser;
		}
		UserType pmUserType = UserType.NONPERSISTENT;
		if (pmUser.isPersistent()) {
			pmUserType = UserType.PERSISTENT;
		}

		if (!pmUser.isNew()) {
			// use the persistent user value from the pmUser instance
			rsaUser = new RsaUserImpl(pmSystem, pmUser.getPersistentUserValue(), ID, pmUserType);
		} else {
			rsaUser = new RsaUserImpl(userKey, pmUserType, ID, pmUser.getGroupName(), pmUser.getLocale());
			copyFields(rsaUser, pmUser);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("End method convertToRsaUser()");
		}
		return rsaUser;
	}

	/**
	 * Copies the field-level members of pmUser onto rsaUser. Call it after rsaUser has been constructed.
	 */
	protected static void copyFields(RsaUserImpl rsaUser, PassMarkUserImpl pmUser) {

		// Copies history, group, challenge, status and preference through setters. The package
		// fields uid and bindings are assigned directly, so rsaUser refers to the same bindings
		// object as pmUser.
		if (logger.isDebugEnabled()) {
			logger.debug("Start method copyFields() with parameters:[rsaUser, pmUser] " + rsaUser + " , " + pmUser);
		}
		rsaUser.setAccessHistory(pmUser.getAccessHistory());
		rsaUser.setGroupName(pmUser.getGroupName());
		rsaUser.setChallenge(pmUser.getChallenge());
		rsaUser.setStatus(pmUser.getStatus());
		rsaUser.setUserPreference(pmUser.getUserPreference());

		// also set the package fields
		rsaUser.uid = pmUser.uid;
		rsaUser.bindings = pmUser.bindings;

		if (logger.isDebugEnabled()) {
			logger.debug("End method copyFields()");
		}
	}

	/**
	 * Runs one analyzer on another thread: the call is wrapped in a FutureTask, handed to
	 * ConcurrencyUtils, and the future is returned for awaiting. Exceptions inside analyze are
	 * logged in the task and turn into a null result, so get returns null rather than throwing
	 * ExecutionException.
	 */
	private FutureTask execAsyncAnalyzer(ForensicAnalyzer analyzer, ForensicFactSet incomingFacts, Event pendingEvent,
			ForensicLogData logdata) {

		if (logger.isDebugEnabled()) {
			logger.debug("Start method execAsyncAnalyzer() with parameters:[ analyzer, incomingFacts, pendingEvent, logdata] "
					+ analyzer + " , " + incomingFacts + " , " + pendingEvent + " , " + logdata);
		}
		final class AsyncAnalyzerTask implements Callable {
			private final ForensicAnalyzer analyzer;
			private final ForensicFactSet incomingFacts;
			private final Event pendingEvent;
			private final ForensicLogData logdata;

			AsyncAnalyzerTask(ForensicAnalyzer analyzer, ForensicFactSet incomingFacts, Event pendingEvent,
					ForensicLogData logdata) {
				this.analyzer = analyzer;
				this.pendingEvent = pendingEvent;
				this.logdata = logdata;
				this.incomingFacts = incomingFacts;
			}

			@Override
			public Object call() {
				ForensicFactSet returnedFacts = null;
				try {
					logger.info("AsyncAnalyzerTask executingTaskList " + analyzer.getClass());
					returnedFacts = this.analyzer.analyze(this.incomingFacts, this.pendingEvent, this.logdata);
				} catch (Exception e) {
					logger.error("AsyncAnalyzerTask exception " + e.getMessage());
				}
				if (logger.isDebugEnabled()) {
					logger.debug("End method call()");
				}
				return returnedFacts;
			}

		}

		Callable task = new AsyncAnalyzerTask(analyzer, incomingFacts, pendingEvent, logdata);
		FutureTask future = new FutureTask(task);
		ConcurrencyUtils.executeTask(future);
		if (logger.isDebugEnabled()) {
			logger.debug("End method call()");
		}
		return future;
	}

	/**
	 * Blocks on each future in executingTaskList in list order. Null entries are skipped, and
	 * interruption or execution failures are logged without stopping the loop. Results are not
	 * collected here.
	 */
	private void awaitAnalyerExecution() {
		if (logger.isDebugEnabled()) {
			logger.debug("Start method awaitAnalyerExecution() ");
		}

		for (int i = 0; i < executingTaskList.size(); i++) {
			FutureTask task = (FutureTask) executingTaskList.get(i);
			if (task != null) {
				try {
					task.get(); // wait
				} catch (InterruptedException e) {
					logger.error("Async Task exception " + e.getMessage());
				} catch (ExecutionException e) {
					logger.error("Async Task exception " + e.getMessage());
				}
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("End method awaitAnalyerExecution()");
		}
	}

	/**
	 * Requires a user; the binding is looked up for the current device, which may be null.
	 */
	public RsaBinding getBinding() throws PassMarkException {
		return user.getBinding(device);
	}

	public long getSessionExpiration() {
		return sessionExpiration;
	}

	public void setSessionExpiration(long sessionExpiration) {
		this.sessionExpiration = sessionExpiration;
	}

	public boolean isNeedToUpdateSession() {
		return needToUpdateSession;
	}

	public void setNeedToUpdateSession(boolean needToUpdateSession) {
		this.needToUpdateSession = needToUpdateSession;
	}

	private static final Logger logger = Logger.getLogger(PassMarkSessionImpl.class);
	protected ForensicLogData logdata = new ForensicLogData();
	protected String clientSessionID;
	protected PassMarkDeviceForensics device;
	protected PassMarkDeviceRequest deviceRequest;
	/**
	 * Parsed device payload, used by populate for device identifiers and by setUser when
	 * populating credentials.
	 */
	protected DeviceRequest deviceDataPayload;
	protected String ID;
	protected int internalID; // corresponds to the db primary key
	/**
	 * Copied from the device request's ipAddress entry by setDeviceRequest and written into audit
	 * records.
	 */
	protected String ipAddress;
	protected PassMarkSystemImpl pmSystem;
	protected PassMarkSessionMgrImpl sessionMgr;
	/**
	 * Null until populate or setUser finds a user; getBinding, setLocale and getRegionContext
	 * dereference it.
	 */
	protected RsaUserImpl user;
	protected UserKey userKey;
	protected long creationTime;
	protected long lastAccessedTime;
	/**
	 * Absolute idle deadline in milliseconds on the getCurrentTimeAsGMT clock; 0 means none, as
	 * isValid checks.
	 */
	protected long sessionExpiration;
	protected String transactionId;
	protected String additionalInfo;

	public String getTransactionId() {
		return transactionId;
	}

	protected void setID(String iD) {
		ID = iD;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	/**
	 * expiring is set inside expire's lock and cleared at its end, and makes isValid report true
	 * meanwhile; isValid turns false once expire finishes.
	 */
	protected boolean expiring = false;
	protected boolean isValid = true;
	/**
	 * Guards populate so device and user resolution runs only once.
	 */
	protected boolean populated = false;
	protected boolean temporary = false;
	protected boolean newSession = true;
	protected EventList eventList = new EventListImpl();
	protected PassMarkSessionExtension extension;
	protected PassMarkRiskResult signonRisk;
	/**
	 * Used as the history timestamp in doFinalSteps and updateHistoryFacts, with the current time
	 * as the fallback when unset.
	 */
	protected Date signonTimestamp; // timestamp of signon start

	protected PolicyResult lastPolicyResult;
	protected String policyActionOutcome;

	protected AuthenticatedAcspList authenticatedAcspList;
	protected RequiredAcspList requiredAcspList;
	protected CollectableAcspList collectableAcspList;
	/**
	 * Its deny outcome gates the history commits in doFinalSteps, which also terminates it.
	 */
	protected RsaTransactionImpl rsaTransactionImpl;
	protected List analyzers;
	/**
	 * Futures awaited by awaitAnalyerExecution.
	 */
	protected List executingTaskList = new ArrayList(4);

	/**
	 * Shared fact tree read by policy decisions and filled by inspectors, the binding check,
	 * putFact and incrementIntegerFact; expire logs it.
	 */
	protected Fact sessionFact; // for session related facts
	protected AcspMetaDataList acspList;

	protected int mockChallengeFailures = 0; // number of times challenges have
												// failed

	protected List<String> innerEvents;
	protected boolean needToUpdateSession = false;

	@Override
	public String getPolicyActionOutcome() {
		return policyActionOutcome;
	}

	@Override
	public void setPolicyActionOutcome(String policyActionOutcome) {
		this.policyActionOutcome = policyActionOutcome;
	}

	@Override
	public List<SessionValue> getOpenSessionsForUser() {
		return openSessionsForUser;
	}

	@Override
	public void setOpenSessionsForUser(List<SessionValue> openSessionsForUser) {
		this.openSessionsForUser = openSessionsForUser;
	}

	private RequestRef<?> requestRef;
	private boolean assumeGuilty;
	private int maxSessionTimeOut;
	private List<SessionValue> openSessionsForUser;

	/**
	 * With a user id, loads open sessions for that id from the Session DAO, passing the current
	 * time; the id must parse as an Integer. Without one, the list holds only this session's own
	 * stored row, or is empty if none is stored.
	 */
	@Override
	public void initOpenSession(String userId)  {

		SessionDAO sessionDao = (SessionDAO) DAOFactory.getDAO("Session");
		if (Utils.isNotNull(userId)) {
			setOpenSessionsForUser(sessionDao
					.getOpenSessionByUserAndExpirationBgEq(Integer.valueOf(userId), DateTimeUtils.getCurrentTimeAsGMT()));
		} else {
			List<SessionValue> openSessionsForMockUser = new ArrayList<SessionValue>();
			SessionValue currentSessionValue = sessionDao.getbySession(ID);
			if (currentSessionValue != null) {
				if(logger.isDebugEnabled()){
					logger.debug("No session found for user");
				}
				openSessionsForMockUser.add(currentSessionValue);
			}
			setOpenSessionsForUser(openSessionsForMockUser);
		}
	}

	/**
	 * Sets an empty list, which differs from the null left when neither this method nor
	 * initOpenSession has run.
	 */
	public void setEmptyOpenSession() {

		List<SessionValue> emptyOpenSessions = new ArrayList<SessionValue>();
		setOpenSessionsForUser(emptyOpenSessions);
	}

	@Override
	public int getMaxSessionTimeOut() {
		return maxSessionTimeOut;
	}

	public void setMaxSessionTimeOut(int maxSessionTimeOut) {
		this.maxSessionTimeOut = maxSessionTimeOut;
	}

	@Override
	public boolean isAssumeGuilty() {
		return assumeGuilty;
	}

	@Override
	public void setAssumeGuilty(boolean assumeGuilty) {
		this.assumeGuilty = assumeGuilty;
	}

	/**
	 * Set by the history paths when a commit or history step fails; callers read it through
	 * isSettingErrorInHeader.
	 */
	private boolean addErrorToStatusHeader = false;
	/**
	 * Encoded list in type||seconds&& form, built by calculateAcsps and starting empty.
	 */
	private String acapsTimeOut = "";

	public String getAcapsTimeOut() {
		return acapsTimeOut;
	}

	public void setAcapsTimeOut(String acapsTimeOut) {
		this.acapsTimeOut = acapsTimeOut;
	}

	public boolean isSettingErrorInHeader() {
		return addErrorToStatusHeader;
	}

	public void addErrorToStatusHeader(boolean addErrorToStatusHeader) {
		this.addErrorToStatusHeader = addErrorToStatusHeader;
	}

	@Override
	public RequestRef<?> getRequestRef() {
		return requestRef;
	}

	@Override
	public void setRequestRef(RequestRef<?> r) {
		this.requestRef = r;
	}

	/**
	 * Summarizes the required credentials. Each one with a type contributes its session timeout
	 * for the region, the largest becomes maxSessionTimeOut, and an entry type||timeout&& is
	 * appended to acapsTimeOut after any existing content. Example: timeouts 300 and 600 give max
	 * 600 and a string of two entries. With no required list, nothing changes.
	 */
	@Override
	public void calculateAcsps() {

		int max = 0;
		int sessionTimeOut = 0;
		String regionContext = getRegionContext();
		MCFConfigService configService = (MCFConfigService) GenConfigServiceFactory
				.createSVCHandler(MCFConfigService.class);
		AcspType tempAcspType = null;
		if (requiredAcspList != null) {
			List<RequiredAcsp> requiredAcspList1 = requiredAcspList.getList();
			for (RequiredAcsp acsp : requiredAcspList1) {
				tempAcspType = acsp.getAcspType();
				if (tempAcspType == null) continue; // the policy's CREDENTIAL_MISSING marker, no credential
				sessionTimeOut = tempAcspType.getSessionTimeOut(regionContext);
				if(max < sessionTimeOut){
					max = sessionTimeOut;
				}
				acapsTimeOut = acapsTimeOut.concat(tempAcspType.getStringVal());
				acapsTimeOut = acapsTimeOut.concat("||");
				acapsTimeOut = acapsTimeOut +  sessionTimeOut;
				acapsTimeOut = acapsTimeOut.concat("&&");
			}
			maxSessionTimeOut = max;
		}
	}

	/**
	 * Concatenates org name and group name with no separator, so org O and group G give OG. It
	 * yields only the org when there is no group, and empty without an org. Requires a user.
	 */
	private String getRegionContext() {

		String regionContext = "";

		if (user.getUserKey().getOrgName() != null && Utils.isNotNull(user.getUserKey().getOrgName().toString())) {
			regionContext = user.getUserKey().getOrgName().toString();
			if (user.getGroupName() != null && Utils.isNotNull(user.getGroupName().toString()))
				regionContext = regionContext.concat(user.getGroupName().toString());
		}
		return regionContext;
	}
	
	/**
	 * Parses an encoded type||seconds&& string into expiry times: each entry's seconds are turned
	 * into milliseconds and added to createDate. Example: A||600&& with createDate 1000 maps A to
	 * 601000. Null input gives null. An entry without a seconds part fails on get(1), and a
	 * duplicate type keeps the last time.
	 */
	public static Map<String, Long> createAdditionalInfoMap(String additionalInfo, long createDate) {

		if (additionalInfo == null)
			return null;
		Map<String, Long> map = new HashMap<String, Long>();
		List<String> exps =  Arrays.asList(additionalInfo.split("\\&\\&"));
		List<String> acspsExpiration = null;
		for (String exp : exps) {
			 acspsExpiration = Arrays.asList(exp.split("\\|\\|"));
			 long date = (Long.parseLong(acspsExpiration.get(1)) * 1000) + createDate;
			 map.put(acspsExpiration.get(0), date);
		}
		return map;
	}

	/**
	 * Checks or starts the per-credential timeout record. With no record yet, it stores this
	 * credential as the only entry and sets maxSessionTimeOut to its timeout. Otherwise
	 * extractTimeOut finds the credential's seconds: no entry means PassMarkException, and a
	 * deadline of creation time plus seconds times 1000 earlier than now means TimeOutException.
	 * Example: created at 1000 with 600 seconds, the session times out after 601000.
	 */
	@Override
	public void validateSessionByAcsp(AcspType acsp) throws TimeOutException, PassMarkException {

		if (additionalInfo == null) {
			int sessionTimeOut = acsp.getSessionTimeOut(getRegionContext());
			maxSessionTimeOut = sessionTimeOut;
			additionalInfo = acsp.getStringVal().concat("||" + sessionTimeOut).concat("&&");
		} else {
			long timeExp = extractTimeOut(additionalInfo, acsp);
			if (timeExp == -1)
				throw new PassMarkException("invalid sessionId : " + getID());
			if (getCreationTime()+(timeExp * 1000) < DateTimeUtils.getCurrentTimeAsGMT().getTime())
				throw new TimeOutException("invalid sessionId : " + getID() + " For ACSP type: "
						+ acsp.getStringVal());

		}
	}
	
	/**
	 * Returns the seconds recorded for the credential's string value, or -1 when no entry matches.
	 * It also returns -1 when an entry examined up to the match does not split into an even number
	 * of parts. Example: A||600&&B||900&& with B returns 900; a malformed entry ahead of the match
	 * returns -1 before reaching it.
	 */
	public static long extractTimeOut(String additionalInfo, AcspType acsp) {

		List<String> exps = Arrays.asList(additionalInfo.split("\\&\\&"));
		List<String> acspsExpiration = null;
		for (String exp : exps) {

			acspsExpiration = Arrays.asList(exp.split("\\|\\|"));
			if (exps == null || acspsExpiration.size() % 2 != 0)
				return -1;
			if ( acspsExpiration.get(0).equals(acsp.getStringVal()))
				return Long.parseLong(acspsExpiration.get(1));
		}
		return -1;
	}

}
