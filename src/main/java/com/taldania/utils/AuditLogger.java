/*
 * Writes audit events to a log4j logger, with user, org, device, IP, event and transaction IDs
 * carried as MDC tags and the event details carried as the message. Every path ends in log(String,
 * Map). That method does nothing unless the "sesstag" MDC value is set. On its first call it rolls
 * the log files under a header block, fills any unset tags with placeholder text, and writes the
 * sorted details. It then appends the event type to the cached session's inner-event list. The
 * older entry points first set MDC tags or turn a pipe-separated string into a details map, then
 * delegate.
 */
package com.taldania.utils;

import com.taldania.impl.PassMarkSessionImpl;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.RsaSystem;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserName;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.ApplicationConfigService;
import com.rsa.csd.utils.MDCLogUtils;
import com.rsa.csd.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.log4j.Logger;
import org.apache.log4j.MDC;

public class AuditLogger {
	public static final String ENROLL_START = "ENROLL_START";
	
	@Deprecated
	public static final String ENROLL_CANCEL = "ENROLL_CANCEL";
	
	public static final String ENROLL_COMPLETED = "ENROLL_COMPLETED";
	
	@Deprecated
	public static final String ENROLL_CONFIRMED = "ENROLL_CONFIRMED";
	
	public static final String USER_DELETED = "USER_DELETED";
	public static final String USER_BOUND = "USER_BOUND";
	public static final String USER_UNBOUND = "USER_UNBOUND";
	
	@Deprecated
	public static final String USER_DECLINED_BIND = "USER_DECLINED_BIND";
	
	@Deprecated
	public static final String USER_SIGNIN = "USER_SIGNIN";

	public static final String DEVICE_ID_CREATED = "DEVICE_ID_CREATED";
	public static final String DEVICE_ID_RECOVERED = "DEVICE_ID_RECOVERED";

	public static final String USER_ID_NOT_FOUND = "USER_ID_NOT_FOUND";

	@Deprecated
	public static final String USER_ID_NOT_VERIFIED = "USER_ID_NOT_VERIFIED";

	public static final String USER_ID_UNLOCKED = "USER_ID_UNLOCKED";	
	public static final String LOCKING_OUT_USER_ID = "LOCKING_OUT_USER_ID";
	public static final String USER_ID_LOCKED_OUT = "USER_ID_LOCKED_OUT";
	public static final String USER_NAME_CHANGED = "USER_NAME_CHANGED";
	public static final String USER_GROUP_CHANGED = "USER_GROUP_CHANGED";

	public static final String USER_CHALLENGED = "USER_CHALLENGED";

	@Deprecated
	public static final String USER_FAILED_CHALLENGE = "USER_FAILED_CHALLENGE";

	@Deprecated
	public static final String RESET_REENROLL_START = "RESET_REENROLL_START";

	@Deprecated
	public static final String RESET_MAINT_QUESTION_START = "RESET_MAINT_QUESTION_START";

	@Deprecated
	public static final String RESET_QUESTION_START = "RESET_QUESTION_START";

	@Deprecated
	public static final String USER_RESET = "USER_RESET";

	@Deprecated
	public static final String MAINT_CHL_START = "MAINT_CHL_START";
	public static final String USER_CONFIRMED_CHL_MAINT = "USER_CONFIRMED_CHL_MAINT";

	@Deprecated
	public static final String USER_CANCELED_CHL_MAINT = "USER_CANCELED_CHL_MAINT";

	@Deprecated
	public static final String ACCESS_BLOCKED = "ACCESS_BLOCKED";
	public static final String CHALLENGE_ABANDONED = "CHALLENGE_ABANDONED";
	
	public static final String DEVICE_TOKEN_HEADER_MISMATCH = 
								"DEVICE_TOKEN_HEADER_MISMATCH";

	public static final String DEVICE_HIGH_RISK = "DEVICE_HIGH_RISK";
	public static final String AGGREGATOR = "AGGREGATOR";
	public static final String AGGREGATOR_IP_ONLY = "AGGREGATOR_IP_ONLY";
	public static final String AGGREGATOR_DEVICE_ONLY = "AGGREGATOR_DEVICE_ONLY";

	@Deprecated
	public static final String QUESTION_RESET = "QUESTION_RESET";

	@Deprecated
	public static final String ENROLL_RESET = "ENROLL_RESET";

	/**
	 * The constant's name and value differ: events passed as FORENSIC_SCORE are logged with the
	 * type text "RISK_ANALYSIS".
	 */
	public static final String FORENSIC_SCORE = "RISK_ANALYSIS";
	
	@Deprecated
	public static final String AGGREGATED_FORENSIC_SCORE = "AGGREGATED_FORENSIC_SCORE";

	@Deprecated
	public static final String OOB_CHALLENGE_FAILED = "OOB_CHALLENGE_FAILED";

	@Deprecated
	public static final String OOB_CHALLENGE_SUCCESS = "OOB_CHALLENGE_SUCCESS";

	public static final String OOB_NOTIFIED_STARTED = "OOB_NOTIFIED_STARTED";
	public static final String OOB_NOTIFIED_SUCCESS = "OOB_NOTIFIED_SUCCESS";
	public static final String OOB_NOTIFIED_FAILED  = "OOB_NOTIFIED_FAILED";
	public static final String USER_CONTACTS_CHANGED = "USER_CONTACTS_CHANGED";
	
	@Deprecated
	public static final String MONITOR = "MONITOR";
	
	@Deprecated
	public static final String USER_TRANSACTION = "USER_TRANSACTION";

	public static final String USER_PREFERNCE_MODIFIED_OPTIN = "USER_PREFERNCE_MODIFIED_OPTIN";
	
	public static final String USER_PREFERNCE_MODIFIED_OPTOUT = "USER_PREFERNCE_MODIFIED_OPTOUT";
	
	public static final String AUTH_RESULT = "AUTH_RESULT";
	
	public static final String CHANGED_LOCALE = "CHANGED_LOCALE";

	/**
	 * Maps each MDC tag name to the placeholder written by log when that tag is missing or empty.
	 * It is built from constants during class initialisation and is only read afterwards.
	 */
	private static final Map UNDEFINED_TAG = buildUndefinedTagMap();

	public static final String DETAIL_KEY_CREDENTIAL_TYPE = "CREDENTIAL_TYPE";
	public static final String DETAIL_KEY_AUTH_RESULT_RESULT = "AUTH_RESULT_RESULT";
	public static final String DETAIL_KEY_AUTH_RESULT_RISK = "AUTH_RESULT_RISK";
	
	@Deprecated
	public static final String DETAIL_KEY_CHALLENGE_QUESTION = "CHALLENGE_QUESTION";

	public static final String DETAIL_KEY_FORENSIC_EVENT_TYPE = "FORENSIC_EVENT_TYPE";
	public static final String DETAIL_KEY_FORENSIC_SCORE = "FORENSIC_SCORE";

	@Deprecated
	public static final String DETAIL_KEY_HEADER_ACCEPT = "HEADER_ACCEPT";

	@Deprecated
	public static final String DETAIL_KEY_HEADER_ACCEPT_LANGUAGE = "HEADER_ACCEPT_LANGUAGE";

	@Deprecated
	public static final String DETAIL_KEY_HEADER_ACCEPT_CHARSET = "HEADER_ACCEPT_CHARSET";

	@Deprecated
	public static final String DETAIL_KEY_HEADER_USER_AGENT = "HEADER_USER_AGENT";

	public static final String DETAIL_KEY_OOB_CHANNEL_TYPE = "OOB_CHANNEL_TYPE";

	public static final String DETAIL_KEY_OOB_KEY
			= "OOB_KEY";
	public static final String DETAIL_KEY_OOB_MASKED_URL
			= "OOB_MASKED_URL";
	public static final String DETAIL_KEY_OOB_STATUS = "OOB_STATUS";
	
	@Deprecated
	public static final String DETAIL_KEY_OOB_TYPE = "OOB_TYPE";
	public static final String DETAIL_KEY_OOB_TEID = "OOB_TEID";

	@Deprecated
	public static final String DETAIL_KEY_TRANSACTION_EVENT_TYPE = "TRANSACTION_EVENT_TYPE";

	public static final String DETAIL_KEY_USER_PREFERENCE = "USER_PREFERENCE";
	public static final String DETAIL_KEY_POLICY_OUTCOME = "POLICY_OUTCOME";

	/**
	 * When user is null, or its name or org is null, the matching tag is not touched. The value
	 * already in the MDC is then logged, or the placeholder if there is none.
	 */
	@Deprecated
	public static void log(UserKey user, String deviceId, String ip,
			String eventType, String eventID, String transactionID,
			Map details) {
		 if( null != user )
	        {
	            UserName userName =  user.getUserName();
	            if ( null != userName )
	            {
	                MDCLogUtils.setLogContext("usertag", userName.toString());
	            }
	            OrgName orgName = user.getOrgName();
	            if ( null != orgName )
	            {
	                MDCLogUtils.setLogContext("orgtag", orgName.toString());
	            }
	        }
	        MDCLogUtils.setLogContext("deviceidtag", deviceId);
	        MDCLogUtils.setLogContext("iptag", ip);
	        MDCLogUtils.setLogContext("eventidtag", eventID);
	        MDCLogUtils.setLogContext("txidtag", transactionID);

		log(eventType, details);
	}

	public static void log(String eventType, Map details) {
		// The session tag must already be in the MDC. It decides whether anything is logged, and
		// it is the key used to find the session that records the event.
		Object taggedSessionId = MDC.get("sesstag");

		if ((taggedSessionId == null) || "".equals(taggedSessionId.toString())) {
			if (logInst.isDebugEnabled())
				logInst.debug("Aborting an attempt to log "
						+ "without having a session ID.");
			return;
		}

		// The check is repeated inside the LockObj block so that a thread that waited there does
		// not roll again after another thread has finished. forceRollLogs sets the flag itself.
		if (!forceRollCalled)
			synchronized (LockObj) {
				if (!forceRollCalled)
					forceRollLogs();
			}

		MDCLogUtils.setLogContext("eventtypetag", eventType);

		// Any tag that is still missing or empty gets its placeholder. For example, an unset iptag
		// is logged as IP_UNDEFINED, while a tag that is already set keeps its value. The
		// placeholders are written through setLogContext, so a later call on the same context sees
		// them as set.
		Iterator it = UNDEFINED_TAG.keySet().iterator();
		Object k, v, tagReplacement;
		String tag;
		while (it.hasNext()) {
			k = it.next();
			if (k == null)
				continue;
			v = UNDEFINED_TAG.get(k);
			if (v == null)
				continue;
			tag = k.toString();
			tagReplacement = MDC.get(tag);
			if ((tagReplacement == null)
					|| "".equals(tagReplacement.toString()))
				MDCLogUtils.setLogContext(tag, v.toString());
		}

		// With no details, an empty message is written and the method returns before
		// addInnerEventToSession, so the event is not added to the session's inner events.
		if (details == null) {
			logInst.info("");
			return;
		}

		// The TreeMap orders keys by string comparison, so the message layout does not depend on
		// the caller's map. DETAIL_COLUMN10 sorts before DETAIL_COLUMN2. Keys and values are
		// escaped, but a key with a null value is stored unescaped with an empty value.
		SortedMap sortedDetails = new TreeMap();
		String key, value;
		it = details.keySet().iterator();

		while (it.hasNext()) {
			k = it.next();
			if (k == null)
				continue;
			v = details.get(k);
			if (v != null) {
				key = k.toString();
				value = v.toString();
				sortedDetails.put(
						LogUtils.escape(key, LogUtils.DEFAULT_ESCAPES),
						LogUtils.escape(value, LogUtils.DEFAULT_ESCAPES));
			} else
				sortedDetails.put(k, "");
		}

		logInst.info(LogUtils.mapToString(sortedDetails, "&", "="));
		// The session tag is cast to String here, after the line has already been written. A
		// non-String MDC value would throw at this point.
		addInnerEventToSession((String) taggedSessionId, eventType);
	}

	/**
	 * Records eventType on the cached session for sessionId. A failed lookup or a missing session
	 * ends the call quietly, and logging is unaffected. When the session has no list yet, a new
	 * ArrayList is stored on it before the event is added.
	 */
	private static void addInnerEventToSession(String sessionId, String eventType) {
		List<String> innerEvents  = new ArrayList<String>();
		
		RsaSystem rsSys = PassMarkSystemFactory.getInstance();
		PassMarkSessionImpl session = null;
		try {
			session = (PassMarkSessionImpl) rsSys.getCachedSessionById(sessionId);
		} catch (PassMarkException ex) {
			// Session lookup failed; nothing to record
			return;
		}
		if( session == null ) 
			return;
		
		if (session.getInnerEvents() != null) {
			innerEvents  = session.getInnerEvents();				
		}
			
		session.setInnerEvents(innerEvents);
		innerEvents.add(eventType);
	}

	/**
	 * Collects LogUtils' header lines plus the call-home lines (OS, DB, app server, version,
	 * customer, VM status and date) and hands them to LogUtils.forceRollLogs. Building those lines
	 * opens database connections and queries config services, so the first event logged bears that
	 * cost. log only calls this method while forceRollCalled is false.
	 */
	public static void forceRollLogs() {
		if (logInst == null)
			return;
		List headerData = LogUtils.getHeaderLines();
		headerData = CallHomeUtils.appendCallHomeHeaders(headerData);
		LogUtils.forceRollLogs(logInst, headerData);
		forceRollCalled = true;
	}

	/**
	 * The plain user name is wrapped in a UserKey. The event ID and transaction ID are passed as
	 * null, so their tags fall back to whatever value or placeholder log finds.
	 */
	@Deprecated
	public static void auditEvent(String userName, String devID, String addr,
			String event, String detail) {
		log(new UserKey(userName), devID, addr, event, null, null,
			oldDetailsStringToMap(detail));
	}

	@Deprecated
	public static void auditEvent(String event, String detail) {
		log(event, oldDetailsStringToMap(detail));
	}

	/**
	 * Splits the legacy detail text on "|" together with the whitespace around it, and numbers the
	 * pieces DETAIL_COLUMN0, DETAIL_COLUMN1 and so on, next to a DEPRECATED marker entry. For
	 * example, " | Q1.2" gives DETAIL_COLUMN0 as "" and DETAIL_COLUMN1 as "Q1.2", because the
	 * leading separator match leaves an empty first piece.
	 */
	private static Map oldDetailsStringToMap(String detailString) {
		SortedMap details = new TreeMap();
		details.put("DEPRECATED",
				"AuditLogger.auditEvent is deprecated");

		if (detailString != null) {
			String[] detailBits = detailString.split("\\s*\\|\\s*");
			for (int i = 0; i < detailBits.length; i++)
				details.put(
						new StringBuffer().append("DETAIL_COLUMN").append(i)
								.toString(), detailBits[i]);
		}
		return details;
	}

	/**
	 * Returns a constant true, and getIdMasking delegates here.
	 */
	public static boolean isIdMasking() {
		return true;
	}
	/**
	 * Each call asks GenConfigServiceFactory for a handler and keeps it in the static
	 * configService. If the factory returns null, the static listIdMasking field is returned
	 * instead.
	 */
	public static boolean isListIdMasking() {

		return (null != ( configService = (ApplicationConfigService) GenConfigServiceFactory.createSVCHandler(ApplicationConfigService.class)) ) ?
	    		configService.getListIdMasking() : listIdMasking;
	}
	/**
	 * Same lookup as isListIdMasking, falling back to the listIdSHA2Maksing field.
	 */
	public static boolean isListIdSHA2Masking() {

	        return (null != ( configService = (ApplicationConfigService) GenConfigServiceFactory.createSVCHandler(ApplicationConfigService.class)) ) ?
	        		configService.getListIdSHA2Masking() : listIdSHA2Maksing;
	}


	public static boolean getIdMasking() {
		return isIdMasking();
	}

	public void setIdMasking(boolean idMasking) {
		AuditLogger.idMasking = idMasking;
	}

	private static Map buildUndefinedTagMap() {
		Map returnValue = new HashMap();
		returnValue.put("deviceidtag", "DEVID_UNDEFINED");
		returnValue.put("eventidtag", "EVENTID_UNDEFINED");
		returnValue.put("eventtypetag", "EVENT_UNDEFINED");
		returnValue.put("iptag", "IP_UNDEFINED");
		returnValue.put("hashediptag", "HASHEDIP_UNDEFINED");
		returnValue.put("orgtag", "dummy");
		returnValue.put("txidtag", "TRANSID_UNDEFINED");
		returnValue.put("txtypetag", "TRANSTYPE_UNDEFINED");
		returnValue.put("usertag", "USERID_UNDEFINED");
		return returnValue;
	}

	private static boolean initialized = false;
	private static ReadWriteLock lock = new ReentrantReadWriteLock();
	private static final Logger logInst = Logger.getLogger(AuditLogger.class);
	/**
	 * Set only by forceRollLogs, and read by log to decide whether the first-call roll is still
	 * due.
	 */
	private static boolean forceRollCalled = false;
	private static boolean idMasking;
	private static boolean listIdMasking;
	private static boolean listIdSHA2Maksing;
	public static final String RESET_OPEN_SESSIONS = "RESET_OPEN_SESSIONS";
	/**
	 * Monitor held by log while it decides whether to roll the logs.
	 */
	public static final Object LockObj = new Object();
	/**
	 * Replaced on every call to isListIdMasking or isListIdSHA2Masking, so it holds whichever
	 * handler the factory returned last.
	 */
	private static ApplicationConfigService configService;

	/**
	 * Sets the session tags first, because log writes nothing without sesstag. The two log calls
	 * cover the null-details case and the map case.
	 */
	public static void main(String[] args) {
		MDCLogUtils.setLogContext("clntsessid",
				"EXT_SESSION_ID_GOES_HERE");
		MDCLogUtils.setLogContext("sesstag",
				"SESSION_ID_GOES_HERE");

		com.rsa.csd.api.UserKey user = new com.rsa.csd.api.UserKey(
				"test.user@mail.example");
		Map details = new HashMap();
		details.put("CHALLENGE_QUESTION", "Q1.2");
		String fakeDetails = " | Q1.2";

		log(user, "device_id", "127.0.0.1", "USER_BOUND", "event_id1",
				"transaction_id0", null);
		log(user, "device_id", "127.0.0.1", "USER_CHALLENGED", "event_id2",
				"transaction_id0", details);

		MDCLogUtils.setLogContext("eventidtag", "event_id3");
		log("USER_SIGNIN", null);

		MDCLogUtils.setLogContext("eventidtag", "event_id4");
		log("USER_CHALLENGED", details);
		// Clearing the context also removes sesstag, so the tags are set again before the
		// deprecated calls below.
		MDCLogUtils.clearLogContext();

		MDCLogUtils.setLogContext("clntsessid",
				"EXT_SESSION_ID_GOES_HERE");
		MDCLogUtils.setLogContext("sesstag",
				"SESSION_ID_GOES_HERE");

		auditEvent("test.user@mail.example", "device_id", "127.0.0.1",
				"USER_BOUND", null);
		auditEvent("test.user@mail.example", "device_id", "127.0.0.1",
				"USER_CHALLENGED", fakeDetails);
		auditEvent("USER_SIGNIN", null);
		auditEvent("USER_CHALLENGED", fakeDetails);
	}
}
