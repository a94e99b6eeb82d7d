/*
 * Implements PassMarkSystem as the entry point that turns user keys and device requests into user,
 * device, binding and session objects, reading users and bindings through DAOs from DAOFactory and
 * reading locale- and group-specific helpers from the config lookup framework. The constructor
 * sets up the DAOs, key manager and session manager. The config-dependent methods go through
 * getConfigLookupManager, configManager or the configLookupManager field, and each of these throws
 * while its field is null. The main flow is getUserAndDeviceBinding: it builds a device from the
 * request, loads the user with its device bindings, then uses the presented device's binding or
 * recovers one from the user's other devices. It then runs risk and token checks, creates a fresh
 * device record when needed, and attaches the resulting binding to the user. Session calls
 * delegate to sessionMgr, and getChannelIndicatorType reads the current session's transaction so
 * that devices are built for the right channel.
 */
package com.taldania.impl;

import com.taldania.aggregation.AggregationManager;
import com.taldania.api.PassMarkNotificationManager;
import com.taldania.api.PolicyAction;
import com.taldania.api.PolicyResult;
import com.taldania.api.SessionTerminationReason;
import com.taldania.config.PassMarkConfigException;
import com.taldania.config.configmanager.ConfigManager;
import com.taldania.config.lookup.ConfigLookup;
import com.taldania.config.lookup.ConfigLookupManager;
import com.taldania.dao.api.BindingDAO;
import com.taldania.dao.api.BindingValue;
import com.taldania.dao.api.DAOFactory;
import com.taldania.dao.api.DeviceDAO;
import com.taldania.dao.api.UserChangeHistoryDAO;
import com.taldania.dao.api.UserDAO;
import com.taldania.dao.api.UserValue;
import com.taldania.internalapi.PassMarkBindingForensics;
import com.taldania.internalapi.PassMarkDeviceForensics;
import com.taldania.phrase.PhraseManager;
import com.taldania.security.KeyMgr;
import com.taldania.security.KeyMgrImpl;
import com.taldania.utils.AlarmLogger;
import com.taldania.utils.AuditLogger;
import com.taldania.utils.Stopwatch;
import com.taldania.utils.Utils;
import com.rsa.csd.api.GroupKey;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkChallengeQuestions;
import com.rsa.csd.api.PassMarkDevice;
import com.rsa.csd.api.PassMarkDeviceRequest;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkSession;
import com.rsa.csd.api.PassMarkSystem;
import com.rsa.csd.api.PassMarkUser;
import com.rsa.csd.api.RSAScore;
import com.rsa.csd.api.RsaSession;
import com.rsa.csd.api.RsaTransaction;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserName;
import com.rsa.csd.api.UserType;
import com.rsa.csd.api.event.attribute.transaction.ChannelIndicator;
import com.rsa.csd.api.events.Event;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.DeviceConfigService;
import com.rsa.csd.dao.api.OrgDAO;
import com.rsa.csd.impl.RsaUserImpl;
import com.rsa.csd.mcf.McfException;
import com.rsa.csd.mcf.SystemCredentialManager;
import com.rsa.csd.mcf.acsp.device.DeviceRecoveryHelper;
import com.rsa.csd.mcf.acsp.device.payload.DeviceRequest;
import com.rsa.csd.utils.MDCLogUtils;
import com.rsa.csd.wrapper.UserValueWrapper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

public class PassMarkSystemImpl implements PassMarkSystem {
	/**
	 * Result holder returned by getUserAndDeviceBinding. The private constructor means only this
	 * class creates it. The device is always set; user and binding can be null: binding is null
	 * for aggregator devices, and user is null when no user record was found.
	 */
	public static final class UserAndDeviceBinding {

		private UserAndDeviceBinding() {}

		public PassMarkUser user;
		public PassMarkDevice device;
		public PassMarkBindingForensics binding;
	}

	protected static SecureRandom random = new SecureRandom();
	private static Logger logger = Logger.getLogger( PassMarkSystemImpl.class );
	/**
	 * Filled on the first call to getNotificationManager and reused by every later call on this
	 * instance.
	 */
	PassMarkNotificationManager notificationMgr=null;

	{
		// Instance initializer; it runs on each construction before the constructor body, so this
		// debug line comes before the DAOs are fetched.
		if ( logger.isDebugEnabled() ) logger.debug( "Instantiating PassMarkSystemImpl" );
	}
	BindingDAO bindings;
	DeviceDAO devices;
	protected PassMarkSessionMgrImpl sessionMgr;
	KeyMgr keyMgr;
	UserChangeHistoryDAO uchDAO;
	protected UserDAO users;
	/**
	 * Neither config field is assigned by the constructor; each method that needs one checks for
	 * null and throws PassMarkConfigException or McfException.
	 */
	protected ConfigManager configManager;
	protected ConfigLookupManager configLookupManager;

	/**
	 * Constructor for PassMarkSystemImpl.
	 */
	public PassMarkSystemImpl() {
		super();
		// The DAOs are fetched by registered name and cast, so a factory entry of the wrong type
		// fails here with ClassCastException; the device DAO is registered as "Desktops".
		users = (UserDAO)DAOFactory.getDAO("Users");
		bindings = (BindingDAO) DAOFactory.getDAO("Bindings");
		keyMgr = new KeyMgrImpl();
		devices = (DeviceDAO ) DAOFactory.getDAO("Desktops");
		uchDAO = DAOFactory.getUserChangeHistoryDAO();
		// Each instance owns its own session manager; createSession, getSessionById,
		// getCachedSessionById and terminateSession all delegate to it.
		sessionMgr = new PassMarkSessionMgrImpl();
	}
	public void bindCurrentThreadToConfigLookup(ConfigLookup configLookup)
			throws PassMarkConfigException, Exception {
		if ( logger.isDebugEnabled() ) {
			logger.debug("Start method bindCurrentThreadToConfigLookup() with configLookup: " + configLookup);
		}
		// A missing configManager also raises a CONFIG alarm, because it means the config context
		// never loaded; a null argument is only logged and thrown.
		if (configManager == null) {
			logger.error("Config context not loaded: configManager is null; binding failed.");
			AlarmLogger.alarmEvent("Config context not loaded.", AlarmLogger.CONFIG);
			throw new PassMarkConfigException
				("Config context not loaded: configManager is null; binding failed.");
		}
		
		if (configLookup == null) {
			logger.error("Passed configLookup is null; binding failed.");
			throw new PassMarkConfigException
				("Passed configLookup is null; binding failed.");		
		}
	
		configManager.bindCurrentThreadToConfigLookup(configLookup);
		
		if ( logger.isDebugEnabled() ) logger.debug("End method bindCurrentThreadToConfigLookup()");

	}


	public List browseUserGroups(
		OrgName orgName)
		throws PassMarkException {
		if ( logger.isDebugEnabled() ) {
			logger.debug("Start method browseUserGroups() with orgName: " + orgName);
		}

		// Returns null, not an empty list, when orgName is null or Utils.isNull rejects its string
		// form; otherwise returns the raw list that OrgDAO.getAllGroupsbyOrg gives.
		if((orgName != null) && (!Utils.isNull(orgName.toString()) )){
			OrgDAO orgDao = (OrgDAO)DAOFactory.getDAO("Orgs");
			if (orgDao == null){
				throw new PassMarkConfigException("groupDao is null when browsing user groups; check configurations.");
			}
			List groupValues = orgDao.getAllGroupsbyOrg(orgName);
	
			if ( logger.isDebugEnabled() ) logger.debug("End method browseUserGroups()");
	
			return groupValues;
		}
		if (logger.isDebugEnabled()){ 
			logger.debug("groups belong to an org and the passed org name is null.");
			logger.debug("End method browseUserGroups()");
		}
		return null;
	
	}
	/**
	 * The overloads chain down to the four-argument form, filling null locale, null lookup and
	 * strict = false in turn.
	 */
	public boolean containsProfanity(String text) {
	    return containsProfanity(text, null);
	}
	
	public boolean containsProfanity(String text, Locale locale) {
		return containsProfanity( text, locale, null );
	}
	
	public boolean containsProfanity(String text, Locale locale, ConfigLookup configLookup) {
		return containsProfanity( text, locale, configLookup, false );
	}
	
	/**
	 * A missing PhraseManager or a PassMarkConfigException makes this return false, so false can
	 * also mean the text could not be checked at all.
	 */
	public boolean containsProfanity(String text, Locale locale, ConfigLookup configLookup, boolean strict) {
		
		if ( logger.isDebugEnabled() ) {
			logger.debug("Start method containsProfanity() with parameters: [text, locale, configLookup, strict] "
				+ text + " , " +  locale + " , " +  configLookup + " , " +  strict);
		}

		PhraseManager localedPhraseManager = null;
		try {
			// With no lookup passed, the default lookup from the config lookup manager is used,
			// which throws PassMarkConfigException if the framework is not loaded.
			if(configLookup==null)
				localedPhraseManager = (PhraseManager) getConfigLookupManager().getConfigLookup().lookupObject("PhraseManager", locale, null);
			else
				localedPhraseManager = (PhraseManager) configLookup.lookupObject("PhraseManager", locale, null);
			
			if(localedPhraseManager==null) {
				logger.error("Error loading Locale-Specific PhraseManager");
				if ( logger.isDebugEnabled() ) {
					logger.debug("End method containsProfanity()");
				}
				return false;
			}
		}
		catch(PassMarkConfigException e) {
			logger.error("Error loading Locale-Specific PhraseManager: "+ e);
			if ( logger.isDebugEnabled() ) {
				logger.debug("End method containsProfanity()");
			}
			return false;
		}
		if ( logger.isDebugEnabled() ) {
			logger.debug("End method containsProfanity()");
		}
		// bit 2 of the check result marks a bad phrase
		return ((localedPhraseManager.checkPhrase(text, strict) & 2) != 0);
	}


	/* (non-Javadoc)
	 * @see com.rsa.csd.api.PassMarkSystem#createSession()
	 */
	public PassMarkSession createSession() throws PassMarkException{
		if (sessionMgr == null){
			throw new PassMarkException("sessionMgr is not initialized.");
		}
		return sessionMgr.createSession();
	}


	/**
	 * Legacy variant: the user key is built from the userId alone, without an org or group.
	 * @param userId must be unique enough for the application domain in order to uniquely identify a user account
	 * @return a new user object initialized with the given userId
	 * @throws PassMarkException 
	 */
	@Deprecated
	public PassMarkUser createUser( String userId ) throws PassMarkException{
		UserKey userKey = new UserKey( new UserName( userId ) );
		PassMarkUser newUser = createUser( userKey );
		return newUser;

	}

	public PassMarkUser createUser(UserKey userKey) throws PassMarkException{
		// use implied Locale
		return createUser(userKey, null);
	}


	/* (non-Javadoc)
	 * @see com.rsa.csd.api.PassMarkSystem#createUser(com.rsa.csd.api.UserKey, java.util.Locale)
	 */
	public PassMarkUser createUser(UserKey userKey, Locale locale) throws PassMarkException{
		if ( logger.isDebugEnabled() ) {
			logger.debug("Start method createUser() with parameters:[userKey,locale] "+ userKey + " , " +  locale);
		}
		// Builds only an in-memory RsaUserImpl tied to this system; this method makes no DAO call.
		PassMarkUser user = new RsaUserImpl(this, userKey, locale);
		if ( logger.isDebugEnabled() ) logger.debug("End method createUser()");
		return user;
	}

	public PassMarkChallengeQuestions getChallengeQuestions() {
	    return getChallengeQuestions(null);
	}
	
	/**
	 * The null resolves to the (OrgName, Locale) overload, which then calls the three-argument
	 * form with a null group.
	 */
	public PassMarkChallengeQuestions getChallengeQuestions(Locale locale) {
		return getChallengeQuestions(null, locale);
	}


	/**
	 * Never throws: any exception, including a config framework that is not loaded, is logged and
	 * null is returned, the same as when no questions are configured for the locale.
	 */
	public PassMarkChallengeQuestions getChallengeQuestions(OrgName orgName, GroupName groupName,  Locale locale) {
		if ( logger.isDebugEnabled() ) {
			logger.debug("Start method getChallengeQuestions() with parameters:[orgName, groupName, locale] "
				+ orgName + " , " +  groupName + " , " +  locale);
		}

		PassMarkChallengeQuestions localedChallengeQuestions = null;
		try {
			// Either name may be null; the GroupKey carries them as given to getConfigLookup.
			GroupKey groupKey = new GroupKey(groupName, orgName);
			ConfigLookup xConfigLookup = getConfigLookupManager().getConfigLookup(groupKey);
			localedChallengeQuestions = (PassMarkChallengeQuestions) 
				xConfigLookup.lookupObject("PassMarkChallengeQuestions", locale, null);

			if(localedChallengeQuestions == null){
				logger.error("Error loading Challenge Questions for orgName" + orgName + " and locale " + locale);
			}
		}
		catch(Exception e) {
			logger.error("Error loading Challenge Questions for orgName" + orgName 
					+ " and locale " + locale + " because: " + e);
		}
		if ( logger.isDebugEnabled() ) {
			logger.debug("End method getChallengeQuestions()");
		}

		return localedChallengeQuestions;
	}
	public PassMarkChallengeQuestions getChallengeQuestions(OrgName orgName, Locale locale) {
		return getChallengeQuestions(orgName, null, locale );
	}


	/* (non-Javadoc)
	 * @see com.rsa.csd.api.PassMarkSystem#getConfigLookupManager()
	 */
	public ConfigLookupManager getConfigLookupManager() throws PassMarkConfigException{
		// return loaded ConfigLookupManager if available, else throw exception
		if (configLookupManager == null) {
			logger.error("Configuration framework is not loaded; check the alarm logs.");
			throw new PassMarkConfigException("Configuration framework is not loaded; check the alarm logs.");
			}
		return configLookupManager;
	}



	public PassMarkDevice getDeviceById( String deviceID  ) throws PassMarkException {
		// The assert is checked only when assertions are enabled, so in normal runs a null ID goes
		// on to DeviceFactory. A null device from the factory becomes a PassMarkException.
		assert deviceID != null;
		PassMarkDevice pmd;
		pmd = DeviceFactory.create(deviceID);
		if(pmd == null){
			throw new PassMarkException("Could not get device from db");	
		}
		return pmd;
	}

	public PassMarkDevice getDeviceFromRequest( PassMarkDeviceRequest deviceRequest ) {
		if ( logger.isDebugEnabled() ) {
			logger.debug("Start method getDeviceFromRequest() with deviceRequest: "+ deviceRequest);
		}
		// The channel type comes from the current session's transaction when there is one, so the
		// device is built for that channel rather than the request's own attribute.
		PassMarkDeviceImpl deviceImpl =
			DeviceFactory.create(
				getChannelIndicatorType(deviceRequest),
				deviceRequest);
		
		// A request without a usable device ID yields null rather than an unsaved device.
		if ( Utils.isNull(deviceImpl.getDeviceID()) ) {
			deviceImpl = null;
			if ( logger.isDebugEnabled() ) {
				logger.debug("End method getDeviceFromRequest()with null");
			}

			return null;
		}
		// Aggregator devices skip the database lookup and are returned as built from the request;
		// any other device must exist in the DB, or null is returned.
		if (!deviceImpl.isStatus(PassMarkDevice.AGGREGATOR)) {
			boolean foundDeviceInDB = deviceImpl.populateFromDB();
			if (!foundDeviceInDB) {
				deviceImpl = null;
				if ( logger.isDebugEnabled() ) {
					logger.debug("End method getDeviceFromRequest() with null");
				}
	
				return null;
			}
		}

		if ( logger.isDebugEnabled() ) {
			logger.debug("End method getDeviceFromRequest()");
		}

		return deviceImpl;
	}



	/**
	 * Runs a one-off session that is created, initialised with the user and device, used to
	 * evaluate the event, then terminated as SYSTEM_TERMINATED.
	 */
	public PolicyResult getEventRiskPolicyResult(
		UserKey userKey,
		PassMarkDeviceRequest deviceRequest,
		Event event)
		 {
		if ( logger.isDebugEnabled() ) {
			logger.debug("Start method getEventRiskPolicyResult() with parameters:[userKey, deviceRequest, event] "
				+ userKey + " , " +  deviceRequest + " , " +  event);
		}

		PassMarkSession pmSession = null;
		PolicyResult result = null;
		try
		{			
			pmSession = createSession();
			pmSession.init(userKey, deviceRequest);
			result = pmSession.getEventRiskPolicyResult(event);
			pmSession.terminate(SessionTerminationReason.SYSTEM_TERMINATED);
		}
		catch(Throwable e){
			logger.error("Caught PassMarkException: "+e.getMessage(), e);
			PolicyResultImpl resultImpl = new PolicyResultImpl();
			resultImpl.setAction(PolicyAction.ERROR);
			result = resultImpl;
		}

		if ( logger.isDebugEnabled() ) {
			logger.debug("End method getEventRiskPolicyResult()");
		}

		return result;
	}


	public KeyMgr getKeyMgr() {
		return keyMgr;
	}
	/**
	 * The manager comes from the default lookup the first time and is kept on the instance
	 * afterwards, whatever lookup later calls run under.
	 */
	public PassMarkNotificationManager getNotificationManager() throws PassMarkException {
		if (null == notificationMgr)
			notificationMgr = (PassMarkNotificationManager) getConfigLookupManager().getConfigLookup().lookupObject("notificationManager", null);
		return notificationMgr;
	}

	/**
	 * The one- and zero-argument forms swallow the PassMarkException, log it and return null.
	 */
	public String getRandomPhrase() {
	    try {
			return getRandomPhrase(null, null);
		}
		catch (PassMarkException e) {
			logger.error("exception in getRandomPhrase: " + e.getMessage(), e);
			return null;
		}
	}


	public String getRandomPhrase(String format) {
	    try {
			return getRandomPhrase(format, null);
		}
		catch (PassMarkException e) {
			logger.error("exception in getRandomPhrase: " + e.getMessage(), e);
			return null;
		}
	}


	public String getRandomPhrase(String format, Locale locale) throws PassMarkException {
	    return getRandomPhrase(null, format, locale);
	}

	/**
	 * Chooses the PhraseManager the same way as containsProfanity, but throws instead of returning
	 * a default.
	 */
	public String getRandomPhrase(ConfigLookup configLookup, String format, Locale locale) throws PassMarkException {
		if ( logger.isDebugEnabled() ) {
			logger.debug("Start method getRandomPhrase() with parameters:[configLookup, format, locale] "
				+ configLookup + " , " +  format + " , " +  locale);
		}

		PhraseManager localedPhraseManager = null;
		try {
			if(configLookup == null)
				localedPhraseManager = (PhraseManager) getConfigLookupManager().getConfigLookup().lookupObject("PhraseManager", locale, null);
			else
				localedPhraseManager = (PhraseManager) configLookup.lookupObject("PhraseManager", locale, null);
			
			if(localedPhraseManager==null) {
				logger.error("Error loading Locale-Specific PhraseManager");
				throw new PassMarkException("Error loading Locale-Specific PhraseManager");
			}
			if ( logger.isDebugEnabled() ) logger.debug("End method getRandomPhrase()");

			return localedPhraseManager.createPhrase(format);
		}
		catch(Throwable e) {
			logger.error("Error loading Locale-Specific PhraseManager: "+ e);
			throw new PassMarkException("Error loading Locale-Specific PhraseManager: "+ e);
		}
	}

	/* (non-Javadoc)
	 * @see com.rsa.csd.api.PassMarkSystem#getSessionById(java.lang.String)
	 */
	public PassMarkSession getSessionById(String id)
		throws PassMarkException {
		// Sessions found this way are marked non-temporary before they are returned.
		RsaSession rsaSession = getSessionById( id, null, null, null );
		if(rsaSession!=null)
	        rsaSession.setTemporary(false);
		return rsaSession;
	}


	/**
	 * Retrieves a session through the session manager, passing the given user, device request
	 * and user type along with the session ID; unlike getCachedSessionById, the lookup is not
	 * limited to cached sessions.
	 */
	public RsaSession getSessionById(
		String sessionId,
		UserKey userKey,
		DeviceRequest deviceRequest,
		UserType userType )
		throws PassMarkException {
		if (sessionMgr == null){
			throw new PassMarkException("sessionMgr is not initialized.");
		}
		// The final false is the only flag that differs from getCachedSessionById, which passes
		// true and nulls for the other context arguments.
		return sessionMgr.getSessionById(
				sessionId,
				userKey,
				deviceRequest,
				userType,
				false);
	}

	/**
	 * @param userId    user identifier
	 * @param deviceId  unique ID previously saved for the client device
	 * @return an object containing a user record for the specified name, or null if no user is found
	 * @throws PassMarkException
	 */
	public PassMarkUser getUserAndBindingById( String userId, String deviceId )
		throws PassMarkException
	{
		// A null or empty ID raises the unchecked IllegalArgumentException here, before any key is
		// built.
		if (Utils.isNull(userId)) {
			throw new IllegalArgumentException("userId cannot be null or empty");
		}

		UserKey userKey = new UserKey( new UserName(userId) );
		return getUserAndBindingByName(userKey, deviceId);
	}

	/**
	 * LEGACY
	 *
	 * @param userKey  key identifying the user    
	 * @param deviceID unique ID previously saved for the client device
	 * @return an object containing a user record for the specified name, or null if no user is found
	 * @throws PassMarkException
	 */
	@Deprecated
	public PassMarkUser getUserAndBindingByName(UserKey userKey, String deviceID)
		throws PassMarkException
	{
		if ( logger.isDebugEnabled() ) {
			logger.debug("Start method getUserAndBindingByName() with parameters:[userKey, deviceID] "+ userKey + " , " +  deviceID);
		}

		// This check sits outside the try, so a missing DAO is reported directly and not wrapped
		// as "Unable to find user".
		if (users == null) throw new PassMarkException("User database not available");

		try {
		    
	            if (userKey == null) throw new PassMarkException.IllegalArgumentException("userId cannot be null or empty");

	            AggregationManager aggregationManager = null;
	            try {
	                // A missing aggregation manager or a config exception returns null, which
	                // callers cannot tell apart from an unknown user.
	                aggregationManager = (AggregationManager) getConfigLookupManager().getConfigLookup().lookupObject("aggregationManager", null);
	                if ( aggregationManager == null ) {
	                    logger.error("failed to retrieve aggregationManager object from configs");

			    if ( logger.isDebugEnabled() ) {
				    logger.debug("End method getUserAndBindingByName()");
			    }

	                    return null;
	                }
	            }
	            catch(PassMarkConfigException e) {
	                logger.error("failed to retrieve aggregationManager object from configs");

			if ( logger.isDebugEnabled() ) {
				logger.debug("End method getUserAndBindingByName()");
			}

	                return null;
	            }

	            // Aggregator device IDs skip the binding lookup; the user is returned through
	            // getUserByName with no binding.
	            if (aggregationManager.isAggregatorDeviceId(deviceID)) {

			if ( logger.isDebugEnabled() ) {
				logger.debug("End method getUserAndBindingByName()");
			}

	                return getUserByName(userKey);
	            }

	            UserDAO.UserAndBinding userAndBinding = null;

	            // need the UID to look up the linked bindings and devices
	            UserValue currUser  = getUserValue(userKey);
	            if(currUser != null){
	                // The UID string is parsed with Integer.valueOf; a non-numeric UID throws
	                // NumberFormatException, which the generic catch below wraps as "Unable to
	                // find user".
	                userAndBinding = users.getUserAndBinding(Integer.valueOf(currUser.getUID()), deviceID);
	            }

	            // An unknown user and a DAO result without a user record both return null.
	            if ((userAndBinding == null) || (userAndBinding.user == null)) {

			if ( logger.isDebugEnabled() ) {
				logger.debug("End method getUserAndBindingByName() with null");
			}

	                return null;
	            }

	            PassMarkUser user = new RsaUserImpl( this, userAndBinding );

		    if ( logger.isDebugEnabled() ) {
			    logger.debug("End method getUserAndBindingByName()");
		    }

	            return user;
	        }
	        catch (PassMarkException e) {
	            // PassMarkExceptions pass through unchanged; any other exception is wrapped so the
	            // method only throws PassMarkException.
	            throw e;
	        }
	        catch (Exception e) {
	            throw new PassMarkException("Unable to find user", e);
	        }

		
	}


	public UserAndDeviceBinding getUserAndDeviceBinding(UserKey userKey, PassMarkDeviceRequest deviceRequest)
		throws PassMarkException
	{	
		if ( logger.isDebugEnabled() ) {
			logger.debug("Start method getUserAndDeviceBinding() with parameters:[userKey, deviceRequest] "+ userKey + " , " +  deviceRequest);
		}

		//Create the device object based on the passed (i.e. presented) deviceRequest
		PassMarkDeviceImpl deviceImpl =
			DeviceFactory.create(
				getChannelIndicatorType(deviceRequest),
				deviceRequest);
		

		// deviceID is null when the request carried none; that null is what routes a found user
		// into device recovery below.
		String deviceID = deviceImpl.getDeviceID();
		boolean isAggregator = deviceImpl.isStatus(PassMarkDevice.AGGREGATOR);

		UserAndDeviceBinding retVal = new UserAndDeviceBinding();

		// For aggregator requests, user can be null if no record exists, and binding stays null.
		if (isAggregator) {

			// Don't retrieve binding information or perform device checks.
			// Just return the user.
			PassMarkUser user = getUserByName(userKey);

			retVal.user = user;
			retVal.device = deviceImpl;
			retVal.binding = null;

			if ( logger.isDebugEnabled() ) {
				logger.debug("End method getUserAndDeviceBinding()");
			}

			return retVal;
		}

		//Get the config service from generic service config framework
		DeviceConfigService configService = (DeviceConfigService)GenConfigServiceFactory.createSVCHandler(DeviceConfigService.class);
		// userKey and its org name must be non-null here; this call sits outside any try, so a
		// failure propagates unwrapped.
		configService.setRegionContext(userKey.getOrgName().toString());

		// This limit is passed to the DAO together with the device ID when the user's device
		// bindings are loaded.
		int deviceRecoveryBindingsLimit = configService.getDeviceRecoveryBindingsLimit();

		// doDeviceRiskChecks marks a device record to check for high risk and bad tokens;
		// genNewDevice marks the device to be replaced with a fresh record.
		boolean doDeviceRiskChecks = false;
		boolean genNewDevice = false;

		boolean foundUser = false;

		PassMarkUserImpl userImpl = null;
		UserDAO.UserAndDeviceBindings daoValue = null;

		//See if the user exists and retrieve all associated device bindings, if any.
		try {
			Stopwatch stopwatch = new Stopwatch("DAO call for users.getUserAndDeviceBindings Execution");
			stopwatch.start();

			UserValue currUser = getUserValue(userKey);
			if(currUser != null){
				daoValue = this.users.getUserAndDeviceBindings(currUser.getUID(), deviceID, deviceRecoveryBindingsLimit);
			}

			stopwatch.stop();
			if (logger.isDebugEnabled()) logger.debug(stopwatch.toString());

			foundUser = ( daoValue != null && daoValue.user != null );
			if (!foundUser) {
				if (logger.isDebugEnabled())
					logger.debug("DB lookup failed for user " + userKey.toString());
				// For an unknown user, a missing ID or a device absent from the DB means a new
				// device; a known device is kept and checked. For example, an unknown user
				// presenting a stored ID ends with genNewDevice false and doDeviceRiskChecks true.
				if ( Utils.isNull(deviceID) || !deviceImpl.populateFromDB() )
					genNewDevice = true;
				doDeviceRiskChecks = !genNewDevice;
			}
		}
		catch (Exception e)
		{
			throw new PassMarkException(e);
		}

		BindingValue bindingValue = null;
		if (foundUser) {

			userImpl = new RsaUserImpl( this, (UserValue) daoValue.user.getValue() );
			String userIdString = userImpl.getUID();
			if ( Utils.isNotNull(userIdString) ) {
				// The UID is parsed with new Integer, so a non-numeric UID throws
				// NumberFormatException here, outside the try above.
				int userId = (new Integer(userIdString)).intValue();
				//Manually set the user ID here because the user should be found
				deviceImpl.setCurrentUserId(userId);
			}

			if (deviceID != null) {
				// a device ID was presented, so use the binding found for it

				if (daoValue.deviceBindings == null) {
					// Trace: a found user presenting ID "X" with no stored bindings gets state
					// UNREGISTERED, no risk checks and no new device. The flow then builds a fresh
					// binding for "X" with the false flag.
					logger.error("Device ID not found in DB!: "+deviceID);
					deviceImpl.setState(PassMarkDeviceForensics.UNREGISTERED);
				}
				else // exactly one binding/device pair is expected here
				{
					List deviceBindings = daoValue.deviceBindings;
					// The size check runs only with assertions enabled; otherwise the first entry
					// is used whatever the list size.
					assert deviceBindings.size() == 1;
					UserDAO.DeviceBindingValue deviceBinding = (UserDAO.DeviceBindingValue) deviceBindings.get(0);
					assert deviceBinding.device != null;
					deviceImpl.populateFromDeviceValue(deviceBinding.device);
					doDeviceRiskChecks = true;
					bindingValue = deviceBinding.binding;
				}
			}
			else // at this point, we know that no deviceID was presented, so let's try to recover the deviceID first
			{
				List deviceBindings = daoValue.deviceBindings;
				UserDAO.DeviceBindingValue currDeviceBinding = null;
				PassMarkDeviceImpl recoveredDevice = null;

				if (deviceBindings != null) {
					// Get a pointer to each Device object in the list, keeping its binding at the same index
					List candidateDeviceList = new ArrayList(deviceBindings.size());
					List candidateBindingList = new ArrayList(deviceBindings.size());
					for (Iterator iter = deviceBindings.iterator(); iter.hasNext();) {
						currDeviceBinding = (UserDAO.DeviceBindingValue) iter.next();
						PassMarkDeviceImpl tmpDeviceImpl = DeviceFactory.create(currDeviceBinding.device);
						// High-risk devices are left out of the candidates, so recovery can never
						// return one. Each kept device and its binding are added together, so both
						// lists share indexes.
						if (RSAScore.MAX_SCORE.equals(tmpDeviceImpl.getRiskScore()) == false) { // do not include devices that have been marked as high risk
							candidateDeviceList.add(tmpDeviceImpl);
							candidateBindingList.add(currDeviceBinding);
						}
					}

					Stopwatch stopwatch = new Stopwatch("pmSystem.recoverDevice Execution");
					stopwatch.start();

					// Try to get the matching Device object based on state given by this current record
					recoveredDevice = DeviceRecoveryHelper.recoverDevice(deviceImpl, candidateDeviceList, userImpl);
					
					stopwatch.stop();
					if (logger.isDebugEnabled()) logger.debug(stopwatch.toString());
					
					if (recoveredDevice != null){
						// Clones the internal properties from the recovered device, so the deviceImpl reference
						// still holds here
						deviceImpl.recoverFrom(recoveredDevice);

						// deviceID now holds the recovered ID instead of null, and is used below
						// to locate the matching binding.
						deviceID = deviceImpl.getDeviceID();

						// The binding of the recovered device sits at the same index as the device;
						// recoverDevice returns the device rebuilt from its record, so it is found by id
						int devIndex = 0;
						while (!deviceID.equals(((PassMarkDeviceImpl) candidateDeviceList.get(devIndex)).getDeviceID())) devIndex++;
						assert devIndex >= 0;
						currDeviceBinding = (UserDAO.DeviceBindingValue) candidateBindingList.get(devIndex);
						bindingValue = currDeviceBinding.binding;

						
						// Puts the recovered ID into the logging MDC under "deviceidtag" before
						// the audit event is written.
						MDCLogUtils.setLogContext("deviceidtag", deviceID);
						AuditLogger.log("DEVICE_ID_RECOVERED", null);
					}
				}
				// Also reached when the user has no bindings at all; recovered devices skip the
				// risk and token checks below, because doDeviceRiskChecks is not set on this path.
				if (recoveredDevice == null) {
					// We couldn't recover the device with the passed criteria...
					logger.warn("Couldn't recover device - create new one");
					genNewDevice = true;
				}
			}
		}

		if ( doDeviceRiskChecks )
		{
			RSAScore deviceRiskScore = deviceImpl.getRiskScore();
			if (RSAScore.MAX_SCORE.equals(deviceRiskScore)) {
				AuditLogger.log("DEVICE_HIGH_RISK", null);
				logger.warn("Device " + deviceID + " was previously marked as high-risk, moving to a new device record");
				genNewDevice = true;
			}

			// The token is checked only when the device is not already being replaced and the
			// request carried a token; theft checking is switched on or off by the org's device
			// config.
			if ( !genNewDevice && deviceImpl.getRequestToken() != null ) {
				boolean doDeviceTokenTheftCheck = configService.getDoDeviceTokenTheftCheck();
				if ( !deviceImpl.verifyTokenValidity( doDeviceTokenTheftCheck ) ) // the presented token does not match this device
				{
					AuditLogger.log("DEVICE_TOKEN_HEADER_MISMATCH", null);
					logger.warn("Got invalid token for device " + deviceID + ";  setting its risk score to MAX_SCORE");
					// The old record is committed at MAX_SCORE before it is replaced, so later
					// recovery runs leave it out of the candidates.
					deviceImpl.setRiskScore(RSAScore.MAX_SCORE);
					deviceImpl.commit();
					genNewDevice = true;
				}
			}
		}

		if (genNewDevice) {
			// create it right now
			deviceImpl = DeviceFactory.create(
					getChannelIndicatorType(deviceRequest),
					deviceRequest);
			deviceImpl.generateNewDeviceRecord(userImpl, userKey);
			// userImpl may be null here when the user was not found
			int userId = 0;
			if ( userImpl != null ) {
				String userIdString = userImpl.getUID();
				if( Utils.isNotNull(userIdString) )
					userId = (new Integer(userIdString)).intValue();
			}
			String userName = null;
			if ( userKey != null ) {
				userName = userKey.toString();
			}
			deviceImpl.setCreatorUser(userId, userName);
			// The old binding is dropped, so the new device gets a fresh binding below.
			bindingValue = null;
		}

		// The ID is read again because a new device record replaces the one fetched earlier.
		deviceID = deviceImpl.getDeviceID();

		PassMarkBindingForensics bindingImpl = null;
		
		// Without a user, no binding is made; the caller gets a null user and binding with the
		// device still set.
		if ( userImpl != null ) {

	        if (bindingValue != null) {
	            // A stored binding is wrapped with its device; otherwise a fresh binding is built
	            // for the ID with the false flag.
	            bindingImpl = new PassMarkBindingImpl(userImpl.getUserKey(), bindingValue, deviceImpl, userImpl.getUID());
	        } else {
	            bindingImpl = new PassMarkBindingImpl(deviceID, false, userImpl.getUID());
	        }
	        bindingImpl.setUserKey(userKey);
	        // The binding is registered on the user under the final device ID, which may be the
	        // new record's ID rather than the presented one.
	        userImpl.setBinding(deviceID, bindingImpl);
		}

		retVal.user = userImpl;
		retVal.device = deviceImpl;
		retVal.binding = bindingImpl;

		if ( logger.isDebugEnabled() ) {
			logger.debug("End method getUserAndDeviceBinding()");
		}

		return retVal;
	}


	public PassMarkUser getUserByEmail( String email ) throws PassMarkException {
		return null;
	}
	public PassMarkUser getUserByEmail( String email, UserKey userKey ) throws PassMarkException {
		return null;
	}

	/**
	 * @param userId    user identifier
	 * @return an object containing a user record for the specified name, or null if no user is found
	 * @throws PassMarkException
	 */
	public PassMarkUser getUserById( String userId ) throws PassMarkException
	{
		// Same entry check as getUserAndBindingById; the ID becomes a UserKey with no org or
		// group.
		if (Utils.isNull(userId)) {
			throw new IllegalArgumentException("userId cannot be null or empty");
		}

		UserKey userKey = new UserKey( new UserName(userId) );
		return getUserByName(userKey);
	}

	/**
	 * @return the channel type of the transaction of the session bound to this thread, or, when
	 *         there is none (the calls of the legacy API), the request's "channelIndicatorType"
	 */
	private String getChannelIndicatorType(PassMarkDeviceRequest deviceRequest) {
		// Each null step falls through to the request's "channelIndicatorType" attribute, so
		// deviceRequest must be non-null whenever no current transaction supplies a channel.
		RsaSession session = sessionMgr.getCurrentSession();
		RsaTransaction transaction = (session == null) ? null : session.getCurrentTransaction();
		ChannelIndicator channel = (transaction == null) ? null : transaction.getChannelIndicator();
		return (channel != null) ? channel.getChannelIndicatorType() : deviceRequest.get("channelIndicatorType");
	}

	/**
	 * @return the stored user, or null when the DAO knows no such user
	 */
	private UserValue getUserValue(UserKey userKey) throws Exception {
		// Unlike getUserByName and getUserIdByName, this reads the stored user without writing
		// migrated data back.
		UserValueWrapper userValuewrapper = users.get(userKey);
		return userValuewrapper == null ? null : (UserValue) userValuewrapper.getValue();
	}

	/**
	 * @param userKey key identifying the user    
	 * @return user ID string or null if the user is not found
	 * @throws PassMarkException
	 */
	public String getUserIdByName(UserKey userKey)
		throws PassMarkException
	{
		UserValue userValue = null;


		if (users == null) throw new PassMarkException("User database not available");

		try {
		    
	            if (userKey == null) throw new PassMarkException.IllegalArgumentException("userKey cannot be null or empty");

	            UserValueWrapper userValuewrapper = users.get(userKey);
	            if( userValuewrapper != null ){
	            	userValue = (UserValue) userValuewrapper.getValue();
	            	
	        		// In case of migration, persist the wrapped bytes back into data store, so that it is state is consistent and migration on data is completed.
	        		if( userValuewrapper.requiresMigrationWithEncryption() || userValuewrapper.requiresMigrationWithDecryption() ){
	                    users.updateUser(userValue); 
	        		}
	            }

	            // Returns null for an unknown user instead of throwing.
	            return (userValue==null)?null:userValue.getUID();
	        }
	        catch (PassMarkException e) {
	            throw e;
	        }
	        catch (Exception e) {
	            throw new PassMarkException("Unable to find user", e);
	        }
	    

	}

	/**
	 * LEGACY
	 *
	 * @param userKey    key identifying the user
	 * @return an object containing a user record for the specified name, or null if no user is found
	 * @throws PassMarkException
	 */
	public PassMarkUser getUserByName(UserKey userKey)
		throws PassMarkException
	{
		if ( logger.isDebugEnabled() ) {
			logger.debug("Start method getUserByName() with userKey: "+ userKey);
		}

		if (users == null) throw new PassMarkException("User database not available");

		try {
		    
	            // Only a null key is rejected; any other failure from the DAO is wrapped below as
	            // "Unable to find user".
	            if (userKey == null) throw new PassMarkException.IllegalArgumentException("userKey cannot be null or empty");

	            UserValueWrapper userValuewrapper = users.get(userKey);
	            if ( userValuewrapper == null ) {
	                return null;
	            }
	            UserValue userValue = (UserValue) userValuewrapper.getValue();

	    		// In case of migration, persist the wrapped bytes back into data store, so that it is state is consistent and migration on data is completed.
	    		if( userValuewrapper.requiresMigrationWithEncryption() || userValuewrapper.requiresMigrationWithDecryption() ){
                    users.updateUser(userValue); 
	    		}
	            
	            if ( userValue == null ) {
	    			if ( logger.isDebugEnabled() ) {
	    				logger.debug("End method getUserByName() with null");
	    			}
	                return null;
	            }

	    		if ( logger.isDebugEnabled() ) {
	    			logger.debug("End method getUserByName() ");
	    		}

	            // Each call builds a new RsaUserImpl from the stored value.
	            return new RsaUserImpl( this, userValue );
	        }
	        catch (PassMarkException e) {
	            throw e;
	        }
	        catch (Exception e) {
	            throw new PassMarkException("Unable to find user", e);
	        }
		
	}

	public void postEvent(String sessionID, Event event) {
		try
		{
			// Only cached sessions are looked up; an event for an unknown ID is logged and
			// dropped.
			PassMarkSession pmSession = getCachedSessionById(sessionID);
			if (pmSession == null)
			{
				logger.error("Attempting to post event to non-existent sessionID " + sessionID + ": " + event.toString());
				return;
			}
			pmSession.postEvent(event);
		}
		catch(PassMarkException e)
		{
			// PassMarkExceptions are logged, not rethrown, so callers never see a failed post.
			logger.error(e,e);
		}
	}

	public RsaSession getCachedSessionById(String sessionId) throws PassMarkException {
		if (sessionMgr == null){
			throw new PassMarkException("sessionMgr is not initialized.");
		}
		// The true flag limits the lookup to cached sessions, which is what postEvent depends on.
		return sessionMgr.getSessionById(
				sessionId,
				null,
				null,
				null,
				true);
	}

	/* (non-Javadoc)
	 * @see com.rsa.csd.api.PassMarkSystem#registerDevice(com.rsa.csd.api.PassMarkDeviceRequest, com.rsa.csd.api.UserKey)
	 */
	public PassMarkDevice registerDevice(
		PassMarkDeviceRequest deviceRequest,
		UserKey userKey)
		throws PassMarkException {

		// Always builds a fresh device record from the request for the key, with no user lookup
		// and no binding.
		PassMarkDeviceImpl deviceImpl =
			DeviceFactory.create(
				getChannelIndicatorType(deviceRequest),
				deviceRequest);

		deviceImpl.generateNewDeviceRecord(userKey);

		return deviceImpl;
	}

	public SystemCredentialManager getSystemCredentialManager(OrgName orgName, GroupName groupName) throws McfException{
		if ( logger.isDebugEnabled() ) {
			logger.debug("Start method getSystemCredentialManager() with parameters:[orgName, groupName] "+ orgName + " , " +  groupName);
		}

		try {
			SystemCredentialManager systemCredentialManager = null;
			// Reads the field directly rather than calling getConfigLookupManager, so a missing
			// framework surfaces as McfException.
			if(configLookupManager == null){
				throw new McfException("configLookupManager is null.");
			}
			
			GroupKey groupKey = new GroupKey(groupName, orgName);
			ConfigLookup lConfigLookup = configLookupManager.getConfigLookup(groupKey);
			systemCredentialManager =  (SystemCredentialManager) lConfigLookup.lookupObject("SystemCredentialManager", null);

			if(systemCredentialManager == null){
				throw new McfException("SystemCredentialManager is not defined in configs.");
			}

			if ( logger.isDebugEnabled() ) {
				logger.debug("End method getSystemCredentialManager()");
			}

			return systemCredentialManager;
		}catch (Throwable e) {
			// Every Throwable is wrapped, including this method's own McfExceptions, so callers
			// find the original message in the cause.
			throw new McfException(e);
		}
		
		
	}

	public void terminateSession(String id, SessionTerminationReason reason)
	throws Exception {
		// Termination is delegated whole to the session manager together with the given reason.
		if (sessionMgr == null){
			throw new PassMarkException("sessionMgr is not initialized.");
		}
		sessionMgr.terminateSession(id, reason);
	}

	public void unbindCurrentThreadFromConfigLookup()
			throws PassMarkConfigException, Exception {
		// Mirrors bindCurrentThreadToConfigLookup: a missing configManager raises a CONFIG alarm
		// before the exception.
		if (configManager == null) {
			logger.error("Config context not loaded: configManager is null; unbinding failed.");
			AlarmLogger.alarmEvent("Config context not loaded.", AlarmLogger.CONFIG);
			throw new PassMarkConfigException
				("Config context not loaded: configManager is null; unbinding failed.");
		}

		configManager.unbindCurrentThreadFromConfigLookup();
	}
}
