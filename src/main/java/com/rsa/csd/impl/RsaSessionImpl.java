/*
 * Session object that carries one user's login state: the ACSP lists it needs and has passed, its
 * current transaction, its device and a shared session fact that inspectors fill in. init builds a
 * new session and reInit restores a stored one; both run genericInit, which fills the user and
 * device and then runs the inspectors in a fixed order. Only one transaction is held at a time,
 * and createTransaction replaces it only once it is INACTIVE. persist first commits the user,
 * device and user/device binding, then asks the session manager to save the session.
 */
package com.rsa.csd.impl;

import com.taldania.dao.api.DAOFactory;
import com.taldania.impl.DeviceFactory;
import com.taldania.impl.ErrorCode;
import com.taldania.impl.PassMarkDeviceImpl;
import com.taldania.impl.PassMarkSessionImpl;
import com.taldania.impl.PassMarkSessionMgrImpl;
import com.taldania.internalapi.PassMarkDeviceForensics;
import com.taldania.utils.AlarmLogger;
import com.taldania.utils.Utils;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkDevice;
import com.rsa.csd.api.PassMarkDeviceRequest;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkSession;
import com.rsa.csd.api.RsaException;
import com.rsa.csd.api.RsaSession;
import com.rsa.csd.api.RsaTransaction;
import com.rsa.csd.api.RsaUser;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserName;
import com.rsa.csd.api.UserType;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.dao.api.SessionDAO;
import com.rsa.csd.dao.api.value.SessionValue;
import com.rsa.csd.dao.api.value.TransactionValue;
import com.rsa.csd.dao.hibernate.BindingsHibernate;
import com.rsa.csd.dao.hibernate.DesktopsHibernate;
import com.rsa.csd.dao.hibernate.UsersHibernate;
import com.rsa.csd.dao.hibernate.domain.Bindings;
import com.rsa.csd.dao.hibernate.domain.Desktops;
import com.rsa.csd.dao.hibernate.domain.Users;
import com.rsa.csd.forensic.inspectors.impl.AcspInspector;
import com.rsa.csd.forensic.inspectors.impl.ConfigInspector;
import com.rsa.csd.forensic.inspectors.impl.DeviceInspector;
import com.rsa.csd.forensic.inspectors.impl.EfraudNetworkInspector;
import com.rsa.csd.forensic.inspectors.impl.SessionInspector;
import com.rsa.csd.forensic.inspectors.impl.UserInspector;
import com.rsa.csd.mcf.AuthenticatedAcsp;
import com.rsa.csd.mcf.AuthenticatedAcspList;
import com.rsa.csd.mcf.CollectableAcspList;
import com.rsa.csd.mcf.RequiredAcsp;
import com.rsa.csd.mcf.RequiredAcspList;
import com.rsa.csd.mcf.acsp.AcspException;
import com.rsa.csd.mcf.acsp.AcspFactList;
import com.rsa.csd.mcf.acsp.AcspType;
import com.rsa.csd.mcf.acsp.device.DeviceAcsp;
import com.rsa.csd.mcf.acsp.device.payload.DeviceRequest;
import com.rsa.csd.utils.MDCLogUtils;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;

public class RsaSessionImpl extends PassMarkSessionImpl implements RsaSession {

    public RsaSessionImpl(String id, PassMarkSessionMgrImpl sessionMgr) {
        super(id, sessionMgr);
    }

    /**
     * Unlike the other list getters, this does not update the last accessed time. The list stays
     * null until addAuthenticatedAcsp or a stored session creates it.
     */
    public AuthenticatedAcspList getAuthenticatedAcspList()
    {
        return authenticatedAcspList;
    }


    /**
     * Reading the collectable list counts as session activity, so it refreshes the last accessed
     * time.
     */
    public CollectableAcspList getCollectableAcspList()
    {
        updateLastAccessedTime();
        return collectableAcspList;
    }


    /**
     * A null or empty list is ignored: the current list is kept and the access time is left alone.
     * Any Throwable is logged and swallowed, so callers never see a failure here.
     */
    public void setRequiredAcspList(RequiredAcspList requiredAcspList) {
        try
        {
            if (requiredAcspList == null || requiredAcspList.isEmpty()) return;
            updateLastAccessedTime();
            this.requiredAcspList = requiredAcspList;
        }
        catch (Throwable e)
        {
            logger.error("Failed to set requiredAcspList: " + e, e);
        }
    }

    /**
     * Creates the list on first use. Failures are logged rather than thrown, and the access time
     * is not updated.
     */
    public void addRequiredAcsp(RequiredAcsp requiredAcsp)
    {
        try
        {
            if (requiredAcspList == null)
            {
                requiredAcspList = new RequiredAcspList();
            }
            requiredAcspList.add(requiredAcsp);

        }
        catch (Throwable e)
        {
            logger.error("Failed to add to requiredAcspList: " + e, e);
        }
    }

    /**
     * Does nothing when no required list exists yet.
     */
    public void removeRequiredAcsp(AcspType acspType) throws AcspException {
        if(requiredAcspList != null){
            requiredAcspList.remove(acspType);
        }

    }

    public void removeAllRequiredAcsps() {
        if(requiredAcspList != null){
            requiredAcspList.removeAll();
        }

    }

    /**
     * Creates the list on first use; exceptions from add reach the caller.
     */
    public void addAuthenticatedAcsp(AuthenticatedAcsp authenticatedAcsp) throws AcspException {
        if(authenticatedAcspList == null){
            authenticatedAcspList = new AuthenticatedAcspList();
        }
        authenticatedAcspList.add(authenticatedAcsp);
    }

    /**
     * Unlike removeRequiredAcsp, a missing list is an error here, not a no-op.
     */
    public void removeAuthenticatedAcsp(AuthenticatedAcsp authenticatedAcsp) throws AcspException {
        if(authenticatedAcspList != null){
            authenticatedAcspList.remove(authenticatedAcsp);
        } else throw new AcspException("Cannot remove AuthenticatedAcsp from null list.");
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    public boolean isTemporary() {
        return this.temporary;
    }

    public boolean isNewSession() {
        return newSession;
    }

    public void setNewSession(boolean newSession) {
        this.newSession = newSession;
    }

    public RequiredAcspList getRequiredAcspList() {
        updateLastAccessedTime();
        return requiredAcspList;
    }

    /**
     * Restores a session from its stored value. Group and locale are null, and userTypeInit may be
     * null because the stored-value path falls back to PERSISTENT.
     */
    public void reInit(UserKey userKeyInit, DeviceRequest deviceDataPayloadInit, SessionDAO.FullSessionValue fullSessionValue, UserType userTypeInit) throws RsaException {
        genericInit(userKeyInit, deviceDataPayloadInit, userTypeInit, null, null, fullSessionValue, true);
    }

    /**
     * Starts a fresh session with no stored value. RsaException from genericInit is rethrown
     * wrapped in PassMarkException, so callers of this API see only PassMarkException.
     */
    public void init(UserKey userKeyInit, DeviceRequest deviceDataPayloadInit, UserType userTypeInit, GroupName groupNameInit, Locale localeInit) throws PassMarkException {
        try {
            genericInit(userKeyInit, deviceDataPayloadInit, userTypeInit, groupNameInit, localeInit, null, false);
        } catch (RsaException e) {
            throw new PassMarkException(e);
        }

    }

    /**
     * The first call wins: once a payload is set, later calls log a warning and keep the first
     * one. The first payload must be non-null, because its IP address is read straight away.
     */
    public final void setDeviceRequestPayload(DeviceRequest deviceDataPayload) {
        updateLastAccessedTime();
        if (this.deviceDataPayload != null) {
            logger.warn("Redundant call to PassMarksession.setDeviceRequest");
            return;
        }
        this.deviceDataPayload = deviceDataPayload;
        this.ipAddress = deviceDataPayload.getIpAddress();
    }

    public void setRsaUser(RsaUser rsaUser)
    {
        // The argument must be an RsaUserImpl, or the cast throws ClassCastException.
        this.user = (RsaUserImpl )rsaUser;
    }

    public RsaUser getRsaUser()
    {
        return this.user;
    }

    /**
     * Runs at most once per session because of the populated flag. It builds a new RsaUserImpl
     * tied to this session's ID with ACSP setup turned off, and sets the flag only after the user
     * populates without error.
     */
    private void populate(UserType userType, GroupName groupName, Locale locale) throws Exception {
        if (populated) return;
        boolean initializeAcsps = false;

        user = new RsaUserImpl(userKey, userType, ID, groupName, locale);
        user.populate(initializeAcsps, deviceDataPayload, newSession);
        if (logger.isDebugEnabled()) {
            logger.debug("Successfuly populated the session: " + ID + " for user: " + userKey);
        }
        populated = true;
    }

    /**
     * Merges the given ACSP facts into the shared session fact. A new inspector is made on each
     * call.
     */
    public void setAcspFacts(AcspFactList acspFactList) {
        AcspInspector acspInsp = new AcspInspector();
        Fact sessFact = sessionFact;
        acspInsp.inspect(sessFact, acspFactList);
    }

    public Fact getSessionFact() {
        return sessionFact;
    }

    /**
     * Allows one live transaction per session. If the current one is not INACTIVE, it logs an
     * error and returns null instead of throwing. An inactive one is terminated and the session is
     * persisted, with no override and no commit, before the new transaction replaces it. Any
     * exception is wrapped in RsaException.
     */
    public RsaTransaction createTransaction() throws RsaException {
        try {
            if (rsaTransactionImpl != null) {
                if (!rsaTransactionImpl.getTransactionStatus().equals(TransactionStatus.INACTIVE)) {
                    logger.error("An active transaction already exists in the system.");
                    return null;
                } else {
                    logger.debug("A transaction already exists but it's inactive, replacing it ...");
                    rsaTransactionImpl.terminate();
                    boolean overRidePersistenceFlag = false;
                    boolean doCommit = false;
                    this.persist(overRidePersistenceFlag, doCommit);
                }
            }
            rsaTransactionImpl = new RsaTransactionImpl(this);
            rsaTransactionImpl.extendDeathTime(true);
        } catch (Exception e) {
            throw new RsaException(e);
        }
        return rsaTransactionImpl;
    }

    /* (non-Javadoc)
     * @see com.taldania.impl.PassMarkSessionImpl#getCurrentTransaction()
     */
    public RsaTransaction getCurrentTransaction() {
        if (rsaTransactionImpl == null) return null;
        rsaTransactionImpl.setTransactionStatus(TransactionStatus.ACTIVE);
        return rsaTransactionImpl;
    }

    /**
     * Only rebuilds from the stored value when no transaction is in memory; otherwise trxVal is
     * ignored.
     */
    public void reCreateTransactionByValue(TransactionValue trxVal) throws RsaException {
        if (rsaTransactionImpl != null) return;
        rsaTransactionImpl = new RsaTransactionImpl(trxVal, this);
    }

    /**
     * Only the session's single current transaction can match. A null id, no transaction or a
     * different id all give null. Unlike getCurrentTransaction, this does not change the status.
     */
    public RsaTransaction getTransactionById(String transactionId) {
        if (Utils.isNull(transactionId)) {
            logger.error("passed transactionId is null.");
            return null;
        }
        if (rsaTransactionImpl == null) {
            logger.warn("No transaction has been created yet.");
            return null;
        }
        String currentTransactionId = rsaTransactionImpl.getId();

        if (Utils.isNotNull(currentTransactionId) && currentTransactionId.equals(transactionId)) {
            return rsaTransactionImpl;
        } else {
            logger.warn("Invalid transaction id supplied: " + transactionId);
            return null;
        }
    }

    public void commitCurrentTransaction() {
        if (rsaTransactionImpl != null) {
            rsaTransactionImpl.commit();
        } else {
            logger.warn("no transaction is available.");
        }
    }

    /**
     * Works in two separate phases with different triggers. The commit phase runs when doCommit is
     * set, when persistence is enabled, or when on-demand persistence is on and the session is not
     * temporary. The save phase uses overRidePersistenceFlag in place of doCommit, and otherwise
     * still saves if needToUpdateSession is set. Example: doCommit true, both persistence settings
     * off and needToUpdateSession false commits the user and device but does not save the session,
     * and OK is returned.
     */
    public ErrorCode persist(boolean overRidePersistenceFlag, boolean doCommit, String clientIP, String additionalData) throws PassMarkException {
        ErrorCode retunCode = ErrorCode.OK;
        if (doCommit || sessionMgr.isSessionPersistenceEnabled() || ((sessionMgr.isSessionPersistenceOnDemandEnabled()) && (!temporary))) {
            logger.debug("persisting session " + ID);
            if (user != null) user.commit();
            // The device is committed only when a device request is also present.
            if ((device != null) && (getDeviceRequest() != null)) {
                ((PassMarkDeviceImpl) device).setDeviceCommit(true);
                device.commit();
                try {
                    // The binding's lastUsed is refreshed only when the device already has
                    // bindings and the user has a UID. The UID must parse as an Integer and the
                    // device ID as a decimal BigInteger; a parse failure is rethrown as
                    // PassMarkException.
                    if (device.getBindingCount() > 0 && Utils.isNotNull(user.getUID())) {
                        // Update lastUsed on the existing user/device binding
                        BindingsHibernate bindingDao = (BindingsHibernate) DAOFactory.getDAO("Bindings");
                        UsersHibernate userDao = (UsersHibernate) DAOFactory.getDAO("Users");
                        DesktopsHibernate deviceDao = (DesktopsHibernate) DAOFactory.getDAO("Desktops");

                        Users usr = (Users) userDao.get(Integer.valueOf(user.getUID()));
                        Desktops desktop = (Desktops) deviceDao.get(new BigInteger(device.getDeviceID()));
                        Bindings binding = (Bindings) bindingDao.get(new Bindings.PK(usr, desktop));
                        // If the user/device pair has no binding row, nothing is saved.
                        if (binding != null) {
                            Date now = new Date();
                            binding.setLastUsed(now);
                            bindingDao.save(binding);
                        }

                    }
                } catch (Exception e) {
                    throw new PassMarkException(e);
                }
            }
        }
        try {
            if (overRidePersistenceFlag || sessionMgr.isSessionPersistenceEnabled() || ((sessionMgr.isSessionPersistenceOnDemandEnabled()) && (!temporary))) {
                boolean inUse = false;
                retunCode = sessionMgr.persistSession(this, newSession, inUse, overRidePersistenceFlag);
            } else {
                if (needToUpdateSession) {
                    retunCode = sessionMgr.persistSession(this, newSession, false, overRidePersistenceFlag);
                }
            }
        } catch (Throwable e) {
            logger.error("Failed to persist session " + ID + " because: " + e, e);
            AlarmLogger.alarmEvent(AlarmLogger.DATASTORE, "Failed to persist session " + ID + " because: " + e);
        }

        return retunCode;
    }

    /**
     * Same as the four-argument persist with clientIP and additionalData set to null.
     */
    public ErrorCode persist(boolean overRidePersistenceFlag, boolean doCommit) throws PassMarkException {
        return persist(overRidePersistenceFlag, doCommit, null, null);
    }

    /**
     * Clears the logging context tags that genericInit set.
     */
    public void releaseResources() {
        MDCLogUtils.clearLogContext();
    }

    /**
     * Shared by init and reInit. The order matters: restore the stored ID and creation time, check
     * the arguments, set the device payload and request, store the userKey, tag the log context,
     * fill the user, link it to the device, then run the inspectors into sessionFact. Every
     * Throwable, including the PassMarkExceptions for null arguments, leaves as RsaException.
     */
    private void genericInit(UserKey userKeyInit, DeviceRequest deviceDataPayloadInit, UserType userTypeInit, GroupName groupNameInit, Locale localeInit, SessionDAO.FullSessionValue fullSessionValue, boolean reInit) throws RsaException {
        updateLastAccessedTime();
        try {
            if (fullSessionValue != null) {
                setInternalID(fullSessionValue.sessionValue.getInternalID());
                creationTime = fullSessionValue.sessionValue.getCreateDate().getTime();
            }
            if (userKeyInit == null) {
                throw new PassMarkException("pmSession.init cannot be called with a null userKey.");
            }
            // Only a fresh init needs a user type; the stored-value path supplies PERSISTENT when
            // it is missing.
            if (!reInit) {
                if (userTypeInit == null)
                    throw new PassMarkException("pmSession.init cannot be called with a null userTypeInit.");
            }
            // setDeviceRequestPayload keeps any payload set earlier. The device request is
            // therefore derived from the field, which may hold an earlier payload rather than
            // deviceDataPayloadInit.
            if (deviceDataPayloadInit != null) {
                setDeviceRequestPayload(deviceDataPayloadInit);
                PassMarkDeviceRequest pmDeviceRequest = DeviceAcsp.getDeviceRequestFromPayload(deviceDataPayload);
                setDeviceRequest(pmDeviceRequest);
            }

            userKey = userKeyInit;
            // Tags later log lines with the session, user and org, where each one is known;
            // releaseResources clears these tags.
            if (ID != null) {
                MDCLogUtils.setLogContext("sesstag", ID);
            }
            UserName userName = userKey.getUserName();
            if (userName != null) {
                MDCLogUtils.setLogContext("usertag", userName.toString());
            }
            OrgName orgName = userKey.getOrgName();
            if (orgName != null) {
                MDCLogUtils.setLogContext("orgtag", orgName.toString());
            }
            // A reInit with a stored value rebuilds from that value, and a fresh init populates
            // from scratch. A session that is already populated skips both.
            if (!populated && reInit && fullSessionValue != null) populateFromSessionValue(fullSessionValue, userTypeInit);
            else if (!populated && !reInit)
            populate(userTypeInit, groupNameInit, localeInit);
            user.associateWithDevice(device);
            UserInspector userInspector = new UserInspector();
            if (this.getDevice() != null) {
               userInspector.setDeviceId(this.getDevice().getDeviceID());    
            }
            // Inspectors all write into the same session fact, in this order: user, config, device
            // request, device, eFraud network, session.
            userInspector.inspect(sessionFact, user);

            ConfigInspector configInspector = new ConfigInspector();
            configInspector.inspect(sessionFact, null);
 
            DeviceInspector deviceInspector = new DeviceInspector();
            // The device inspector is scoped to the user's org, so the user key must have an org
            // name here.
            deviceInspector.setOrg(this.getUser().getUserKey().getOrgName().toString());

            deviceInspector.inspect(sessionFact, getDeviceRequest());
            deviceInspector.inspect(sessionFact, device);

            EfraudNetworkInspector efraudNetworkInspector = new EfraudNetworkInspector();
            efraudNetworkInspector.inspect(sessionFact, deviceRequest);

            SessionInspector sessionInspector = new SessionInspector();
            sessionInspector.inspect(sessionFact, this);
            
            // After a successful init the session is no longer temporary, so on-demand persistence
            // will include it. A restored session is also marked as not new.
            populated = true;
            temporary = false;
            if(reInit) newSession = false;
        } catch (Throwable e) {
            logger.error("pmSession.genericInit failed: " + e, e);
            throw new RsaException("pmSession.genericInit failed: " + e, e);
        }
    }



    /**
     * Rebuilds the user and session state from a stored row. It fails if the row is missing or
     * already expired, then restores the ACSP lists, client data and device.
     */
    private void populateFromSessionValue(SessionDAO.FullSessionValue fullSessionValue, UserType userType) throws Exception {
        SessionValue sessionValue = fullSessionValue.sessionValue;
        if (sessionValue == null) {
            throw new RsaException("session value from db is null.");
        }
        if (userType == null) {
            userType = UserType.PERSISTENT;
        }
        user = new RsaUserImpl(userKey, userType, ID, null, null);
        user.setUid(sessionValue.getUserId());
        user.setPersistentUserValue(fullSessionValue.userValue);

        // Expiration is set before lastAccessedTime so that isValid checks the restored values. A
        // row without a last-modified date skips the expiry check.
        this.setSessionExpiration(sessionValue.getExpiration().getTime());
        Timestamp lastModifiedInTimestamp = sessionValue.getLastModifiedDate();
        if (lastModifiedInTimestamp != null) {
            lastAccessedTime = lastModifiedInTimestamp.getTime();
            if (!this.isValid()) {
                // Expired session
                throw new RsaException("Session from DB is already expired.");
            }
        }

        // Each list is unmarshaled only when its stored string is present; otherwise the list
        // keeps its current value.
        String requiredCredentialListMarshaled = sessionValue.getRequiredCredentials();
        if (Utils.isNotNull(requiredCredentialListMarshaled)) {
            requiredAcspList = new RequiredAcspList(requiredCredentialListMarshaled);
        }
        String authenticatedCredentialListMarshaled = sessionValue.getAuthenticationCredentials();
        if (Utils.isNotNull(authenticatedCredentialListMarshaled)) {
            authenticatedAcspList = new AuthenticatedAcspList(authenticatedCredentialListMarshaled);
        }
        this.clientSessionID = sessionValue.getClientSessionId();
        this.additionalInfo = sessionValue.getAdditionalInfo();

        boolean initializeAcsps = false;
        user.rePopulate(initializeAcsps, deviceDataPayload, fullSessionValue);
        mockChallengeFailures = fullSessionValue.sessionValue.getMockChallengeFailures();
        
        if (logger.isDebugEnabled()) {
            logger.debug("Successfuly populated the session: " + ID + " for user: " + userKey);
        }

        // The device is taken first from the cached session with the same stored session ID. It is
        // built from the stored device value only when that cached device is null.
        PassMarkSession cachedSession = pmSystem.getCachedSessionById(sessionValue.getSessionID());
        PassMarkDevice cachedDevice = cachedSession.getDevice();
        device = (PassMarkDeviceForensics) cachedDevice;
        if (cachedDevice == null && fullSessionValue.deviceValue != null) {
            device = DeviceFactory.create(fullSessionValue.deviceValue);
        }

        // A device ID that differs between the stored value and the resolved device is only logged
        // and raised as an alarm. The session carries on with the resolved device.
        if (fullSessionValue.deviceValue != null && device != null) {
            String fsvId = fullSessionValue.deviceValue.getDeviceID();
            String devId = device.getDeviceID();
            if (!fsvId.equals(devId)) {
                logger.warn("The device from the deviceRequest is different from the device that is derived from the session ");
                AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, "The device from the deviceRequest is different from the device that is derived from the session ");
            }
        }
    }

    public int getMockChallengeFailures() {
		return mockChallengeFailures;
	}

	private static final Logger logger = Logger.getLogger(RsaSessionImpl.class);

	public void setMockChallengeFailures(int mockChallengeFailures) {
		this.mockChallengeFailures = mockChallengeFailures;
	}
	
	public void setReaperStringForOpenCase(String reaperString){
		reaperStringForOpenCase = reaperString;
	}
	
	public String getReaperStringForOpenCase(){
		return reaperStringForOpenCase;
	}
	
	/**
	 * Nothing in this class reads it except its getter; it is set only through its setter.
	 */
	private String reaperStringForOpenCase;
}
