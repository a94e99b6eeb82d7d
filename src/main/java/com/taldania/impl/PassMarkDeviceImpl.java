/*
 * Represents one client device during a request. It reads the device token from the cookie and/or
 * FSO values of a PassMarkDeviceRequest, resolves the device ID and screens it against the
 * aggregator settings, loads or creates the persisted DeviceValue through the static DeviceDAO,
 * and issues the response token. The request-based constructors run processDeviceRequest first and
 * then seed the device from the request or from a given record; the other constructors load only
 * from a DeviceValue or the database. The mutable fields dv, deviceID, statusFlags, history and
 * the two change flags carry state between these steps. commit calls buildDeviceValue, which
 * merges first and current facts into dv and raises generalChange or lastAccessChange, and then
 * chooses a full update, a partial update or a token-only write from those flags and
 * doDeviceCommit.
 */
package com.taldania.impl;

import com.taldania.aggregation.AggregationManager;
import com.taldania.aggregation.Aggregator;
import com.taldania.api.DevicePrint;
import com.taldania.config.PassMarkConfigException;
import com.taldania.config.bean.ClassFreeConfigs;
import com.taldania.dao.api.DAOFactory;
import com.taldania.dao.api.DeviceDAO;
import com.taldania.dao.api.DeviceValue;
import com.taldania.forensic.ForensicPassiveFactSet;
import com.taldania.history.DeviceHistoryInspector;
import com.taldania.internalapi.PassMarkDeviceForensics;
import com.taldania.migration.DeviceMigrator;
import com.taldania.security.DeviceToken;
import com.taldania.utils.AlarmLogger;
import com.taldania.utils.AppContext;
import com.taldania.utils.AuditLogger;
import com.taldania.utils.DateTimeUtils;
import com.taldania.utils.Utils;
import com.rsa.csd.api.ChannelIndicatorType;
import com.rsa.csd.api.History;
import com.rsa.csd.api.HistoryFactory;
import com.rsa.csd.api.PassMarkDeviceRequest;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkSystem;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.PassMarkUser;
import com.rsa.csd.api.RSAScore;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.facts.BindingFact;
import com.rsa.csd.api.forensic.ForensicFactSet;
import com.rsa.csd.api.forensic.facts.HistoryFact;
import com.rsa.csd.api.geoip.GeoIpData;
import com.rsa.csd.api.geoip.GeoIpProvider;
import com.rsa.csd.api.geoip.GeoIpProviderFactory;
import com.rsa.csd.config.interfaces.DeviceConfigService;
import com.rsa.csd.mcf.acsp.device.DeviceIdentifierParams;
import com.rsa.csd.mcf.acsp.device.DeviceRecoveryHelper;
import com.rsa.csd.security.DeviceTokenReader;
import com.rsa.csd.security.DeviceTokenWriter;
import com.rsa.csd.utils.MDCLogUtils;
import com.rsa.infra.devicetype.detector.api.DeviceType;
import com.rsa.infra.devicetype.detector.api.DeviceTypeDetector;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Instances carry per-request mutable state (tokens, facts, change flags) in plain fields with no
 * synchronization. The static DAO, system, geo-IP provider and logger are shared by all instances.
 */
public class PassMarkDeviceImpl implements PassMarkDeviceForensics {
	/**
	 * Raised when a field that needs a full record update changed: a new record, a generation
	 * increment, a risk-score or bindings change, a migration, or a changed last device print,
	 * header or identifier in buildDeviceValue. commit clears it after writing.
	 */
	private boolean		generalChange		= false;
	/**
	 * Raised by buildDeviceValue when the history string, stored token, bindings count, last IP or
	 * last user ID differ from dv. Without doDeviceCommit it only leads to a token-only write in
	 * commit.
	 */
	private boolean		lastAccessChange	= false;

	private String deviceID = null;
	/**
	 * Token stored on the persisted record (dv.getCurrDeviceToken), loaded in
	 * populateFromDeviceValue; verifyTokenValidity compares it with requestToken.
	 */
	private String historicToken = null;
	/**
	 * Token presented by the client, taken from the cookie or FSO value, or chosen between them on
	 * a mismatch. It can also be set by the five-argument constructor or by setToken.
	 */
	private String requestToken = null;
	/**
	 * Reader over the selected request token, set as a side effect of getDeviceIDFromToken.
	 * verifyTokenValidity takes the token generation from it, so it must be non-null before that
	 * check runs.
	 */
	private DeviceTokenReader requestTokenReader = null;
	/**
	 * Token to send back. getToken builds it lazily and caches it; code that changes the ID or the
	 * generation sets it to null so the next getToken rebuilds it.
	 */
	private String responseToken = null;
	/**
	 * Persisted device record. It stays null until populated from the database or a DeviceValue,
	 * or created by generateNewDeviceRecord; buildDeviceValue creates an empty one if it is still
	 * null.
	 */
	private DeviceValue dv = null;
	private PassMarkDeviceRequest currDeviceRequest = null;
	private RequestFacts currRequestFacts = null;
	private RequestFacts firstRequestFacts = null;
	private RequestFacts lastRequestFacts = null;
	private History history = null;

	private DevicePrint firstDevicePrint = null;
	/**
	 * Concatenation of Status strings. isStatus does a substring search over it, and
	 * processDeviceRequest replaces the whole string once the token path completes.
	 */
	private String statusFlags = "";
	private State state = null;
	/**
	 * Set through setDeviceCommit. commit writes full or partial record updates only when it is
	 * true; otherwise, if any change flag is raised, it writes just the current token.
	 */
	private boolean doDeviceCommit = false;
	/**
	 * Held independently of dv.getCurrDeviceToken; only its own getter and setter touch it.
	 */
	private String currDeviceToken = null;
	/**
	 * Count kept on the object, loaded from dv in populateFromDeviceValue and copied back into dv
	 * by buildDeviceValue when it differs from the stored count.
	 */
	private int bindingsCount = 0;

	/**
	 * Shared provider used by RequestFactsImpl.getGeoIpData under GeoIpProvider's read lock.
	 */
	protected static GeoIpProvider geoIpProvider = GeoIpProviderFactory.getInstance();
	protected static Logger logger = Logger.getLogger(PassMarkDeviceImpl.class);

	/**
	 * Static DAO fetched once at class load under the "Desktops" key. It is used for add, for get,
	 * and for the three commit update variants.
	 */
	private static DeviceDAO dao = (DeviceDAO) DAOFactory.getDAO("Desktops");

	private static PassMarkSystem pmSystem = PassMarkSystemFactory.getInstance();
	/**
	 * AppContext bean name of the user-agent DeviceTypeDetector used by isMobile.
	 */
	private static final String DEVICE_TYPE_DETECTOR = "deviceTypeDetector";


	/**
	 * Looks up the "aggregationManager" config object on every call. A config exception or a
	 * missing object yields null, and processDeviceRequest then skips all aggregator checks.
	 */
	private AggregationManager getAggManager()
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Start method getAggManager() ");
		}
		AggregationManager aggManager = null;
		try {
			aggManager = 
				(AggregationManager)pmSystem.getConfigLookupManager().getConfigLookup().lookupObject("aggregationManager", null);
		} catch (PassMarkConfigException e) {
			logger.error("Caught ConfigException when lookup up aggregation manager: " + e.getMessage(), e);
		}
		if (null == aggManager) {
			logger.error("failed to retrieve aggregationManager object from configs");
			if (logger.isDebugEnabled()) {
				logger.debug("End method getAggManager() with return value  = " + null);
			}
			return null;
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("End method getAggManager() with return value  = " + aggManager);
		}
		
		return aggManager;
	}
	

	/**
	 * Takes over a recovered device's record. It copies the recovered device's ID and loads its
	 * DeviceValue, which rebuilds history and facts. It then bumps the generation so tokens issued
	 * under the old generation fail the check in verifyTokenValidity; for example, stored
	 * generation 2 becomes 3, so a token carrying 2 is rejected. Finally it clears responseToken
	 * so getToken writes a fresh token carrying generation 3 instead of returning a cached one.
	 */
	public void recoverFrom(PassMarkDeviceImpl recoveredDevice) throws PassMarkException
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Start method recoverFrom() with recoveredDevice: "+ recoveredDevice);
		}
		// A recovered device without a record cannot supply a generation, so the call fails before
		// this object is touched.
		if ((recoveredDevice == null) || (null == recoveredDevice.dv)) {
			throw new PassMarkException("invalid recoveredDevice which has null device value.");
		}
		
		// populateFromDeviceValue below reassigns deviceID from the record's own ID, so the
		// record's ID is what remains.
		this.deviceID = recoveredDevice.deviceID;
		
		// load the recovered historic device value
		this.populateFromDeviceValue(recoveredDevice.dv);

		// increment generation right now
		this.incrementGeneration();

		// reset old device token/cookie
		this.responseToken = null;		
	}
	

	
	/*
	 * Processes the device request: stores the current request facts, extracts the device token
	 * from cookie and/or FSO, resolves the device ID from it and checks it against the
	 * aggregator configuration. An aggregator device coming from a non-aggregator IP is not accepted.
	 */
	void processDeviceRequest(PassMarkDeviceRequest deviceRequest)
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Start method processDeviceRequest() with deviceRequest: "+ deviceRequest);
		}
		// 1. keep the request
		currDeviceRequest = deviceRequest;

		// 2. create facts from the request
		setCurrRequestFacts(deviceRequest);

		// 3. set ip tag in mdc
		String ip = deviceRequest.get("ipAddress");
		if (logger.isDebugEnabled()) {
			logger.debug("processDeviceRequest(): ip = " + ip);
		}

		// The IP log tag is only set when the request carries an IP address.
		if (Utils.isNotNull(ip)) {
			MDCLogUtils.setLogContext("iptag", ip);
		}
		
		// 4. gather request tokens
		String devTokenFromCookie = deviceRequest.get("cookieToken");
		if (logger.isDebugEnabled()) {
			logger.debug("processDeviceRequest(): devTokenFromCookie = " + devTokenFromCookie);
		}
		boolean gotTokenCookie = Utils.isNotNull(devTokenFromCookie);
		if (logger.isDebugEnabled()) {
			logger.debug("processDeviceRequest(): gotTokenCookie = " + gotTokenCookie);
		}

		String devTokenFromFSO = deviceRequest.get("fsoToken");
		if (logger.isDebugEnabled()) {
			logger.debug("processDeviceRequest(): devTokenFromFSO = " + devTokenFromFSO);
		}
		boolean gotTokenFSO = Utils.isNotNull(devTokenFromFSO);
		if (logger.isDebugEnabled()) {
			logger.debug("processDeviceRequest(): gotTokenFSO = " + gotTokenFSO);
		}

		// decode DevicePrint string
		String deviceprint = deviceRequest.get("pm_fp");
		if (logger.isDebugEnabled()) {
			logger.debug("processDeviceRequest(): deviceprint = " + deviceprint);
		}
		// The raw fingerprint is URL-decoded as UTF-8 before processFingerprint. If decoding
		// raised the encoding exception, the still-encoded string is what gets processed.
		if (Utils.isNotNull(deviceprint)) {
			try {
				deviceprint = URLDecoder.decode(deviceprint, "UTF-8");
				if (logger.isDebugEnabled()) {
					logger.debug("processDeviceRequest(): deviceprint = " + deviceprint);
				}
			} catch (UnsupportedEncodingException e) {
				logger.error("Error decrypting DevicePrint"+e);
			}
			deviceRequest.processFingerprint(deviceprint);
		}

		String deviceIDFromToken = null;
		
		// status flags to be added in case of mismatch between tokens
		StringBuffer tmpStatusFlags = new StringBuffer();
		// isAggegatorIP becomes true only when a manager was found, the request has an IP, and the
		// manager maps that IP to an aggregator. agg keeps that aggregator for the isValidRequest
		// check later.
		boolean isAggegatorIP = false;
		
		AggregationManager aggManager = this.getAggManager();
		Aggregator agg = null;
		if ((null != aggManager) && Utils.isNotNull(ip)) {
			agg = aggManager.getAggregatorFromIp(ip);
			if ( null != agg) {
				isAggegatorIP = true;
			}
		}
		
		// Four cases by token source: none, cookie only, FSO only, and both. The no-token case
		// returns before statusFlags, deviceID or state are touched, so deviceID keeps whatever
		// the constructor put there and REQUEST_PROCESSED is not set.
		if (!gotTokenCookie && !gotTokenFSO) {
			logger.debug("Got null for device token both from cookie and fso");
			
			if (isAggegatorIP) {
				// user from agg ip but no device => should NOT happen
				logger.warn("got no device but user is comming from an Aggregator IP: " + ip);
				AuditLogger.log("AGGREGATOR_IP_ONLY", null);
			}
			
			// we don't have any token to process and thus no device ID, we are done here!
			return;
		} else if (gotTokenCookie && !gotTokenFSO) {
			// got token from cookie only
			requestToken = devTokenFromCookie;
			if (logger.isDebugEnabled()) {
				logger.debug("Got raw device token from cookie only : '" + requestToken + "'");
			}
			// get device id from token
			deviceIDFromToken = getDeviceIDFromToken(requestToken);
		} else if ((!gotTokenCookie) && gotTokenFSO) {
			// got token from fso only
			requestToken = devTokenFromFSO;
			if (logger.isDebugEnabled()) {
				logger.debug("Got raw device token from fso only : '" + requestToken + "'");
			}
			// get device id from token
			deviceIDFromToken = getDeviceIDFromToken(requestToken);
			
			// An FSO-only token from an aggregator IP is still resolved; the missing cookie is
			// only logged and audited.
			if (isAggegatorIP) {
				// user from agg ip but no device cookie => should NOT happen
				logger.warn("got no device cookie (althogh FSO is populated)and user is comming from an Aggregator IP: " + ip);
				AuditLogger.log("AGGREGATOR_IP_ONLY", null);
			}
		} else if (gotTokenCookie && gotTokenFSO) {
			// user has both cookie and flash token
			if (!devTokenFromCookie.equalsIgnoreCase(devTokenFromFSO)) {
				// M.1 Mismatch between tokens
				
				logger.warn("device token from fso and cookie don't match: from cookie: " + devTokenFromCookie + " and from fso: " + devTokenFromFSO);
				// TOKEN_MISMATCH is only collected here. It reaches statusFlags only if processing
				// gets past the ID and aggregator checks below.
				tmpStatusFlags.append(TOKEN_MISMATCH);
				if (logger.isDebugEnabled()) {
					logger.debug("Resolving mismatch between token from cookie and fso ");
				}

				// resolve problem between both tokens and get the valid device ID
				deviceIDFromToken = getDeviceIDFromToken(devTokenFromCookie, devTokenFromFSO);
			} else {
				// M.2: if we got the same device token from cookie and from fso
				if (logger.isDebugEnabled()) {
					logger.debug("Got the same raw device token from cookie and fso : '" + devTokenFromCookie + "'");
				}
	
				// get device id from token
				requestToken = devTokenFromCookie;
				deviceIDFromToken = getDeviceIDFromToken(requestToken);
			}
		}

		// A null ID comes from a token no reader could decode or from an unresolved mismatch.
		// Returning here drops the collected flags and leaves deviceID and state unchanged.
		if (deviceIDFromToken == null) {
			// decryption error or NULL token found
			logger.warn("Can't extract device ID from token");
			return;
		}
		
		// update mdc with deviceid found
		MDCLogUtils.setLogContext("deviceidtag", deviceIDFromToken);

		// check the device against the aggregator configuration
		if (isAggegatorIP) {
			// From an aggregator IP, a device the aggregator recognizes gets the AGGREGATOR flag.
			// That flag later exempts it from the numeric-ID rule and makes populateFromDB and
			// commit skip the database. Any other device is accepted and only audited.
			if (agg.isValidRequest(deviceIDFromToken, ip)) {
				// we got an aggregator device from aggregator IP
				tmpStatusFlags.append(AGGREGATOR);
				AuditLogger.log("AGGREGATOR", null);
			} else {
				// non-aggregator device from an aggregator IP is accepted
				logger.warn("Got non-aggregator device " + deviceIDFromToken + " from aggregator IP "
						+ ip + " - accept it");
				AuditLogger.log("AGGREGATOR_IP_ONLY", null);
			}
		} else {
			// From an ordinary IP, the ID itself is checked against the aggregator list. A match
			// returns early, so the device gets no deviceID, no flags and no REQUEST_PROCESSED
			// state.
			if (null != aggManager) {
				agg = aggManager.getAggregatorFromId(deviceIDFromToken);
			}
			if (agg != null) {
				logger.warn("Got aggregator device " + deviceIDFromToken + " from non-aggregator IP " + ip);
				AuditLogger.log("AGGREGATOR_DEVICE_ONLY", null);
				// we will NOT accept agg device from a non-agg IP !
				return;
			}
		}
		
		// set status flags collected while processing the tokens
		this.statusFlags = tmpStatusFlags.toString();

		// Reached only when the request was accepted. statusFlags was just replaced, so flags
		// passed to a constructor are overwritten. Non-aggregator IDs must be numeric: an ID such
		// as "12345" is kept, while a non-numeric one from an ordinary device leaves deviceID
		// null. REQUEST_PROCESSED is set on this path even when the ID was dropped.
		if (!isStatus(AGGREGATOR) && !Utils.isNumber(deviceIDFromToken)) {
			logger.error("Extracted device id is not valid since it's not a number and yet the device is not an aggregator either: "
							+ deviceIDFromToken + "; ignoring the extracted device id.");

			// set extracted device ID value to null
			deviceIDFromToken = null;
		}

		// bind device fields for later use
		deviceID = deviceIDFromToken;

		// update state of processing
		setState(PassMarkDeviceForensics.REQUEST_PROCESSED);

		if (logger.isDebugEnabled()) {
			logger.debug("End method processDeviceRequest()");
		}
	}


	/**
	 * Resolves a mismatch between the cookie token and the flash token:
	 * 1. if neither token can be read, this method returns null
	 * 2. if only one token has a creation time, that one is used
	 * 3. if both have a creation time, the one with the most recent creation time is used
	 * (the cookie token if both are equal)
	 * 4. if neither has a creation time, the cookie token is used
	 * 
	 * @param cookieToken
	 * @param flashToken
	 * @return device id extracted from token
	 */
	String getDeviceIDFromToken(String cookieToken, String flashToken)
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Start method getDeviceIDFromToken() with [cookieToken,flashToken]: "+ cookieToken +" , "+ flashToken);
		}
		
		String deviceIDFromToken = null;
		String cookieTokenCreationTime = null;
		String flashTokenCreationTime = null;
		String selectedToken = null;
		
		// The token codec is looked up from AppContext on each call. Both tokens are read first
		// only to get their creation times, and the chosen one is read again below.
		DeviceToken dt = (DeviceToken)AppContext.getOptionalBean("deviceToken");
		
		DeviceTokenReader cookieTokenReader = dt.createReader(cookieToken);
		
		if (null != cookieTokenReader) {
			cookieTokenCreationTime = cookieTokenReader.getTokenCreateTime();
		} else {
			logger.warn("Got null cookieTokenReader returned from createReader!");
		}

		DeviceTokenReader flashTokenReader = dt.createReader(flashToken);
		if (null != flashTokenReader) {
			flashTokenCreationTime = flashTokenReader.getTokenCreateTime();
		} else {
			logger.warn("Got null flashTokenReader returned from createReader!");
		}
		
		// Case 1: returning here leaves requestToken and requestTokenReader as they were, so
		// processDeviceRequest sees a null ID and stops.
		if ((null == cookieTokenReader) && (null == flashTokenReader)) {
			// BAD token we got!
			return deviceIDFromToken;
		}
		
		// Example: cookie time "250" and flash time "120" select the cookie; "120" against "250"
		// selects the flash; "250" against "250" selects the cookie.
		if (Utils.isNotNull(cookieTokenCreationTime) && Utils.isNotNull(flashTokenCreationTime)) {
			// both token readers are valid so use the one with the most recent creation time.
			if (logger.isDebugEnabled()) {
				logger.debug("Got decrypted tokens creation time: cookie token '" + cookieTokenCreationTime + "' and flash token '" + flashTokenCreationTime + "'");
			}
			// retrieve creation times
			double cTime, fTime;
			try {
				cTime = Double.valueOf(cookieTokenCreationTime.trim());
				fTime = Double.valueOf(flashTokenCreationTime.trim());
				if (cTime > fTime) {
					// use the most recent cookie
					selectedToken = cookieToken;
				} else if (cTime < fTime) {
					// use the most recent flash
					selectedToken = flashToken;
				} else {
					// both time are EQUAL
					// use the cookie if both created at the same time!
					selectedToken = cookieToken;
				}
			} catch (NumberFormatException nfe) {
				// If either time fails to parse, selectedToken stays null. Neither branch below
				// then matches, and requestToken and requestTokenReader keep their earlier values.
				logger.warn("Can't convert token creation time: " + nfe.getMessage());
			}
		} else if (Utils.isNotNull(cookieTokenCreationTime) && (null == flashTokenCreationTime)) {
			// we got a valid cookie token and an invalid flash token so use the good one
			selectedToken = cookieToken;
		} else if ((null == cookieTokenCreationTime) && Utils.isNotNull(flashTokenCreationTime)) {
			// we got a valid flash token and an invalid cookie token so use the good one
			selectedToken = flashToken;
		} else {
			// we got two bad tokens so use the cookie ONE
			selectedToken = cookieToken;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("getDeviceIDFromToken(): selectedToken = " + selectedToken);
		}
		
		// Reference comparison works here because selectedToken only ever holds one of the two
		// parameter references, or null.
		if (selectedToken == cookieToken) {
			// The reader is created again instead of reused from above. Both requestTokenReader
			// and requestToken are stored as fields, which verifyTokenValidity and getRequestToken
			// read later.
			requestTokenReader = dt.createReader(cookieToken);
			requestToken = cookieToken;
			logger.warn("Mismatch resolved! selecting the cookie token: " + cookieToken);
		} else if (selectedToken == flashToken) {
			requestTokenReader = dt.createReader(flashToken);
			requestToken = flashToken;
			logger.warn("Mismatch resolved! selecting the flash token: " + flashToken);
		}

		// The device ID comes from requestTokenReader. If createReader returned null for the
		// selected token, the result is null even though a token was selected.
		if (null != requestTokenReader) {
			deviceIDFromToken = requestTokenReader.getDeviceID();
			if (logger.isDebugEnabled()) {
				logger.debug("Got decrypted device ID: '" + deviceIDFromToken + "' from tokenReader");
			}
		} else {
			logger.warn("Got null tokenReader returned from createReader!");
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("End method getDeviceIDFromToken()");
		}
		return deviceIDFromToken;
	}

	
	
	/**
	 * Reads one token and stores its reader in requestTokenReader as a side effect, for the later
	 * generation check. It does not set requestToken, which the callers assign before calling.
	 * Returns null when the token cannot be read.
	 */
	String getDeviceIDFromToken(String token)
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Start method getDeviceIDFromToken() with token: "+ token);
		}
		String deviceIDFromToken = null;
		
		DeviceToken dt = (DeviceToken)AppContext.getOptionalBean("deviceToken");
		
		requestTokenReader = dt.createReader(token);
		
		if (null != requestTokenReader) {
			deviceIDFromToken = requestTokenReader.getDeviceID();
			if (logger.isDebugEnabled()) {
				logger.debug("Got decrypted device ID: '" + deviceIDFromToken + "' from tokenReader");
			}
		} else {
			logger.warn("Got null tokenReader returned from createReader!");
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("End method getDeviceIDFromToken()");
		}
		return deviceIDFromToken;
	}

	
	/*
	 * Generate a PassMark device which should be PERSISTED.
	 */
	public void generateNewDeviceRecord(PassMarkUserImpl creator, UserKey requestCreator) throws PassMarkException
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Start method generateNewDeviceRecord() with parameters[creator,requestCreator]: "+ creator +" , "+ requestCreator);
		}
		// A null creator is passed on as a null key and ID, so the record gets an empty createdBy
		// string and no creator user IDs.
		UserKey creatorKey = null;
		String creatorID = null;
		if (creator != null) {
			creatorKey = creator.getUserKey();
			creatorID = creator.getUID();
		}
		generateNewDeviceRecord(creatorKey, creatorID, requestCreator);
		
		if (logger.isDebugEnabled()) {
			logger.debug("End method generateNewDeviceRecord()");
		}
	}

	
	/**
	 * Form with no creator user ID: the record's createdBy string comes from the key's toString,
	 * and the user-ID columns are not set.
	 */
	public void generateNewDeviceRecord(UserKey creator) throws PassMarkException
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Start method generateNewDeviceRecord() with creator: "+ creator);
		}
		generateNewDeviceRecord(creator, null, null);
		
		if (logger.isDebugEnabled()) {
			logger.debug("End method generateNewDeviceRecord()");
		}
	}


	/**
	 * Builds a new DeviceValue from the current request and its facts, inserts it, takes the
	 * device ID the DAO assigned, flags the device NEW_DEVICE and issues a token for it.
	 * processDeviceRequest must already have run, because currRequestFacts and currDeviceRequest
	 * are dereferenced without checks. Any exception inside, including a null dereference or a
	 * non-numeric creatorID, surfaces as a PassMarkException.
	 */
	public void generateNewDeviceRecord(UserKey creator, String creatorID, UserKey requestCreator)
			throws PassMarkException
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Start method generateNewDeviceRecord() with parameters [creator, creatorID, requestCreator]: "
							+ creator + " , " + creatorID + " , " + requestCreator);
		}
		try {
			Date createDate = null;
			String createDateString = null;
			PassMarkDeviceRequest requestAttrs = getCurrentDeviceRequest();
			
			String simId = null;
			String hardwareId = null;
			String otherId = null;
			String phoneNumber = null;
			String channelIndicatorType = null;
			String userAgent = null;
			String timezone = null;
			
			// Identifiers, user agent, channel indicator and time zone come straight from the
			// request map, while headers, IP and device print come from currRequestFacts below.
			if (requestAttrs != null) {
				createDateString = requestAttrs.get("timestamp");
				simId = requestAttrs.get("simId");
				hardwareId = requestAttrs.get("hardwareId");
				otherId = requestAttrs.get("otherId");
				phoneNumber = buildFullPhoneNumber(requestAttrs);
				userAgent = requestAttrs.get("browserString");
				channelIndicatorType = requestAttrs.get("channelIndicatorType");
				timezone = requestAttrs.get("pm_fptz");
			}
	
			// Same timestamp rule as RequestFactsImpl: a missing or unparseable value falls back
			// to the current universal time, and that one instant becomes both the create date and
			// the last date.
			if (Utils.isNull(createDateString)) {
				logger.debug("No timestamp supplied, using the current time instead");
				createDate = new java.util.Date(Utils.getCurrentUniversalTime());
			} else {
				createDate = DateTimeUtils.fromDateString(createDateString);
				if (createDate == null) {
					logger.error("Inalid time format: " + createDateString
							+ " using the current time instead");
					createDate = new java.util.Date(Utils.getCurrentUniversalTime());
				}
			}
	
			Timestamp nowTS = new Timestamp(createDate.getTime());
			
			// The IP is parsed into an InetAddress and turned back into a string, so a hostname in
			// the request is stored as the address it resolves to. A missing or unresolvable IP
			// stores null.
			InetAddress inetAddress = currRequestFacts.getIpAddress(); 
			String currIpString = null;
			if (inetAddress != null) {
				currIpString = inetAddress.getHostAddress();
			}
	
			// create a new DeviceValue
			DeviceValue devVal = new DeviceValue();
	
			devVal.setSimId(simId);
			devVal.setOtherId(otherId);
			devVal.setHardwareId(hardwareId);
			devVal.setPhoneNumber(phoneNumber);
			devVal.setTimezone(timezone);
			// The device type is derived, not copied: identifiers or a mobile user agent make it
			// MOBILE regardless of the indicator (see calculateDeviceType).
			devVal.setDeviceType(calculateDeviceType(simId, phoneNumber,
					hardwareId, otherId, channelIndicatorType, userAgent).value);
			// Create and last fields start identical, because this request is both the first and
			// the latest one seen.
			devVal.setCreateHeaderUserAgent(currRequestFacts.getHeaderUserAgent());
			devVal.setCreateHeaderAccept(currRequestFacts.getHeaderAccept());
			devVal.setCreateHeaderAcceptLanguage(currRequestFacts.getHeaderAcceptLanguage());
			devVal.setCreateIpAddress(currIpString);
			devVal.setCreateDevicePrint(currRequestFacts.getDevicePrint().toString());
			devVal.setCreateDate(nowTS);
			devVal.setLastHeaderUserAgent(currRequestFacts.getHeaderUserAgent());
			devVal.setLastHeaderAccept(currRequestFacts.getHeaderAccept());
			devVal.setLastHeaderAcceptLanguage(currRequestFacts.getHeaderAcceptLanguage());
			devVal.setLastIpAddress(currIpString);
			devVal.setLastDevicePrint(currRequestFacts.getDevicePrint().toString());
			devVal.setLastDate(nowTS);
			// New records start at generation 0; recoverFrom raises it later through
			// incrementGeneration.
			devVal.setGeneration(0);
			
			// The stored token is the one the request presented as a cookie, not the response
			// token issued below. buildDeviceValue later replaces it with the response token when
			// they differ, unless the device is ASYNC.
			devVal.setCurrDeviceToken(currDeviceRequest.get("cookieToken"));
	
			String creatorString = ""; 
			
			if (creator != null) {
				creatorString = creator.toString();
			}			
			
			// if an explicit creator ID was given, use it
			if (Utils.isNotNull(creatorID)) {
				// creatorID must be numeric. Otherwise new Integer throws NumberFormatException,
				// which the outer catch turns into a PassMarkException before anything is
				// inserted.
				devVal.setCreatedByUserID(new Integer(creatorID));
				devVal.setLastUsedByUserID(new Integer(creatorID));
			}
			
			devVal.setCreatedBy(creatorString);

			// set an initial device history object to this device
			try {
				// History seeding is optional: a missing factory or a config error is logged, and
				// the record is inserted without history. Otherwise the history starts with a
				// binding fact for the creator plus passive facts inspected from this request.
				HistoryFactory factory = (HistoryFactory) pmSystem.getConfigLookupManager()
						.getConfigLookup().lookupObject("historyFactory", null);
				if (null == factory) {
					logger.error("ConfigLookup returned null HistoryFactory");
				} else {
					BindingFact bindingFact = new BindingFact(creatorString, true,
							nowTS, RSAScore.NO_SCORE);
					HistoryFact[] facts = {bindingFact};
					history = factory.newHistory(facts);
					logger.debug("Created new device history.");
					DeviceHistoryInspector inspector = new DeviceHistoryInspector();
					ForensicFactSet enrollmentFacts = new ForensicPassiveFactSet();
					inspector.inspect(enrollmentFacts, currRequestFacts, true,
							nowTS, RSAScore.NO_SCORE);
					history.add(enrollmentFacts);
					// Serialized with a 4000 argument, matching the 4000 default that
					// validateDeviceValue uses for the history column.
					String ipHistoryString = history.toSerializedString(4000);
					devVal.setIpHist(ipHistoryString);
					if (logger.isDebugEnabled()) {
						logger.debug("Writing initial device history value of "
								+ ipHistoryString);
					}
				}
			} catch (PassMarkConfigException e) {
				logger.error("Unable to create historyFactory bean!",e);
			}
	
			// insert into db
			dv = dao.add(devVal);
	
			// The DAO assigns the ID: dv is replaced by what add returns and deviceID is read from
			// it, so nothing before this point knows the ID.
			deviceID = dv.getDeviceID(); // set deviceID on insert
	
			// set status to new
			addStatus(NEW_DEVICE);
	
			// reset the response token so that it is generated for the new device ID
			responseToken = null;
	
			// responseToken was cleared just before, so this call builds a token for the new ID
			// instead of returning one cached for an earlier ID.
			String devToken = getToken();
			if (logger.isDebugEnabled()) {
				logger.debug("registerDevice registered new device w/ ID=" + deviceID
						+ " and deviceToken=" + devToken);
			}
	
			// we have populated the device ID so we must update MDC
			MDCLogUtils.setLogContext("deviceidtag", deviceID);
			AuditLogger.log("DEVICE_ID_CREATED", null);
	
			// we have a new record
			generalChange = true;
		} catch (Exception e) {
			if (logger.isDebugEnabled()) {
				logger.debug("End method generateNewDeviceRecord() with ERROR : " + e.getMessage());
			}
			throw new PassMarkException(e);
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("End method generateNewDeviceRecord()");
		}
	}


	/**
	 * Populates PassMarkDeviceImpl object with DB value using deviceID
	 * attribute of this object
	 * 
	 * @return false if device value does not exist in DB or it's an AGGREGATOR or a DISABLED device; true if device exists.
	 */
	protected boolean populateFromDB()
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Start method populateFromDB()  ");
		}
		// Without an ID nothing is looked up, and unlike a failed lookup the device is not marked
		// UNREGISTERED.
		if (Utils.isNull(deviceID)) {
			logger.error("Cannot populate a device with null ID");
			if (logger.isDebugEnabled()) {
				logger.debug("End method populateFromDB()");
			}
			return false;
		}

		// Aggregator and disabled devices have no record to load. statusFlags is still empty when
		// the String constructor calls this method, so that constructor reaches the lookup
		// whenever the ID is present.
		if (isStatus(AGGREGATOR) || isStatus(DISABLED)) {
			logger.debug("Device " + deviceID + " is an AGGREGATOR or a DISABLED device - do not do DB lookup");
			if (logger.isDebugEnabled()) {
				logger.debug("End method populateFromDB()");
			}
			return false;
		}

		// do a db lookup using device ID
		try {
			// A DAO exception is logged and handled like a missing record. dv keeps its earlier
			// value, which is null when this is called from the String constructor.
			dv = dao.get(deviceID);
		} catch (Exception e) {
			logger.error("Caught exception",e);
		}

		if (dv == null) {
			logger.error("Couldn't find deviceID '" + deviceID + "' in DB");

			// mark PassMarkDevice object as unregistered!
			addStatus(com.rsa.csd.api.PassMarkDevice.UNREGISTERED);
			if (logger.isDebugEnabled()) {
				logger.debug("End method populateFromDB()");
			}
			return false;
		}

		// found the dv now populate this object from it
		populateFromDeviceValue(dv);
		if (logger.isDebugEnabled()) {
			logger.debug("End method populateFromDB()");
		}
		return true;
	}


	/**
	 * Runs two checks in order and stops at the first failure. The historic-token check runs only
	 * when requested and a stored token exists; the generation check runs next. Example: after one
	 * recovery the record holds generation 1 while an old token carries 0, so the result is false.
	 * requestTokenReader must be non-null, since the generation is read from it unconditionally.
	 */
	public boolean verifyTokenValidity(boolean doDeviceTokenTheftCheck)
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Start method verifyTokenValidity() with doDeviceTokenTheftCheck: "+ doDeviceTokenTheftCheck);
		}
		boolean isTokenValid = true;
		
		// Exact, case-sensitive comparison with the token stored on the record, whereas
		// processDeviceRequest compares the cookie and FSO tokens ignoring case.
		if (doDeviceTokenTheftCheck && Utils.isNotNull(historicToken) &&
				!historicToken.equals(requestToken)) {
			// HT. check historic token theft
			// if asked, verify if hist token is equal to request token
			// if not the same then return false immediately
			
			isTokenValid = false;
			String errMsg =  "Token mismatch: DeviceID " + deviceID +
				" requestToken = " + requestToken + 
					" historicToken = " + historicToken;
					
			logger.warn(errMsg);
			
			if (logger.isDebugEnabled()) {
				logger.debug("End method verifyTokenValidity() isTokenValid = " + isTokenValid);
			}
			return isTokenValid;
		} 
			
		// G. check device generation
		// if the generation from presented token does NOT match the generation from database
		// then bail out
		int dbGeneration = this.getRecoveryGeneration();
		int tokenGeneration = requestTokenReader.getDeviceGeneration();

		if (dbGeneration != tokenGeneration) {
			isTokenValid = false;
			String errMsg =  "Device generation mismatch: DeviceID " + deviceID +
			" requestTokenGeneration = " + tokenGeneration + 
				" deviceRecordGeneration = " + dbGeneration;

			logger.warn(errMsg);
			if (logger.isDebugEnabled()) {
				logger.debug("End method verifyTokenValidity() isTokenValid = " + isTokenValid);
			}
			return isTokenValid;
		}

		
		if (logger.isDebugEnabled()) {
			logger.debug("End method verifyTokenValidity() isTokenValid = " + isTokenValid);
		}
		return isTokenValid;
	}

	
	/**
	 * Builds a device from a live request only. No record is loaded, and the first facts are
	 * copied from the request so a new device's age starts at 0.
	 */
	protected PassMarkDeviceImpl(PassMarkDeviceRequest deviceRequest)
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Start method PassMarkDeviceImpl() with deviceRequest: "+ deviceRequest);
		}
		bindingsCount = 0;
		processDeviceRequest(deviceRequest);
		// Must follow processDeviceRequest, which fills currRequestFacts;
		// populateFromDeviceRequest copies its timestamp.
		populateFromDeviceRequest(deviceRequest);
		if (logger.isDebugEnabled()) {
			logger.debug("End method PassMarkDeviceImpl()");
		}
	}

	/**
	 * Builds a device from a known ID and record plus the current request. processDeviceRequest
	 * can overwrite the preset values: it replaces statusFlags when it gets past its checks, and
	 * it assigns requestToken whenever the request carries a token. populateFromDeviceValue then
	 * reassigns deviceID from a non-null dv.
	 */
	protected PassMarkDeviceImpl(String deviceID, DeviceValue dv, PassMarkDeviceRequest deviceRequest,
			String statusFlags, String devToken)
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Start method PassMarkDeviceImpl() with parameters [deviceID ,dv ,deviceRequest ,statusFlags ,devToken]: "+ deviceID +" , "+ dv +" , "+ deviceRequest +" , "+ statusFlags +" , "+ devToken);
		}
		this.deviceID = deviceID;
		this.statusFlags = statusFlags;
		requestToken = devToken;
		processDeviceRequest(deviceRequest);
		populateFromDeviceValue(dv);
		if (logger.isDebugEnabled()) {
			logger.debug("End method PassMarkDeviceImpl()");
		}
	}

	/**
	 * Simple constructor for PassMarkDevice object created based on a
	 * device value (fetched from database)
	 * 
	 * @param dv
	 */
	protected PassMarkDeviceImpl(DeviceValue dv)
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Start method PassMarkDeviceImpl() with DeviceValue: "+ dv);
		}
		// dv must be non-null here. No request is processed, so currRequestFacts stays null and
		// getAge returns -1 for such a device.
		deviceID = dv.getDeviceID();
		populateFromDeviceValue(dv);
		if (logger.isDebugEnabled()) {
			logger.debug("End method PassMarkDeviceImpl()");
		}
	}

	/**
	 * Constructor that populates a PassmMarkDevice object from a database record 
	 * based on the deviceID. If the deviceID is not registered in to the database,
	 * a PassMarkDevice object will be returned with tag UNREGISTERED.
	 * @param deviceID
	 */
	protected PassMarkDeviceImpl(String deviceID)
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Start method PassMarkDeviceImpl() with deviceID: "+ deviceID);
		}
		this.deviceID = deviceID;
		// No request facts are built here either. The result of populateFromDB is dropped, so
		// whether a record was found shows only through dv or the UNREGISTERED status.
		populateFromDB();
		if (logger.isDebugEnabled()) {
			logger.debug("End method PassMarkDeviceImpl()");
		}
	}


	/**
	 * Commits the device changes to the device database.
	 * @throws PassMarkException 
	 */
	@Override
	public void commit() throws PassMarkException
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Start method commit()  ");
		}
		// These devices are never written, and their state is left as it was.
		if (isStatus(AGGREGATOR) || isStatus(DISABLED)) {
			logger.debug("No need to commit history for device: " + deviceID + " with status of " + getState());
			return;
		}

		// check if any changes have been made to the device record
		DeviceValue deviceValue = buildDeviceValue();

		// buildDeviceValue ran first because it raises the change flags tested here. generalChange
		// with doDeviceCommit gives a full update. Otherwise, lastAccessChange with doDeviceCommit
		// gives the IP and last-access update, and any other raised flag gives a token-only write.
		// Example: generalChange true but doDeviceCommit false ends in updateCurrentDeviceToken.
		// With neither flag raised, nothing is written.
		try {
			// don't try to update/insert empty device value object
			if (generalChange || lastAccessChange) {
				if (generalChange && doDeviceCommit) {
					logger.debug("Updating device");
					dao.update(deviceValue);
				} else if (lastAccessChange && doDeviceCommit) {
					logger.debug("Updating device partially");
					dao.updateDeviceIpAndLastAccess(deviceValue);
				} else {
					logger.debug("Updating device token only");
					dao.updateCurrentDeviceToken(deviceValue);
				}

				// reset change flags after the update
				generalChange = false;
				lastAccessChange = false;

				setState(PassMarkDeviceForensics.PERSISTED);
			}
		} catch (Exception e) {
			logger.error("Caught exception when doing DeviceDAO.update: " + e.getMessage(),e);
			if (logger.isDebugEnabled()) {
				logger.debug("End method commit() with ERROR : " + e.getMessage());
			}
			throw new PassMarkException(e);
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("End method commit()");
		}
		return;
	}

	/**
	 * Returns the creation-time user agent from the record, not the latest one; null when no
	 * record is loaded.
	 */
	@Override
	public String getUserAgent()
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Start method getUserAgent() ");
		}
		if (dv == null){
			if (logger.isDebugEnabled()) {
				logger.debug("End method getUserAgent()");
			}
			return null;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("End method getUserAgent()");
		}
		return dv.getCreateHeaderUserAgent();
	}
	
	/**
	 * Creation timestamp from the record, or null before a record is loaded.
	 */
	@Override
	public Timestamp getCreateDate()
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Start method getCreateDate() ");
		}
		if (dv == null){
			if (logger.isDebugEnabled()) {
				logger.debug("End method getCreateDate()");
			}
			return null;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("End method getCreateDate()");
		}
		return dv.getCreateDate();
	}


	/**
	 * Address stored when the record was created, or null without a record; getIPAddress returns
	 * the same value.
	 */
	@Override
	public String getCreateIP()
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Start method getCreateIP() ");
		}
		if (dv == null){
			if (logger.isDebugEnabled()) {
				logger.debug("End method getCreateIP()");
			}
			return null;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("End method getCreateIP()");
		}
		return dv.getCreateIpAddress();
	}


	/**
	 * createdBy string stored on the record. For records made by generateNewDeviceRecord, this is
	 * the creator key's toString or an empty string.
	 */
	@Override
	public String getCreatedBy()
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Start method getCreatedBy() ");
		}
		if (dv == null){
			if (logger.isDebugEnabled()) {
				logger.debug("End method getCreatedBy()");
			}
			return null;
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("End method getCreatedBy()");
		}
		return dv.getCreatedBy();
	}

	/**
	 * The request last passed to processDeviceRequest, or null for devices built from a record or
	 * an ID.
	 */
	@Override
	public PassMarkDeviceRequest getCurrentDeviceRequest()
	{
		return currDeviceRequest;
	}

	/**
	 * Returns the age in milliseconds of this device, i.e. the time between
	 * the first request and the current request
	 * 
	 * @return age in milliseconds, or -1 if it cannot be determined
	 */
	@Override
	public long getAge()
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Start method getAge() ");
		}
		
		// First facts come from the record's create columns or, for a new device, from the current
		// request; without them the age is unknown.
		if (firstRequestFacts == null) {
			logger.error("creation request facts is null");
			if (logger.isDebugEnabled()) {
				logger.debug("End method getAge() with ERROR");
			}
			return -1;
		}

		if (firstRequestFacts.getTimestamp() == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("creation request facts does not contain creation time in device: " + deviceID);
			}
			if (logger.isDebugEnabled()) {
				logger.debug("End method getAge() ");
			}
			return -1;
		}

		// This branch only logs; execution continues to the current-facts checks.
		if (getState() == PassMarkDeviceForensics.POPULATED_FROM_DB || getState() == PassMarkDeviceForensics.HISTORY_PROCESSED) {
			if (logger.isDebugEnabled()) {
				logger.debug("Device object populated from DB");
			}
			if (logger.isDebugEnabled()) {
				logger.debug("End method getAge() ");
			}
		}
		
		if (currRequestFacts == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("no currRequestFacts for device request");
			}
			if (logger.isDebugEnabled()) {
				logger.debug("End method getAge() ");
			}
			return -1;
		}

		if (currRequestFacts.getTimestamp() == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("currRequestFacts's timestamp is null");
			}
			if (logger.isDebugEnabled()) {
				logger.debug("End method getAge() ");
			}
			return -1;
		}

		// Example: a record created at 1,000 ms and a current request at 61,000 ms give an age of
		// 60,000 ms. A new device built from a request gets 0, because its first timestamp is
		// copied from the current facts.
		long now = currRequestFacts.getTimestamp().getTime();
		long created = firstRequestFacts.getTimestamp().getTime();
		
		// return difference in milliseconds
		if (logger.isDebugEnabled()) {
			logger.debug("End method getAge() ");
		}
		return now - created;
	}

	@Override
	public String getDeviceID()
	{
		return deviceID;
	}
	
	/**
	 * Returns the creation-time IP from the record, or null without one.
	 */
	public String getIPAddress() {
		if (dv == null) return null;
		return dv.getCreateIpAddress();
	}

	// Adds given ForensicFactSet to the history of device.
	public void addAccessHistory(ForensicFactSet facts)
	{
		// Facts are dropped when no history exists, for example before any record is loaded or
		// when the history factory was unavailable.
		if (history == null) {
			logger.debug("history is null, not able to add history facts.");
			return;
		}
		history.add(facts);
	}

	@Override
	public History getAccessHistory()
	{
		return history;
	}

	public RequestFacts getFirstRequestFacts()
	{
		return firstRequestFacts;
	}

	/**
	 * Replacing the first facts changes what buildDeviceValue writes to the create columns and
	 * what getAge measures from.
	 */
	public void setFirstRequestFacts(RequestFacts firstRequestFacts)
	{
		this.firstRequestFacts = firstRequestFacts;
	}

	public RequestFacts getLastRequestFacts()
	{
		return lastRequestFacts;
	}

	public void setLastRequestFacts(RequestFacts lastRequestFacts)
	{
		this.lastRequestFacts = lastRequestFacts;
	}

	@Override
	public State getState()
	{
		return state;
	}

	/**
	 * State changes are logged as transitions; no ordering between states is enforced.
	 */
	public void setState(State state)
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Device " + deviceID + " changed state from " + this.state + " to " + state);
		}
		
		this.state = state;
	}

	/**
	 * Requires a loaded record: the asserts only fire with assertions enabled, and otherwise a
	 * differing score on a null dv fails with a NullPointerException. The score is stored as a
	 * decimal string, so 70 becomes "70". generalChange is raised only when the new score differs
	 * from the current one.
	 */
	public void setRiskScore(RSAScore newScore)
	{
		assert(dv != null);
		assert(newScore != null);

		// get current score
		RSAScore currScore = getRiskScore();

		if (!currScore.equals(newScore)) {
			generalChange = true;

			// change the scoring value in device value as well
			dv.setRiskScore(Integer.toString(newScore.getScore()));
		}
	}

	/**
	 * Replaces only the request token string. requestTokenReader, and so the generation checked by
	 * verifyTokenValidity, is untouched.
	 */
	public void setToken(String token)
	{
		this.requestToken = token;
	}

	/**
	 * Increments the generation count of the token
	 */
	public int incrementGeneration()
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Start method incrementGeneration() ");
		}
		// Requires a loaded record. Example: generation 2 becomes 3, is returned, and raises
		// generalChange so commit writes it. A cached responseToken is not rebuilt here; callers
		// must clear it, as recoverFrom does.
		generalChange = true;
		int generation = dv.getGeneration();
		generation++;
		dv.setGeneration(generation);
		if (logger.isDebugEnabled()) {
			logger.debug("End method incrementGeneration()");
		}
		return generation;
	}

	@Override
	public String getToken()
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Start method getToken() ");
		}
		// only build a new token if none has been generated yet
		if (Utils.isNull(responseToken)) {
			// Built only when nothing is cached. The token carries the current deviceID, the
			// record generation (0 without a record) and the request map, and it stays cached
			// until responseToken is cleared.
			int deviceGeneration = this.getRecoveryGeneration();

			DeviceToken dt = (DeviceToken)AppContext.getOptionalBean("deviceToken");
			DeviceTokenWriter tokenWriter = dt.createWriter((currDeviceRequest != null ? currDeviceRequest.toMap() : null), deviceID, deviceGeneration);
			responseToken = tokenWriter.getToken();
			}
		
		if (logger.isDebugEnabled()) {
			logger.debug("End method getToken()");
		}
		return responseToken;
	}


	public String getRequestToken()
	{
		return this.requestToken;
	}

	/**
	 * Returns the record's createdBy string, so a record must be loaded.
	 */
	public String getUserId()
	{
		return dv.getCreatedBy();
	}

	@Override
	public boolean isStatus(Status status)
	{
		// True when the status's string occurs anywhere in statusFlags; for example, after adding
		// two statuses, either one is found.
		return this.statusFlags.indexOf(status.toString()) >= 0;
	}

	public void addStatus(Status status)
	{
		// Null is ignored. Adding a status twice appends it twice, which isStatus does not
		// distinguish.
		if (status != null) {
			this.statusFlags = this.statusFlags + status.toString();
		}
	}

	@Override
	public RequestFacts getCurrentFacts()
	{
		return this.currRequestFacts;
	}

	@Override
	public RequestFacts getFirstFacts()
	{
		return this.firstRequestFacts;
	}

	/**
	 * Returns null in every case; the device history kept here is available through
	 * getAccessHistory instead.
	 */
	@Override
	public DeviceHistory getHistory()
	{
		return null;
	}

	@Override
	public RequestFacts getLastFacts()
	{
		return this.lastRequestFacts;
	}

	@Override
	public int getRecoveryGeneration()
	{
		// 0 without a record, matching the generation a new record starts with.
		if (dv == null){
			return 0;
		}
		
		return dv.getGeneration();
	}

	public RSAScore getRiskScore()
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Start method getRiskScore() ");
		}
		RSAScore riskScore = null;
		if(dv == null){
			riskScore = RSAScore.MIN_SCORE;
		} else {
			String riskScoreString = dv.getRiskScore();
			// No record, or an empty or missing stored score, gives MIN_SCORE. Otherwise the
			// stored decimal string is parsed: "45" gives a score of 45, and a non-numeric string
			// throws NumberFormatException.
			if (Utils.isNull(riskScoreString)) {
				riskScore = RSAScore.MIN_SCORE;
			} else {
				riskScore = new RSAScore(Integer.parseInt(riskScoreString));
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("End method getRiskScore()");
		}
		return riskScore;
	}

	/**
	 * Builds the DeviceValue from this device to be committed to the database
	 */
	@SuppressWarnings("deprecation")
	protected DeviceValue buildDeviceValue()
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Start method buildDeviceValue() ");
		}
		
		// Both asserts are checked only when assertions are enabled; the null checks below handle
		// these cases anyway.
		assert(firstRequestFacts != null);
		assert(currRequestFacts != null);

		// An empty record is created when none was loaded, so the method can build a full value
		// for a device that never had one.
		if (dv == null) {
			logger.debug("device value object is null; instantiating it.");
			dv = new DeviceValue();
		}

		dv.setDeviceID(deviceID);

		// only set device history if there's a history available
		if (history != null) {
			// Serialized with the same 4000 argument as at creation. Only a changed string is
			// written, and that raises lastAccessChange.
			String ipHistoryString = history.toSerializedString(4000);
			if (Utils.isChanged(dv.getIpHist(), ipHistoryString)) {
				if (logger.isDebugEnabled()) {
					logger.debug("Writing encoded device history value of " + ipHistoryString);
				}
				dv.setIpHist(ipHistoryString);
				lastAccessChange = true;
			}
		}

		// ASYNC devices neither build nor store a response token here. For the others, getToken
		// builds the token if needed, and a changed one is stored and raises lastAccessChange.
		if (!isStatus(ASYNC)) {
			// store the current response token
			String currResponseToken = getToken();
			if (Utils.isChanged(dv.getCurrDeviceToken(), currResponseToken)) {
				dv.setCurrDeviceToken(currResponseToken);
				lastAccessChange = true;
			}
		}
		
		// The count set through setBindingCount reaches dv here. setBindingCount already raised
		// generalChange; this step adds lastAccessChange.
		if (bindingsCount != dv.getBindingsCount()) {
			lastAccessChange = true;
			dv.setBindingsCount(bindingsCount);
		}

		// 3. set first facts
		if (firstRequestFacts != null) {
			// Creation device print
			String createDevicePrintString = null;
			if (firstRequestFacts.getDevicePrint() != null) {
				createDevicePrintString = firstRequestFacts.getDevicePrint().toString();
			}
			// The create columns are overwritten from the first facts on each build without
			// raising any flag, so they reach the database only when another change triggers a
			// write.
			dv.setCreateDevicePrint(createDevicePrintString);
			 
			if (firstRequestFacts.getTimestamp() != null) {
			    dv.setCreateDate(new java.sql.Timestamp(firstRequestFacts.getTimestamp().getTime()));
			}
			
			dv.setCreateIpAddress(firstRequestFacts.getStringedIpAddress());
			dv.setCreateHeaderAccept(firstRequestFacts.getHeaderAccept());
			dv.setCreateHeaderAcceptLanguage(firstRequestFacts.getHeaderAcceptLanguage());
			dv.setCreateHeaderUserAgent(firstRequestFacts.getHeaderUserAgent());
			
			// Identifier columns are shared between first and current facts. They are set from the
			// first facts here, and the current-facts section below replaces them wherever
			// Utils.isChanged reports a difference, so the current request's identifiers end up
			// stored.
			String simId = firstRequestFacts.getSimId();
			dv.setSimId(simId);
			String otherId = firstRequestFacts.getOtherId();
			dv.setOtherId(otherId);
			String hardwareId = firstRequestFacts.getHardwareId();
			dv.setHardwareId(hardwareId);
			String timezone = firstRequestFacts.getTimezone();
			dv.setTimezone(timezone);
			String phoneNo = firstRequestFacts.getPhoneNumber();
			dv.setPhoneNumber(phoneNo);
			String userAgent = firstRequestFacts.getHeaderUserAgent();
			// The type computed from the first facts may be replaced by the current-facts check
			// below.
			ChannelIndicatorType tempType = calculateDeviceType(simId, phoneNo,
					hardwareId, otherId,
					firstRequestFacts.getChannelIndicatorType(), userAgent);
			dv.setDeviceType(tempType.value);
		} else {
			//if first creation fact is null, failed to transfer its attributes to db fields.
			logger.info("creation request facts is null for device " + getDeviceID()
					+ " failed to set creation facts.");
		}

		// 4. set last facts
		if (currRequestFacts != null) {

			// Last device print
			String currentDevicePrintString = null;
			DevicePrint currDevicePrint = currRequestFacts.getDevicePrint();
			if (currDevicePrint != null) {
				currentDevicePrintString = currDevicePrint.toString();
			}
			String lastDevicePrintString = dv.getLastDevicePrint();
			// A changed last device print counts as a general change. The flag chosen per column
			// decides how much commit writes.
			if (Utils.isChanged(currentDevicePrintString, lastDevicePrintString)) {
				dv.setLastDevicePrint(currentDevicePrintString);
				generalChange = true;
			}

			// The last date is refreshed on every build but raises no flag, so a build with no
			// other difference writes nothing in commit.
			java.util.Date currTimestamp = currRequestFacts.getTimestamp();
			if (currTimestamp != null) {
				dv.setLastDate(new Timestamp(currTimestamp.getTime()));
			}

			// IP and last-user changes count as last-access changes, matching the partial update
			// path in commit; header and identifier changes below count as general changes.
			String currIpString = currRequestFacts.getStringedIpAddress();
			if (Utils.isChanged(dv.getLastIpAddress(), currIpString)) {
				dv.setLastIpAddress(currIpString);
				lastAccessChange = true;
			}
			String currAccept = currRequestFacts.getHeaderAccept();

			if (Utils.isChanged(dv.getLastHeaderAccept(), currAccept)) {
				dv.setLastHeaderAccept(currAccept);
				generalChange = true;
			}
			String currAcceptLang = currRequestFacts.getHeaderAcceptLanguage();
			if (Utils.isChanged(dv.getLastHeaderAcceptLanguage(), currAcceptLang)) {
				dv.setLastHeaderAcceptLanguage(currAcceptLang);
				generalChange = true;
			}

			String currUserAgent = currRequestFacts.getHeaderUserAgent();
			if (Utils.isChanged(dv.getLastHeaderUserAgent(), currUserAgent)) {
				dv.setLastHeaderUserAgent(currUserAgent);
				generalChange = true;
			}
			
			int currUserID = currRequestFacts.getUserId();
			// The current value comes from setCurrentUserId on the current facts.
			if(currUserID != dv.getLastUsedByUserID()){
				dv.setLastUsedByUserID(currUserID);
				lastAccessChange = true;
			}
			
			String currSimId = currRequestFacts.getSimId();
			if(Utils.isChanged(dv.getSimId(), currSimId)) {
				dv.setSimId(currSimId);
				generalChange = true;
			}
			
			String currOtherId = currRequestFacts.getOtherId();
			if(Utils.isChanged(dv.getOtherId(), currOtherId)) {
				dv.setOtherId(currOtherId);
				generalChange = true;
			}
			
			String currHardwareId = currRequestFacts.getHardwareId();
			if(Utils.isChanged(dv.getHardwareId(), currHardwareId)) {
				dv.setHardwareId(currHardwareId);
				generalChange = true;
			}
			
			String currTimezone = currRequestFacts.getTimezone();
			if(Utils.isChanged(dv.getTimezone(), currTimezone)) {
				dv.setTimezone(currTimezone);
				generalChange = true;
			}
			
			String currPhoneNumber = currRequestFacts.getPhoneNumber();
			if(Utils.isChanged(dv.getPhoneNumber(), currPhoneNumber)) {
				dv.setPhoneNumber(currPhoneNumber);
				generalChange = true;
			}
			
			String currChannelIndicatorType = currRequestFacts.getChannelIndicatorType();
			String userAgent = currRequestFacts.getHeaderUserAgent();
			// The stored type is compared with the raw channel indicator string, while the value
			// written is the recomputed type. The two can therefore differ even when the
			// recomputed type would not change, and each difference rewrites the type and raises
			// generalChange.
			if(Utils.isChanged(dv.getDeviceType(), currChannelIndicatorType)) {
				dv.setDeviceType(calculateDeviceType(currSimId, currPhoneNumber,currHardwareId, currOtherId, currChannelIndicatorType, userAgent).value);
				generalChange = true;
			}
		} else {
			logger.info("current request facts is null for device " + getDeviceID()
					+ " failed to transfer current facts to last access.");
		}

		// validate device value
		boolean valid = validateDeviceValue();

		// Validation blanks oversized fields in dv. Its result is only logged, so the value is
		// returned and committed either way.
		if (!valid) {
			logger.warn("device value to be inserted into db is not valid.");
		}

		// HISTORYFIED is set on every build, whether or not anything changed.
		setState(PassMarkDeviceForensics.HISTORYFIED);
		
		if (logger.isDebugEnabled()) {
			logger.debug("End method buildDeviceValue()");
		}
		return dv;
	}
	
	// determines the channel type from the channel indicator, the device identifiers (sim/phone/other/hardware id) and the user agent
	public static ChannelIndicatorType calculateDeviceType(String simId, String phoneNo, String hardwareId, String otherId, String channelIndicator, String userAgent)
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Start method calculateDeviceType() with parameters:[simId, phoneNo, hardwareId, otherId, originalType] " 
			+  simId +" , " +  phoneNo +" , " +  hardwareId +" , " +  otherId +" , " +  channelIndicator);
		}
		// Starts from WEB. A recognized indicator replaces it; an unrecognized one makes
		// fromString throw IllegalStateException, and WEB is kept.
		ChannelIndicatorType deviceType = ChannelIndicatorType.WEB;
		if (Utils.isNotNull(channelIndicator)) {
			try {
				deviceType = ChannelIndicatorType.fromString(channelIndicator);
			} catch (java.lang.IllegalStateException e){
				logger.warn("Channel indicator value not recognized (" + channelIndicator + "). using default WEB value.");
			}
		}
		
		// Any identifier or a mobile user agent forces MOBILE, overriding the indicator. Example:
		// an indicator parsed as WEB plus a non-empty simId gives MOBILE. No indicator and a user
		// agent the detector does not classify as mobile stays WEB.
		if (ChannelIndicatorType.MOBILE.value.equals(channelIndicator)
				|| Utils.isNotNull(simId) || Utils.isNotNull(phoneNo)
				|| Utils.isNotNull(hardwareId) || Utils.isNotNull(otherId) 
				|| isMobile(userAgent)){
			deviceType = ChannelIndicatorType.MOBILE;
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("End method calculateDeviceType()");
		}
		
		return deviceType;
	}
	private static boolean isMobile(String userAgent)
	{
		// No user agent means not mobile, without consulting the detector bean.
		if (Utils.isNull(userAgent)){
			return false;
		}
		
		// The detector bean is fetched from AppContext on each call.
		DeviceTypeDetector deviceTypeDetector = (DeviceTypeDetector)AppContext.getOptionalBean(DEVICE_TYPE_DETECTOR);
		return deviceTypeDetector.getDeviceType(userAgent) == DeviceType.MOBILE; 
	}
	
	/**
	 * Picks one of three configuration switches by channel: mobile app, mobile browser or web.
	 * Example: a mobile user agent with no identifiers is MOBILE but not an app, so the
	 * mobile-browser switch decides.
	 */
	public static  boolean isDeviceRecoveryEnabled(String simId, String phoneNo, String hardwareId, String otherId, String channelIndicator, String userAgent, DeviceConfigService configService){
		boolean deviceRecoveryEnabled = true;
		
		if (ChannelIndicatorType.MOBILE.equals(calculateDeviceType(simId, phoneNo, hardwareId, otherId, channelIndicator,userAgent))){
			if (isMobileApp(simId, phoneNo, hardwareId, otherId, channelIndicator, userAgent)){
				deviceRecoveryEnabled = configService.getEnableDeviceRecoveryMobileApp();				
			} else {
				deviceRecoveryEnabled = configService.getEnableDeviceRecoveryMobileBrowser();				
			}
		} else {
			deviceRecoveryEnabled = configService.getEnableDeviceRecoveryWeb();	
		}
		
		return deviceRecoveryEnabled;
		
	}
	
	/**
	 * Any identifier already makes calculateDeviceType return MOBILE, so this is true exactly when
	 * at least one of simId, phoneNo, hardwareId or otherId is present. A mobile user agent alone
	 * is not enough.
	 */
	public static boolean isMobileApp(String simId, String phoneNo, String hardwareId, String otherId, String channelIndicator, String userAgent){
		if (ChannelIndicatorType.MOBILE.equals(calculateDeviceType(simId, phoneNo, hardwareId, otherId, channelIndicator, userAgent))
				&& (Utils.isNotNull(simId) || Utils.isNotNull(phoneNo) || Utils.isNotNull(hardwareId) || Utils.isNotNull(otherId))
		) {
			return true;
		}
		return false;
	}
	
	/**
	 * Tries to recover the request device from the given candidate devices.
	 * 
	 * @return the matched device, as selected by DeviceRecoveryHelper.
	 */
	public  PassMarkDeviceImpl verifyDeviceDetails(PassMarkDeviceImpl requestDevice, List candidates, PassMarkUser pmUser, DeviceIdentifierParams deviceIdentifierParams){
		// Works on the requestDevice argument, not on this object, and delegates the actual
		// matching to DeviceRecoveryHelper. requestDevice must be non-null, because its ID is read
		// when debug logging is on.
		if (logger.isDebugEnabled()) {
			logger.debug("Start method verifyDeviceDetails() with deviceID: "+ requestDevice.getDeviceID());
		}
		PassMarkDeviceImpl matchedDevice = null;
		matchedDevice = DeviceRecoveryHelper.recoverDevice(requestDevice, candidates, pmUser, deviceIdentifierParams);
		return matchedDevice;
	}

	/**
	 * Loads the object from a record. It migrates the record, reads or recreates its history, and
	 * rebuilds deviceID, historicToken, the bindings count and the first and last facts, ending in
	 * HISTORY_PROCESSED. A null record only sets dv to null and the state to POPULATED_FROM_DB.
	 */
	public void populateFromDeviceValue(DeviceValue deviceValue)
	{
	    if (logger.isDebugEnabled()) {
	        logger.debug("Start method populateFromDeviceValue() with deviceValue: "+ deviceValue);
	    }
	    dv = deviceValue;

	    setState(PassMarkDeviceForensics.POPULATED_FROM_DB);
	    // migrate older devices
	    try {
	        // Migration runs with dv already set and may change it. Any migration exception is
	        // logged and ignored, and a reported change raises generalChange so the migrated
	        // record is written.
	        boolean changed = DeviceMigrator.migrate(this);
		    if (changed) generalChange = true;
	    } catch (Exception e) {
	    	logger.error("Migration error: "+e.getMessage());
	    	// non fatal;
	    }
	    if(dv != null){
	    	HistoryFactory factory = null;

	    	try {
	    		factory = (HistoryFactory) pmSystem.getConfigLookupManager()
	    				.getConfigLookup().lookupObject("historyFactory", null);

	    		// A missing factory raises a configuration alarm and leaves history holding
	    		// whatever it had before.
	    		if (factory == null) {
	    			AlarmLogger.alarmEvent(AlarmLogger.CONFIG,
	    					"Unable to load historyFactory configuration");
	    		} else {
	    			// A history that fails to parse is logged and ignored.
	    			history = factory.fromString(dv.getIpHist()); 
	    			logger.debug("Read device history from database");
	    		}
	    	} catch (PassMarkException e) {
	    		logger.error("Could not parse device history read from database (corrupt or outdated), will ignore it");
	    		logger.debug("Exception on failed attempt to read:", e);
	    	}

	    	// create a fresh history if none could be read or a refresh is requested
	    	if ((history == null || history.isRefreshHistory()) && factory != null) {
	    		// A fresh, empty history replaces a missing one or one that asks to be refreshed,
	    		// but only when the factory is available.
	    		HistoryFact facts[] = new HistoryFact[0];
	    		history = factory.newHistory(facts);
	    		logger.debug("Created new device history");
	    	}
	    	// deviceID is taken from the record here, overriding whatever the caller set.
	    	deviceID = dv.getDeviceID();
	    	// The stored token becomes historicToken for the theft check in verifyTokenValidity.
	    	historicToken = dv.getCurrDeviceToken();

	    	// initialize bindings count
	    	bindingsCount = dv.getBindingsCount();

	    	// First facts mirror the create columns, with the stored print string wrapped back
	    	// into a DevicePrint.
	    	firstDevicePrint = new DevicePrint(dv.getCreateDevicePrint());
	    	// populate the first and last facts
	    	// from the values in deviceValue which is persisted in database
	    	firstRequestFacts = new RequestFactsImpl(firstDevicePrint,
	    			dv.getCreateIpAddress(), dv.getCreateHeaderAccept(),
	    			dv.getCreateHeaderAcceptLanguage(),
	    			dv.getCreateHeaderUserAgent(),
	    			dv.getCreateDate(), dv.getCreatedByUserID(), dv.getCreatedBy(),
	    			dv.getSimId(), dv.getOtherId(), dv.getHardwareId(), dv.getPhoneNumber(), dv.getDeviceType(), dv.getTimezone());

	    	// Last facts mirror the last-access columns. The user name is not stored for the last
	    	// access, so it is empty, and the identifiers come from the same shared columns as in
	    	// the first facts.
	    	lastRequestFacts = new RequestFactsImpl(
	    			new DevicePrint(dv.getLastDevicePrint()),
	    			dv.getLastIpAddress(), dv.getLastHeaderAccept(),
	    			dv.getLastHeaderAcceptLanguage(), dv.getLastHeaderUserAgent(),
	    			dv.getLastDate(), dv.getLastUsedByUserID(), "", 
	    			dv.getSimId(), dv.getOtherId(), dv.getHardwareId(), dv.getPhoneNumber(), dv.getDeviceType(), dv.getTimezone());

	    	setState(PassMarkDeviceForensics.HISTORY_PROCESSED);
	    }else{
	    	logger.debug("Passed deviceValue from DAO to populate PassMarkDevice is null. Perhaps it's an aggrigator");
	    }
		if (logger.isDebugEnabled()) {
			logger.debug("End method populateFromDeviceValue()");
		}
	}

	void populateFromDeviceRequest(PassMarkDeviceRequest deviceRequest)
	{
		// The first facts are built from the same request as the current facts, so their fields
		// match.
		RequestFactsImpl first = new RequestFactsImpl(deviceRequest);
		// The first request of a new device is its current one: one time stamp, so its age is 0.
		if (currRequestFacts != null) first.requestTimestamp = currRequestFacts.getTimestamp();
		firstRequestFacts = first;
	}

	public DeviceValue getDeviceValue()
	{
		return dv;
	}


	public String getCurrDeviceToken()
	{
		return currDeviceToken;
	}


	public void setCurrDeviceToken(String currDeviceToken)
	{
		this.currDeviceToken = currDeviceToken;
	}

	/**
	 * Device recoveryConfidence factor property.
	 */
	public void setRecoveryConfidence(float confidenceFactor)
	{
		// Requires a loaded record. The value goes straight into dv without raising a change flag,
		// so it is written only alongside another change.
		assert(dv != null);

		dv.setConfidenceFactor(confidenceFactor);
	}

	/**
	 * Returns the recovery confidence factor stored in the device value.
	 * @return the confidence factor
	 */
	@Override
	public float getRecoveryConfidence()
	{
		assert(dv != null);

		return dv.getConfidenceFactor();
	}

	// Below are private methods
	// *****************************************************************************
	private void setCurrRequestFacts(PassMarkDeviceRequest deviceRequest)
	{
		// Replaced on each processDeviceRequest, so the current facts describe the latest request.
		currRequestFacts = new RequestFactsImpl(deviceRequest);
	}

	/**
	 * Checks each length-limited column of dv against limits from the "databaseValidationConfigs"
	 * settings, with built-in defaults. Any oversized value is blanked to an empty string rather
	 * than truncated. Returns false when any field was blanked, when dv is null, or when the
	 * configuration cannot be read.
	 */
	private boolean validateDeviceValue()
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Start method validateDeviceValue()");
		}
		try {
			boolean valid = true;
			if (dv == null) {
				logger.error("device validation failed since dv is null");
				return false;
			}

			// read database fields length from config file, not a preferable
			// but more flexible way.
			ClassFreeConfigs databaseValidationConfigs = new ClassFreeConfigs("databaseValidationConfigs",
					null);

			// Defaults apply when a setting is absent; for example, a 45-character last IP against
			// the default limit of 39 is blanked.
			int createdBrowserLength = databaseValidationConfigs.getInt("createdBrowser", 4000);
			int createdIPAddressLength = databaseValidationConfigs.getInt("createdIPAddress", 39);
			int createdByLength = databaseValidationConfigs.getInt("createdBy", 151);
			int createdFingerprintLength = databaseValidationConfigs.getInt("createdFingerprint", 4000);
			int ipHistoryLength = databaseValidationConfigs.getInt("ipHistory", 4000);
			int currentDeviceTokenLength = databaseValidationConfigs.getInt("currentDeviceToken", 256);
			int lastBrowserLength = databaseValidationConfigs.getInt("lastBrowser", 4000);
			int lastIPAddressLength = databaseValidationConfigs.getInt("lastIPAddress", 39);
			int lastFingerprintLength = databaseValidationConfigs.getInt("lastFingerprint", 4000);
			int simIdLength = databaseValidationConfigs.getInt("simId", 100);
			int otherIdLength = databaseValidationConfigs.getInt("otherId", 100);
			int hardwareIdLength = databaseValidationConfigs.getInt("hardwareId", 100);
			int phoneNumberLength = databaseValidationConfigs.getInt("phoneNo", 50);

			if (Utils.isNotNull(dv.getCreateBrowser())
					&& dv.getCreateBrowser().length() > createdBrowserLength) {
				logger.error("device value validation failed since createdBrowserLength should be "
						+ createdBrowserLength + " but is " + dv.getCreateBrowser().length());

				// An oversized created-browser value blanks the three create header columns as
				// well as itself.
				dv.setCreateHeaderAccept("");
				dv.setCreateHeaderAcceptLanguage("");
				dv.setCreateHeaderUserAgent("");
				dv.setCreateBrowser("");

				// non fatal;
				valid = false;
			}

			if (Utils.isNotNull(dv.getCreateIpAddress())
					&& dv.getCreateIpAddress().length() > createdIPAddressLength) {
				logger.error("device value validation failed since createdIPAddressLength should be "
						+ createdIPAddressLength
						+ " but is "
						+ dv.getCreateIpAddress().length());
				dv.setCreateIpAddress("");
				// non fatal;
				valid = false;
			}

			if (Utils.isNotNull(dv.getCreatedBy())
					&& dv.getCreatedBy().length() > createdByLength) {
				logger.error("device value validation failed since createdByLength should be "
						+ createdByLength
						+ " but is "
						+ dv.getCreatedBy().length());
				dv.setCreatedBy("");
				// non fatal;
				valid = false;
			}

			if (Utils.isNotNull(dv.getCreateDevicePrint())
					&& dv.getCreateDevicePrint().length() > createdFingerprintLength) {
				logger.error("device value validation failed since createdFingerprintLength should be "
						+ createdFingerprintLength
						+ " but is "
						+ dv.getCreateDevicePrint().length());

				dv.setCreateDevicePrint("");
				// non fatal;
				valid = false;
			}

			if (Utils.isNotNull(dv.getIpHist())
					&& dv.getIpHist().length() > ipHistoryLength) {
				logger.error("device value validation failed since ipHistoryLength should be "
						+ ipHistoryLength + " but is " + dv.getIpHist().length());

				dv.setIpHist("");
				// non fatal;
				valid = false;
			}

			if (Utils.isNotNull(dv.getCurrDeviceToken())
					&& dv.getCurrDeviceToken().length() > currentDeviceTokenLength) {
				logger.error("device value validation failed since currentDeviceTokenLength should be "
						+ currentDeviceTokenLength
						+ " but is " + dv.getCurrDeviceToken().length());

				dv.setCurrDeviceToken("");
				// non fatal;
				valid = false;
			}

			if (Utils.isNotNull(dv.getLastBrowser())
					&& dv.getLastBrowser().length() > lastBrowserLength) {
				logger.error("device value validation failed since lastBrowserLength should be "
						+ lastBrowserLength
						+ " but is " + dv.getLastBrowser().length());

				// An oversized last-browser value blanks the three last header columns.
				dv.setLastHeaderAccept("");
				dv.setLastHeaderAcceptLanguage("");
				dv.setLastHeaderUserAgent("");
				// non fatal;
				valid = false;
			}

			if (Utils.isNotNull(dv.getLastIpAddress()) && dv.getLastIpAddress().length() > lastIPAddressLength) {
				logger.error("device value validation failed since lastIPAddressLength should be "
						+ lastIPAddressLength + " but is " + dv.getLastIpAddress().length());
				dv.setLastIpAddress("");
				// non fatal;
				valid = false;
			}

			if (Utils.isNotNull(dv.getLastDevicePrint())
					&& dv.getLastDevicePrint().length() > lastFingerprintLength) {
				logger.error("device value validation failed since lastFingerprintLength should be "
						+ lastFingerprintLength + " but is " + dv.getLastDevicePrint().length());
				dv.setLastDevicePrint("");
				// non fatal;
				valid = false;
			}

			if (Utils.isNotNull(dv.getSimId()) && dv.getSimId().length() > simIdLength) {
				logger.error("device value validation failed since simIdLength should be "
						+ simIdLength + " but is " + dv.getSimId().length());
				dv.setSimId("");
				// non fatal;
				valid = false;
			}

			if (Utils.isNotNull(dv.getOtherId()) && dv.getOtherId().length() > otherIdLength) {
				logger.error("device value validation failed since otherIdLength should be "
						+ otherIdLength + " but is " + dv.getOtherId().length());
				dv.setOtherId("");
				// non fatal;
				valid = false;
			}

			if (Utils.isNotNull(dv.getHardwareId()) && dv.getHardwareId().length() > hardwareIdLength) {
				logger.error("device value validation failed since otherIdLength should be "
						+ hardwareIdLength + " but is " + dv.getHardwareId().length());
				dv.setHardwareId("");
				// non fatal;
				valid = false;
			}

			if (Utils.isNotNull(dv.getPhoneNumber()) && dv.getPhoneNumber().length() > phoneNumberLength) {
				logger.error("device value validation failed since phoneNumberLength should be "
						+ phoneNumberLength + " but is " + dv.getPhoneNumber().length());
				dv.setPhoneNumber("");
				// non fatal;
				valid = false;
			}
			if (logger.isDebugEnabled()) {
				logger.debug("End method validateDeviceValue()");
			}
			return valid;
		} catch (PassMarkConfigException e) {
			// A configuration failure happens while the limits are read, so the value is reported
			// invalid without any field having been checked or changed.
			logger.error("failed to validate device value due: " + e.getMessage());
			if (logger.isDebugEnabled()) {
				logger.debug("End method validateDeviceValue()");
			}
			return false;
		}

	}

	@Override
	public int getBindingCount() 
	{
		return bindingsCount;
	}

	/**
	 * Raises generalChange only on an actual change; buildDeviceValue later copies the count into
	 * dv.
	 */
	public void setBindingCount(int bindingsCount)
	{
		if (bindingsCount != this.bindingsCount) {
			this.generalChange = true;
			this.bindingsCount = bindingsCount;
		}
	}

	/**
	 * Without current facts the user ID is dropped; otherwise it becomes the last-used user ID in
	 * buildDeviceValue.
	 */
	public void setCurrentUserId(int userId)
	{
		if (currRequestFacts != null)
			currRequestFacts.setUserId(userId);
	}


	/**
	 * Updates only the first facts. buildDeviceValue does not copy the first facts' user ID or
	 * name into dv.
	 */
	public void setCreatorUser(int userId, String userName)
	{
		if (firstRequestFacts != null) {
			firstRequestFacts.setUserId(userId);
			firstRequestFacts.setUserName(userName);
		}
	}
	
	/**
	 * Unless this is true, commit writes only the current token.
	 */
	public void setDeviceCommit(boolean deviceCommit)
	{
		this.doDeviceCommit = deviceCommit;
	}
	

	@Override
	public String toString()
	{
		// Reports the cached response token without building one.
		String logMsg = "deviceID = " + deviceID + " requestToken = " + requestToken + " responseToken = " + responseToken;
		return logMsg;
	}



	/**
	 * Builds a full phone number based upon the contents of the deviceRequest.
	 * @param deviceRequest
	 * @return the phone number, or null if no phone data was found in the deviceRequest
	 */
	public static String buildFullPhoneNumber(PassMarkDeviceRequest deviceRequest)
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Start method buildFullPhoneNumber() with deviceRequest: "+ deviceRequest);
		}
		String tempstr = null;
		StringBuffer phoneBuff = new StringBuffer();
		if (deviceRequest != null) {
			// A devicePhoneId, when present, is the whole number, and the other parts are ignored.
			tempstr = deviceRequest.get("devicePhoneId");
			if (Utils.isNotNull(tempstr)) {
				phoneBuff.append(tempstr);
			} else if (Utils.isNotNull(deviceRequest.get("phoneNumber"))) {
				// Otherwise the parts are concatenated without separators, and only when
				// phoneNumber is present. Example: countryCode "44", areaCode "20", phoneNumber
				// "7946" and extension "12" give "4420794612". countryCode and areaCode alone give
				// null.
				tempstr = deviceRequest.get("countryCode");
				if (Utils.isNotNull(tempstr))
					phoneBuff.append(tempstr);
				tempstr = deviceRequest.get("areaCode");
				if (Utils.isNotNull(tempstr))
					phoneBuff.append(tempstr);
				tempstr = deviceRequest.get("phoneNumber");
				if (Utils.isNotNull(tempstr))
					phoneBuff.append(tempstr);
				tempstr = deviceRequest.get("extension");
				if (Utils.isNotNull(tempstr))
					phoneBuff.append(tempstr);
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("End method buildFullPhoneNumber()");
		}
		// An empty buffer means no phone data and is reported as null rather than an empty string.
		if (phoneBuff.length() == 0) {
			return null;
		}
		return phoneBuff.toString();
	}

	/**
	 * Snapshot of one request's or one stored access's attributes, either read from a
	 * PassMarkDeviceRequest or filled from record columns. Afterwards only the user ID and name
	 * change through setters, and the outer class overwrites the timestamp in
	 * populateFromDeviceRequest. The geo-IP data is looked up lazily.
	 */
	private static final class RequestFactsImpl implements RequestFacts
	{
		private String userName;
		private int userId;
		private DevicePrint devicePrint;
		private String ipAddress;
		/**
		 * Cached lookup result; null until getGeoIpData runs.
		 */
		private GeoIpData geoIpData;
		private String headerAccept;
		private String headerAcceptLanguage;
		private String headerUserAgent;
		private java.util.Date requestTimestamp;
		private String simId;
		private String otherId;
		private String hardwareId;
		private String phoneNumber;
		private String channelIndicatorType;
		private String timezone;

		RequestFactsImpl(PassMarkDeviceRequest deviceRequest)
		{
			if (logger.isDebugEnabled()) {
				logger.debug("Start method RequestFactsImpl() with deviceRequest: "+ deviceRequest);
			}

			// A null request leaves every field null and userId at 0, including the timestamp.
			if (deviceRequest == null) {
				return;
			}

			// The device print is built from the whole request, not from the pm_fp string alone.
			devicePrint = new DevicePrint(deviceRequest);
			ipAddress = deviceRequest.get("ipAddress");

			headerAccept = deviceRequest.get("http-accept");
			headerAcceptLanguage = deviceRequest.get("http-accept-lang");
			headerUserAgent = deviceRequest.get("browserString");
			simId = deviceRequest.get("simId");
			otherId = deviceRequest.get("otherId");
			hardwareId = deviceRequest.get("hardwareId");
			timezone = deviceRequest.get("pm_fptz");
			// The phone number follows buildFullPhoneNumber, so facts hold the combined form.
			phoneNumber = PassMarkDeviceImpl.buildFullPhoneNumber(deviceRequest);

			
			channelIndicatorType = deviceRequest.get("channelIndicatorType");

			String timestamp = deviceRequest.get("timestamp");
			// A missing or unparseable timestamp falls back to the current universal time, so
			// facts built from a non-null request always carry a timestamp.
			if (Utils.isNull(timestamp)) {
				logger.debug("No timestamp supplied in the device request, using the current time instead");
				requestTimestamp = new java.util.Date(Utils.getCurrentUniversalTime());
			} else {
				java.util.Date date = DateTimeUtils.fromDateString(timestamp);
				if (date != null) {
					requestTimestamp = date;
				} else {
					logger.error("Invalid time format: " + timestamp
							+ " using the current time instead");
					requestTimestamp = new java.util.Date(Utils.getCurrentUniversalTime());
				}
			}
		}

		/**
		 * Used for facts rebuilt from record columns; the user ID and name come from the record
		 * instead of a request.
		 */
		RequestFactsImpl(DevicePrint dvPrnt, String ipAddrss, String hdrAccpt,
				String hdrAccptLng, String hdtUsrAgnt, java.util.Date ts, int userId, String userName,
				String simId, String otherId, String hardwareId, String phoneNumber, String channelIndicatorType, String timezone)
		{
			devicePrint = dvPrnt;
			ipAddress = ipAddrss;
			headerAccept = hdrAccpt;
			headerAcceptLanguage = hdrAccptLng;
			headerUserAgent = hdtUsrAgnt;
			requestTimestamp = ts;
			this.userId = userId;
			this.userName = userName;
			this.simId = simId;
			this.otherId = otherId;
			this.hardwareId = hardwareId;
			this.timezone = timezone;
			this.phoneNumber = phoneNumber;
			this.channelIndicatorType = channelIndicatorType;

			if (logger.isDebugEnabled()) {
				logger.debug("End method RequestFactsImpl()");
			}
		}

		@Override
		public DevicePrint getDevicePrint()
		{
			return this.devicePrint;
		}

		@Override
		public GeoIpData getGeoIpData()
		{
			// Looked up under the provider's read lock and cached. A null result is not cached, so
			// the next call looks up again.
			if (geoIpData == null) {
				GeoIpProvider.READ_WRITE_LOCK.readLock().lock();
				geoIpData = geoIpProvider.getGeoIpData(ipAddress);
				GeoIpProvider.READ_WRITE_LOCK.readLock().unlock();
			}
			return geoIpData;
		}

		@Override
		public String getHeaderAccept()
		{
			return this.headerAccept;
		}

		@Override
		public String getHeaderAcceptLanguage()
		{
			return this.headerAcceptLanguage;
		}

		@Override
		public String getHeaderUserAgent()
		{
			return this.headerUserAgent;
		}

		/**
		 * Parsed on every call. InetAddress.getByName resolves a hostname if one is stored, and a
		 * missing or unresolvable address yields null.
		 */
		@Override
		public InetAddress getIpAddress()
		{
			InetAddress address = null;
			try {
				String ip = ipAddress;
				if (Utils.isNotNull(ip))
					address = InetAddress.getByName(ipAddress);
			} catch (UnknownHostException e) {
				logger.error("InetAddrss.getByName failed for " + ipAddress);
			}

			return address;
		}

		/**
		 * The raw string as received or stored, without parsing.
		 */
		@Override
		public String getStringedIpAddress()
		{
			return ipAddress;
		}

		@Override
		public java.util.Date getTimestamp()
		{
			return this.requestTimestamp;
		}
		
		@Override
		public int getUserId() 
		{
			return userId;
		}
		
		/**
		 * Set through setCurrentUserId or setCreatorUser on the outer class.
		 */
		@Override
		public void setUserId(int uid)
		{
			userId = uid;
		}

		@Override
		public String getUserName() 
		{
			return userName;
		}

		@Override
		public void setUserName(String userName) 
		{
			this.userName = userName;
		}

		@Override
		public String getSimId() {
			return simId;
		}

		@Override
		public String getOtherId() {
			return otherId;
		}

		@Override
		public String getHardwareId() {
			return hardwareId;
		}

		@Override
		public String getPhoneNumber() {
			return phoneNumber;
		}

		@Override
		public String getChannelIndicatorType() {
			return channelIndicatorType;
		}

		@Override
		public String getTimezone() {
			return timezone;
		}


	}

}
