/*
 * Represents a user tied to a risk-assessment session. It adds session, device-check and
 * challenge-question state to its parent user type. Constructors either load the user from a
 * stored value, copy another user into a session, or only record key, type and session. In every
 * constructor that takes a user type, the persistent flag is derived from it. populate (or
 * rePopulate, given a saved full session value) does the loading. It fetches the stored record and
 * device bindings, then either fills the user or creates a new one, and builds the local challenge
 * questions. It then initializes the credential manager and, when device checking is enabled,
 * authenticates the device payload into deviceResult. populate finishes at most once per instance,
 * guarded by the populated flag.
 */
package com.rsa.csd.impl;

import com.taldania.api.UserStatus;
import com.taldania.dao.api.DAOFactory;
import com.taldania.dao.api.UserDAO;
import com.taldania.dao.api.UserValue;
import com.taldania.impl.PassMarkSystemImpl;
import com.taldania.impl.PassMarkUserImpl;
import com.taldania.utils.AlarmLogger;
import com.taldania.utils.AuditLogger;
import com.taldania.utils.Stopwatch;
import com.taldania.utils.Utils;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.HistoryFactory;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.RsaBinding;
import com.rsa.csd.api.RsaException;
import com.rsa.csd.api.RsaSession;
import com.rsa.csd.api.RsaSystem;
import com.rsa.csd.api.RsaUser;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserType;
import com.rsa.csd.api.forensic.ForensicFactSet;
import com.rsa.csd.api.forensic.facts.HistoryFact;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.DeviceConfigService;
import com.rsa.csd.dao.api.SessionDAO;
import com.rsa.csd.forensic.inspectors.impl.UserInspector;
import com.rsa.csd.mcf.UserCredentialManager;
import com.rsa.csd.mcf.acsp.AcspType;
import com.rsa.csd.mcf.acsp.challengequestion.api.UserChallengeQuestionManager;
import com.rsa.csd.mcf.acsp.challengequestion.impl.UserChallengeQuestionManagerImpl;
import com.rsa.csd.mcf.acsp.device.DeviceAcsp;
import com.rsa.csd.mcf.acsp.device.payload.BindingType;
import com.rsa.csd.mcf.acsp.device.payload.DeviceData;
import com.rsa.csd.mcf.acsp.device.payload.DeviceRequest;
import com.rsa.csd.mcf.acsp.device.payload.DeviceResult;
import com.rsa.csd.wrapper.UserValueWrapper;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.security.core.token.Sha512DigestUtils;

public class RsaUserImpl extends PassMarkUserImpl implements RsaUser {

   
    private final Logger logger = Logger.getLogger(RsaUserImpl.class);
    /**
     * Session this user belongs to; populate and rePopulate refuse to run while it is null or
     * empty, and setUserLoginName skips inspection without it.
     */
    private String sessionId;
    /**
     * Filled only when handlePopulation authenticates a device payload; stays null when no payload
     * is given or the DEVICE acsp is disabled, which is why updateTemporaryBindingInDeviceResult
     * checks it.
     */
    private DeviceResult deviceResult;
      
    /**
     * Rebuilt on every call to initilaizeLocalQuestions; if that construction throws, the previous
     * manager (or null) is kept.
     */
    private UserChallengeQuestionManager userChallengeQuestionManager;
    
    /**
     * Set true only at the end of a successful populate; rePopulate checks it but never sets it.
     */
    private boolean populated;
    
    private String userLoginName;
    
    /**
     * Passed as is to each new UserChallengeQuestionManagerImpl, so it must be set before populate
     * or rePopulate to take effect.
     */
    private String mockRotateIdentication;
    
    public RsaUserImpl(PassMarkSystemImpl sys, UserKey userKey, Locale locale) throws PassMarkException {
    	super(sys, userKey, locale);
    }

    public RsaUserImpl(PassMarkSystemImpl sys, UserKey userKey) throws PassMarkException {
    	super(sys, userKey);
	}
    
    public RsaUserImpl(PassMarkSystemImpl sys, UserValue userValue) throws PassMarkException {
        super(sys, userValue);
        // A user loaded outside a session keeps its credential manager uninitialized: the manager
        // finds its user through the session, and PassMarkSessionImpl.setUser populates it when
        // the user joins one.
        if (sessionId != null) try {
        	// populate user credential manager
        	boolean initializeAcsps = true;
            // true asks the credential manager to also set up its per-type acsps, not just bind to
            // the user and session.
            userCredentialManager.initialize(userKey, groupName, locale, sessionId, initializeAcsps);
            if (logger.isDebugEnabled()) {
            	logger.debug("UserCredentialManager for user: " + userKey + " in session: " + sessionId + " initialized.");
            }
        }
        catch (Throwable t) {
            // Any failure, checked or not, is rethrown as a PassMarkException carrying the
            // original as its cause.
            throw new PassMarkException(t);
        }
    }

    public RsaUserImpl(PassMarkSystemImpl sys, UserDAO.UserAndBinding userAndBinding) throws PassMarkException {
        super(sys, userAndBinding);
    }

    public RsaUserImpl(PassMarkUserImpl pmUser, String sessionId) throws RsaException, PassMarkException {
        // The system comes from the factory rather than from the copied user; the type is
        // PERSISTENT or NONPERSISTENT depending only on whether the source user was persistent.
        this((PassMarkSystemImpl)PassMarkSystemFactory.getInstance(), pmUser.getPersistentUserValue(), sessionId, 
        		pmUser.isPersistent() ? UserType.PERSISTENT : UserType.NONPERSISTENT );
    }

    public RsaUserImpl(PassMarkSystemImpl sys, UserValue userValue, String sessionId, UserType userType) throws RsaException, PassMarkException {
        // The parent constructor runs before the argument checks, so the stored value is applied
        // even when a null sessionId or userType then makes this constructor throw.
        super(sys, userValue);
        if (Utils.isNull(sessionId)) {
            throw new RsaException("Failed to instantiate RsaUserImpl because passed sessionId is null.");
        } 
        if ( userType == null ) {
            throw new RsaException("Failed to instantiate RsaUserImpl because passed userType is null.");
        }

        this.sessionId = sessionId;
        this.userType = userType;
        // Every type other than NONPERSISTENT and BAIT counts as persistent; for example BAIT
        // gives persistent = false, PERSISTENT gives true.
        if (!this.userType.equals(UserType.NONPERSISTENT) && !UserType.BAIT.equals(this.userType)) {
            persistent = true;
        } else {
            persistent = false;
        }
        
        // NOT setting anything more.
        
    }
    
    /**
     * Used when a user is restored into an existing session; fullSessionValue is only null-checked
     * here, and its contents are read later by rePopulate.
     */
    public RsaUserImpl(UserKey userKey, UserType userType, SessionDAO.FullSessionValue fullSessionValue, String sessionId, GroupName groupName, Locale locale) throws RsaException {
        if ( userKey == null) {
            throw new RsaException("Failed to instantiate RsaUserImpl because passed userKey is null.");
        }
        if ( fullSessionValue == null) {
            throw new RsaException("Failed to instantiate RsaUserImpl because passed fullSessionValue is null.");
        }
        if (Utils.isNull(sessionId)) {
            throw new RsaException("Failed to instantiate RsaUserImpl because passed sessionId is null.");
        } 
        if ( userType == null ) {
            throw new RsaException("Failed to instantiate RsaUserImpl because passed userType is null.");
        }
        // No system is passed in, so the shared instance from the factory is taken and cast to the
        // implementation type.
        sys = (PassMarkSystemImpl)PassMarkSystemFactory.getInstance();
        this.sessionId = sessionId;
        this.groupName = groupName;
        this.locale = locale;
        this.userType = userType;
        if (!this.userType.equals(UserType.NONPERSISTENT) && !UserType.BAIT.equals(this.userType)) {
            persistent = true;
        } else {
            persistent = false;
        }
    }
    
    
    /**
     * Builds a bare user with newUser set; nothing is loaded until populate is called.
     */
    public RsaUserImpl(UserKey userKey, UserType userType, String sessionId, GroupName groupName, Locale locale) throws RsaException {
        try {
            
            if ( userKey == null) {
                throw new RsaException("Failed to instantiate RsaUserImpl because passed userKey is null.");
            }
            if (Utils.isNull(sessionId)) {
                throw new RsaException("Failed to instantiate RsaUserImpl because passed sessionId is null.");
            } 
            if ( userType == null ) {
                throw new RsaException("Failed to instantiate RsaUserImpl because passed userType is null.");
            }
            sys = (PassMarkSystemImpl)PassMarkSystemFactory.getInstance();
            this.sessionId = sessionId;
            this.userKey = userKey;
            this.groupName = groupName;
            this.userType = userType;
            this.locale = locale;
            if (!this.userType.equals(UserType.NONPERSISTENT) && !UserType.BAIT.equals(this.userType)) {
                persistent = true;
            } else {
                persistent = false;
            }
            newUser = true;
            // NOT setting anything more.
            if (logger.isDebugEnabled()) {
                logger.debug("Instantiated a user instance for user: " + this.userKey + " in session: " + this.sessionId);
            }
        }
        catch (Throwable t) {
            // Every failure, including the RsaExceptions thrown above for bad arguments, is
            // wrapped again so callers see one exception type.
            throw new RsaException(t);
        }  
    }
    
    public void populate(boolean initializeAcsps, DeviceRequest deviceDataPayload) throws Exception {
        // Equivalent to populate with newSession = false.
        populate(initializeAcsps, deviceDataPayload, false);
    }
    
    /**
     * Steps run in order: check the state, read the device id from the payload, query user and
     * bindings, wrap them for the device acsp, then populate. If any step throws, populated stays
     * false and a later call starts again from the beginning.
     */
    public void populate(boolean initializeAcsps, DeviceRequest deviceDataPayload, boolean newSession) throws Exception {
        if(populated){
            return;
        }
        if (Utils.isNull(sessionId)) {
            throw new RsaException("populate called out of sequence: session id is not set.");
        } 
        if ( userKey == null) {
            throw new RsaException("populate called out of sequence: userKey is null.");
        }
        if ( userType == null ) {
            throw new RsaException("populate called out of sequence: userType is null.");
        }
        
        // need to query device bindings here 
        String deviceId = DeviceAcsp.getDeviceIdFromRequest(deviceDataPayload);
        // May return null, or a result with no user; both leave userValue null, so
        // handlePopulation treats the user as new.
        UserDAO.UserAndDeviceBindings userAndDeviceBindings = queryUserAndDevices(deviceId);
        
        UserValue userValue = null;
        if (userAndDeviceBindings != null && userAndDeviceBindings.user != null) {
            userValue = (UserValue)userAndDeviceBindings.user.getValue();
        }
        
        // Carries the bindings found for this device together with the session and device id, for
        // the DEVICE acsp to use when it is initialized.
        DeviceAcsp.DeviceAcspValue deviceAcspValue = new DeviceAcsp.DeviceAcspValue(userAndDeviceBindings, sessionId, deviceId);
        handlePopulation(initializeAcsps, userValue, deviceAcspValue, deviceDataPayload, newSession);
        
        populated = true;
    }

    @Override
    protected void updateTemporaryBindingInDeviceResult(RsaBinding binding) {
        // A binding made during the request is stored on the current device result as a hard
        // binding; with no device result nothing is changed.
        if (deviceResult != null) {
            DeviceData deviceData = deviceResult.getDeviceData();
            deviceData.setBindingType(BindingType.HARD_BIND);
            deviceData.assignBinding(binding);
        }
    }    
    
    /**
     * Same checks as populate plus a required full session value, but the user and device data
     * come from that saved session instead of a database query.
     */
    public void rePopulate(boolean initializeAcsps, DeviceRequest deviceDataPayload, SessionDAO.FullSessionValue fullSessionValue ) throws Exception {
        if(populated){
            return;
        }
        if (Utils.isNull(sessionId)) {
            throw new RsaException("populate called out of sequence: session id is not set.");
        } 
        if ( userKey == null) {
            throw new RsaException("populate called out of sequence: userKey is null.");
        }
        if ( userType == null ) {
            throw new RsaException("populate called out of sequence: userType is null.");
        }
        if ( fullSessionValue == null) {
            throw new RsaException("repopulate requires a full session value.");
        }
        UserValue userValue = fullSessionValue.userValue;
        DeviceAcsp.DeviceAcspValue deviceAcspValue = new DeviceAcsp.DeviceAcspValue(fullSessionValue, sessionId);
        handlePopulation(initializeAcsps, userValue, deviceAcspValue, deviceDataPayload);
        // handlePopulation has already built the local questions, so this rebuilds the question
        // manager a second time, after the credential manager and device steps.
        initilaizeLocalQuestions();
        
    }
    
    @Override
    public UserCredentialManager getUserCredentialManager() {
        return userCredentialManager;
    }

    @Override
    public void setUserCredentialManager(UserCredentialManager userCredentialManager) {
        this.userCredentialManager = userCredentialManager;
    }

    @Override
    public DeviceResult getDeviceResult() {
        return deviceResult;
    }

    public void setDeviceResult(DeviceResult deviceResult) {
        this.deviceResult = deviceResult;
    }

    public UserChallengeQuestionManager getUserChallengeQuestionManager() {
        return userChallengeQuestionManager;
    }

    public boolean isDoCommit() {
        return doCommit;
    }

    public void setDoCommit(boolean doCommit) {
        // The status promotion below runs for either value of doCommit: any NOTENROLLED user
        // becomes UNVERIFIED as soon as this setter is called.
        this.doCommit = doCommit;
        if (UserStatus.NOTENROLLED.equals(status)) {
            status = UserStatus.UNVERIFIED;
        }
    }
    
    /**
     * Reads the per-region device recovery bindings limit, resolves the user's UID if needed, and
     * fetches the user together with bindings for this device, all timed by one stopwatch.
     */
    private UserDAO.UserAndDeviceBindings queryUserAndDevices(String deviceId) throws Exception {
        DeviceConfigService configService =(DeviceConfigService)GenConfigServiceFactory.createSVCHandler(DeviceConfigService.class);
        // The region context must be set from the user's organization before the limit is read, so
        // the limit belongs to that organization.
        configService.setRegionContext(userKey.getOrgName().toString());
        int deviceRecoveryBindingsLimit = configService.getDeviceRecoveryBindingsLimit();
        UserDAO userDao = (UserDAO) DAOFactory.getDAO("Users");
        Stopwatch stopwatch = new Stopwatch("DAO call for users.getUserAndDeviceBindings Execution");
        stopwatch.start();
        
        // With no UID yet, the user is first loaded by key; if no record exists, the UID stays
        // unset and the bindings query runs with it as is.
        if (Utils.isNull(getUID())) {
            UserValueWrapper currUser = userDao.get(userKey);
            if (currUser != null) {
                uid = ((UserValue)currUser.getValue()).getUID();
                setPersistentUserValue((UserValue)currUser.getValue());
            }
        }
        UserDAO.UserAndDeviceBindings userAndDeviceBindings = userDao.getUserAndDeviceBindings(getUID(), deviceId, deviceRecoveryBindingsLimit);
        
        // A stored record flagged for migration in either direction is written back at once, so
        // later reads find it in the current form.
        if (userAndDeviceBindings != null && userAndDeviceBindings.user != null &&  (userAndDeviceBindings.user.requiresMigrationWithEncryption()
                || userAndDeviceBindings.user.requiresMigrationWithDecryption())) {
            userDao.updateUser((UserValue)userAndDeviceBindings.user.getValue());

        }
        stopwatch.stop();
        if (logger.isDebugEnabled()) {
            logger.debug(stopwatch.toString());
        }
        // A null result is only logged; the caller handles it as a missing user.
        if (userAndDeviceBindings == null) {
            logger.debug("DAO returned null userAndDeviceBindings for device id: " + deviceId + " and user: " + userKey);            
        } 
        return userAndDeviceBindings;
    }
    
    private void handlePopulation(boolean initializeAcsps, UserValue userValue, DeviceAcsp.DeviceAcspValue deviceAcspValue, DeviceRequest deviceDataPayload ) throws Exception {
        handlePopulation(initializeAcsps, userValue, deviceAcspValue, deviceDataPayload, false);
    }
    
    /**
     * A stored record is used only when it exists and this user is persistent; a record found for
     * a NONPERSISTENT or BAIT user still goes to createNewUser, for example a BAIT session on a
     * known account.
     */
    private void handlePopulation(boolean initializeAcsps, UserValue userValue, DeviceAcsp.DeviceAcspValue deviceAcspValue, DeviceRequest deviceDataPayload, boolean newSession) throws Exception {
        
        boolean foundUser = false;
        if ( userValue != null) {
            foundUser = true;
        }
        
        if (foundUser && persistent) {
            newUser = false;
            if (logger.isDebugEnabled()) {
                logger.debug("found user in db: "+ userKey+" in session: "+sessionId + " in db");
            }
            populateFromUserValue(userValue);
        }
        else {
        	logger.info("user " + userKey + " not found; setting user status to not-enrolled.");
        	// Records an audit event for every lookup that ends in creating a new user, whatever
        	// the reason.
        	AuditLogger.log("USER_ID_NOT_FOUND", null);
            createNewUser(userKey);        	
        }
        // Local questions for this user
        initilaizeLocalQuestions();
        
        // populate user credential manager
        userCredentialManager.initialize(userKey, groupName, locale, sessionId, initializeAcsps);
        if (logger.isDebugEnabled()) {
        	logger.debug("UserCredentialManager for user: " + userKey + " in session: " + sessionId + " initialized.");
        }
        // call authenticate for the device acsp.
        if (deviceDataPayload != null && userCredentialManager.isAcspEnabled(AcspType.DEVICE)) {
            // The device acsp gets the bindings wrapper before authenticate, since authenticate
            // works on the bindings loaded here.
            userCredentialManager.initializeAcsp(deviceAcspValue, AcspType.DEVICE);
            if (logger.isDebugEnabled()) {
            	logger.debug("DeviceAcsp for user: " + userKey + " in session: " + sessionId + " initialized.");
            }
            String transactionId = null;
            // No transaction id and a zero final argument are passed; newSession is passed through
            // from populate, and the result is cast to DeviceResult and kept for later device
            // steps.
            deviceResult = (DeviceResult)userCredentialManager.authenticate(deviceDataPayload, transactionId, AcspType.DEVICE, false, newSession, 0L);
            if (logger.isDebugEnabled()) {
                logger.debug("DeviceAcsp.authenticate successfuly called for user: " + userKey + " in session: " + sessionId);
            }
        }
        else if (deviceDataPayload == null && userCredentialManager.isAcspEnabled(AcspType.DEVICE)) {
            // no device payload supplied; but initialize the DeviceAcsp anyhow to pave the way for
            // possible device management request in the current request.
            userCredentialManager.initializeAcsp(sessionId, AcspType.DEVICE);
            // Without a payload the acsp is initialized from the session id only, and deviceResult
            // keeps whatever value it had.
            if (logger.isDebugEnabled()) {
                logger.debug("DeviceAcsp.authenticate was not called for user: " + userKey + " in session: " + sessionId + 
                        " because no payload was supplied; but it was initialized for possible device management request.");
            }
        }
        else {
            // Reached only when the DEVICE acsp is disabled, with or without a payload.
            if (logger.isDebugEnabled()) {
            	logger.debug("DeviceAcsp.authenticate was not called for user: " + userKey + " in session: " + sessionId + 
            			" because deviceAcsp is not enabled.");
            }
        }
    }
    
       
    @Override
	public void initilaizeLocalQuestions() {
      
    	try {
    		 // The manager depends on the current persistent flag, key, challenge, group, locale
    		 // and mock value, so those must be set before this runs; any exception is logged and
    		 // not rethrown.
    		 userChallengeQuestionManager = new UserChallengeQuestionManagerImpl(
	                    persistent, userKey, getChallenge(), groupName, locale, this.mockRotateIdentication);
    	
    	} catch(Exception e) {
    		 logger.error("Failed in initilaizeLocalQuestions for user:" + userKey + " in session: " + sessionId);
    	} 
    	
	}

    public String getUserLoginName(){
        return this.userLoginName;
    }
    
    /**
     * The name is stored before the inspection runs, so it is kept even if the inspection fails.
     * With a session id, the cached session's fact is inspected against this user, adding the
     * session's device id when one exists. A PassMarkException is logged and raised as an alarm,
     * not thrown.
     */
    public void setUserLoginName(String userLoginName){
        this.userLoginName = userLoginName;
        RsaSystem pmSystem = PassMarkSystemFactory.getInstance();
        RsaSession pmSession = null;
        try {
            if (this.sessionId != null) {
                pmSession = pmSystem.getCachedSessionById(this.sessionId);
                UserInspector userinspector = new UserInspector();
                if (pmSession.getDevice() != null){
                    userinspector.setDeviceId(pmSession.getDevice().getDeviceID());
                }
                userinspector.inspect(pmSession.getSessionFact(), this);
            }
            
        } catch (PassMarkException e) {
            String msg = "setUserLoginName encountered with exception:" + e.getMessage();
            logger.error(msg, e); 
            AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, msg);
        }
    }

    public void setSessionId(String value){
    	sessionId = value;
    }
    
    @Override
    public void addAccessHistory(ForensicFactSet facts){
    	try{
	    	if(history == null){
	    		HistoryFactory factory = (HistoryFactory)
	    				sys.getConfigLookupManager().getConfigLookup().lookupObject("historyFactory",null);
	    		if(null == factory){
	    			AlarmLogger.alarmEvent(AlarmLogger.CONFIG,"Unable to create historyFactory bean: check configurations.");
	    		} else {
	    			// Construct an empty history
	    			HistoryFact historyFacts[] = new HistoryFact[0];
	    			history = factory.newHistory(historyFacts);
	    			logger.debug("Created new user History.");
	    		}    		
	    	}
	    	history.add(facts);
	    	changedHistory = true;
    	}catch (Throwable e) {
			logger.error("Unable to addAccessHistory: "+e,e);
		}
    			
	}

	@Override
	public boolean isJustCreated() {
		return justCreated;
	}

	@Override
	public void setJustCreated(boolean justCreated) {
		this.justCreated = justCreated;
	}
	
	/**
	 * The userId argument is not used; favorites is always replaced with a new empty set.
	 */
	public void populateUserFavoritesFromDB(String userId) throws Exception{
        Set<String> favSet = new HashSet<String>(0);
        favorites = favSet;
	}

	public String getMockRotateIdentication() {
        return mockRotateIdentication;
    }

    public void setMockRotateIdentication(String mockRotateIdentication) {
        this.mockRotateIdentication = mockRotateIdentication;
    }

    /**
     * Places the user in a bucket from 1 to 100 that depends only on the trimmed user name, so the
     * same name always lands in the same bucket; with no user name the bucket is 1.
     */
    public int getSampleSize() {
        if (getUserName() == null) {
            return 1;
        }
        byte[] sha = Sha512DigestUtils.sha(getUserName().trim());
        ByteBuffer buffer = ByteBuffer.wrap(sha);
        // The first four bytes of the SHA-512 digest are read as a big-endian int, and the Java
        // remainder keeps its sign, giving -99 to 99. For example, -1234567 % 100 = -67, and abs
        // plus one gives 68.
        int sampleSize = buffer.getInt() % 100;
        return Math.abs(sampleSize) + 1;
    }
}
