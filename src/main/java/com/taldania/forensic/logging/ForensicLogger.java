package com.taldania.forensic.logging;

import com.rsa.csd.api.facts.AccessException;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.facts.FactName;
import com.rsa.csd.api.facts.NotFoundException;
import com.rsa.csd.api.facts.PathException;
import com.rsa.csd.utils.log.LogUtils;

import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;

/**
 * The ForensicLogger class is used to log data to be used in correlating a session
 * with future events.
 */
public class ForensicLogger {
	/* The namespace to be used for session facts */
	private static final String FACT_CONSUMER_NAME = "logging.session";

	private static final Logger logger = Logger.getLogger(ForensicLogger.class);
	
	// Used for "log types"
	// These are case sensitive
	public static final String LINE_TYPE_KEY = "LINE_TYPE";
	/**
	 * The line type values are case sensitive and are written as the LINE_TYPE value.
	 */
	public static final String EVENT_LINE_TYPE = "EVENT";
	public static final String NOTIFICATION_LINE_TYPE = "NOTIFICATION";
	public static final String SESSION_LINE_TYPE = "SESSION";
	public static final String TRANSACTION_LINE_TYPE = "TRANSACTION";
	
	// variable that is shared across the calling thread
	public static final Object   LockObj   = new Object();
	/**
	 * This is read without the lock first and written only from forceRollLogs.
	 */
	private static boolean forceRollCalled              = false;
	
	public static final String FP_SCREEN_HASH = "FPSC"; //used as key to store session screen fingerprint
	public static final String FP_SOFTWARE_HASH = "FPSW"; //used as key to store session software fingerprint
	

	
	public static final String USER_ID_SHA1 = "UID"; // used as key to store session User ID
	public static final String SESSION_ID = "SID"; // used as key to store session ID
	
	public static final String HIST_USER_AGENT_STRING = "HUAS"; // historic user agent string for a user generating the request
	public static final String USER_AGENT_STRING = "UAS"; // User agent string for a user generating the request

	
	
	/**
	 * Used to log the event. Logs all facts at the input facts level into one line
	 * for simple indexing.
	 * @param eventFact the Fact to be logged. Cannot be null.
	 */
	public static void logEvent(Fact eventFact) {
		log(eventFact, 
				"logging.event", 
				1, 
				EVENT_LINE_TYPE);
	}
	
	/**
	 * Used to log the CEF Notification. Logs all facts at the input facts level into one line
	 * for simple indexing.
	 * @param notificationFact the Fact to be logged. Cannot be null.
	 */
	public static void logNotification(Fact notificationFact) {
		log(notificationFact, 
				"logging.notification", 
				1, 
				NOTIFICATION_LINE_TYPE);
	}
	
	/**
	 * Used to log the case notification. Logs all facts at the input facts level into one line
	 * for simple indexing.
	 * @param notificationFact the Fact to be logged. Cannot be null.
	 */
	public static void logCaseNotification(Fact notificationFact) {
		// Case notifications read children from the event namespace but are tagged with the
		// NOTIFICATION line type.
		log(notificationFact, 
				"logging.event", 
				1, 
				NOTIFICATION_LINE_TYPE);
	}
	
	/**
	 * Used to log the session. Logs all facts at the input facts level into one line
	 * for simple indexing.
	 * @param sessionFact the session to be logged. Cannot be null.
	 */
	public static void logSession(Fact sessionFact) {
		// Sessions use FACT_CONSUMER_NAME, the namespace kept for session facts.
		log(sessionFact, 
				FACT_CONSUMER_NAME, 
				1, 
				SESSION_LINE_TYPE);
	}
	
	/**
	 * Used to log the transaction. Logs all facts at the input facts level into one line
	 * for simple indexing.
	 * @param transactionFact the transaction to be logged. Cannot be null.
	 */
	public static void logTransaction(Fact transactionFact) {
		log(transactionFact, 
				"logging.transaction", 
				1, 
				TRANSACTION_LINE_TYPE);
	}
	
	/**
	 * Writes the children of the given fact as one sorted key-value line.
	 * 
	 * @param factsToLog the fact whose children are logged
	 * @param factConsumer the consumer namespace used to select the children
	 * @param filter the filter level used to select the children
	 * @param lineType the value stored under LINE_TYPE_KEY
	 */
	private static void log(Fact factsToLog, String factConsumer, int filter, String lineType) {
		// no logger = nothing to log (very unlikely, if not impossible scenario)
		if (logger == null) {
			return;
		}
		
		// can't log a null fact
		if (factsToLog == null) {
			
			if (logger.isDebugEnabled()) {
				logger.debug("Aborting attempt to log a null Fact to the ForensicLogger");
			}
			
			return;
		}
		
		// if somehow we are trying to log a null fact consumer quit now.
		if (factConsumer == null) {
			
			if (logger.isDebugEnabled()) {
				logger.debug("Aborting attempt to log with a null fact consumer");
			}
			
			return;
		}
		
		// if somehow we are trying to log a null line type quit now.
		if (lineType == null) {
			
			if (logger.isDebugEnabled()) {
				logger.debug("Aborting attempt to log with a null line type");
			}
			
			return;
		}
		
		// logging level used by this class.
		if (!logger.isEnabledFor(Level.INFO)) {
			return;
		}
		
		// If we don't have a session tag, we can't log an event
		Object taggedSessionId = MDC.get("sesstag");
		// A line without the MDC "sesstag" value cannot be tied to a session, so it is dropped
		// when the tag is missing or its string form is empty.
		if ((taggedSessionId == null) || "".equals(taggedSessionId.toString())) {
			
			if (logger.isDebugEnabled()) {
				logger.debug("Aborting an attempt to log without having a session ID.");
			}
			return;
		}
		
		
		// We need to set up the Log Writer and header first
		if (!forceRollCalled) {
			synchronized (LockObj) {
				if (!forceRollCalled) {
					forceRollLogs();
				}
			}
		}
		
		// This map will basically hold all of the facts and their values to be logged.
		// We use a SortedMap because then all of our facts will be in alphabetical order
		// when we finish throwing them in the map
		SortedMap keyValueMap = new TreeMap();
		
		// all log lines will have the line type
		keyValueMap.put(LINE_TYPE_KEY, lineType);
		
		// Retrieve current user ID field and drop everything from the first '!' on
		String newUserSHA1Fact = null;
		try {
			// The fact is changed in place. "user.id" is rewritten to its part before the first
			// '!', so the caller sees the shortened value after this call. A missing or
			// unreachable path is only logged at error level, and the line is still written
			// without that change.
			newUserSHA1Fact = (String) factsToLog.getValue("user.id");
			newUserSHA1Fact = splitString(newUserSHA1Fact);
			factsToLog.add("user.id", newUserSHA1Fact);
		} catch (PathException e) {
			logger.error(e.getMessage());
		} catch (NotFoundException e) {
			logger.error(e.getMessage());
		} catch (AccessException e) {
			logger.error(e.getMessage());
		}

		
		// Only children under the given consumer namespace and filter level are written. Null
		// tuples, null names, null values and null keys are skipped silently.
		Iterator primitiveFacts = factsToLog.getChildren(factConsumer, filter);
		
		while (primitiveFacts.hasNext()) {
			Fact.FactTuple tuple = (Fact.FactTuple) primitiveFacts.next();
			
			if (tuple == null) {
				continue;
			}
			
			FactName factName = tuple.getName();
			
			if (factName == null) {
				continue;
			}
			
			// The key (name) needs to have a max of 128 characters for the column.
			String key = factName.getCode();
			
			// Keys longer than 128 characters would not fit the column, so they are dropped. A key
			// of exactly 128 characters is kept.
			if ((key == null) || (key.length() > 128) ) {
				if (logger.isDebugEnabled()) {
					logger.debug("Log key '" + key + "' too long, not logged");
				}
				
				continue;
			}
			
			Object valueObject = tuple.getValue();
			if (valueObject == null) {
				continue;
			}
			
			String value = valueObject.toString();
			
			// escape the value in case it has any special characters
			value = LogUtils.escape( value, LogUtils.DEFAULT_ESCAPES).toString();
			
			// Some facts may have multiple occurrences of the same name.
			// This can happen if, for example, a repeating field is mapped
			// into a single non-repeating CEF extension.  We have to handle
			// this here because we can't let the map in the next step
			// overwrite the previous value.  Joining the values with
			// commas seems reasonable and offers some clue to help the
			// user.
			if (!keyValueMap.containsKey(key)) {
				// Repeated names are joined in arrival order. For example, "a" then "b" under key
				// "X" gives "X=a,b". The TreeMap orders keys alphabetically, and LINE_TYPE is one
				// of those keys.
				keyValueMap.put(key, value);
			}
			else {
				String existingValue = (String) keyValueMap.get(key);
				keyValueMap.put(key, existingValue + ',' + value);
			}
		}
		
		// The line is sorted pairs joined by '&' and '=', for example "LINE_TYPE=EVENT&UID=abc".
		logger.info(LogUtils.mapToString( keyValueMap, "&", "="));
	}
	
	
	/**
	 * Returns the part of the input before the first '!', dropping
	 * a trailing "!suffix" from the value.
	 * @param input the original string
	 * @return a new string
	 */
	public static String splitString( String input) {
		// Only the text before the first '!' is kept. For example, "abc!def!g" gives "abc" and
		// "abc" gives "abc".
		String[] output = input.split("!");
		return output[0];
	}
	
	//////////////////////////////////////////////////////////////////
	// the following static method is used for forcing the log rolling
	//////////////////////////////////////////////////////////////////

    /**
     * Used to forcibly roll the logs.
     */
    public static void forceRollLogs() {
    	
    	if (logger == null) {
    		return;
    	}
    	
    	// The header lines are taken fresh on each call and written into the new file by the roll.
    	List headerData = LogUtils.getHeaderLines();
        LogUtils.forceRollLogs(logger, headerData);
        // The flag is set only after the roll returns. If the roll throws, the next log call tries
        // again.
        forceRollCalled = true;
    }
    
	/**
	 * A generic method to call logger.info without needing to have access to the 
	 * raw logger instance in the calling code.
	 * 
	 * @param message the item to log
	 */
	public static void info(Object message) {
		// Unlike log(), this skips the session-tag check and the one-time roll.
		logger.info(message);
	}
	
	// risk Logging fact variables
	public static String IP_ON_WATCHLIST = "IPW";
	public static String COUNTRY_ON_BLACKLIST = "CCB";
	public static String COUNTRY_ON_WATCHLIST = "CCW";
	public static String COUNTRY_ON_GOLDENLIST = "CCG";
	public static String IP_ON_BLACKLIST = "IPB";
	public static String IP_ON_GOLDEN = "IPG";
	public static String DEVICE_NOT_BOUND = "DNB"; 
	public static String FOREIGN_IP = "FIP";
	public static String IP_IS_ANONYMIZER = "IPAN";
	public static String IP_NOT_IN_USER_HIST = "IPUNR";
	public static String IP_NOT_IN_DEV_HIST= "IPDNR";
	public static String FINGER_NOT_MATCH_DEV = "FNMD";
	public static String HEADER_NOT_MATCH_DEV = "HNMD";
	public static String SPYWARE_IDENTIFIED = "SPY";
	public static String COUNTRY_RISK = "CR";
	public static String HOUR_RISK = "HR";
	public static String HOUR_OF_WEEK = "HOW";
	public static String VERSION_NUMBER = "VN"; 
	public static String TIME_ZONE = "TZ";
	public static String SCORE = "SC";
	public static String USER_ON_BLACKLIST = "USB";
	public static String USER_ON_WATCHLIST = "USW";
	public static String USER_ON_GOLDENLIST = "USG";
	// current fingerprints will be labeled with a "FP" prefix.
	public static final String FP_SOFTWARE_RAW = "FPSOR"; //used as key to store current software fingerprint
	public static final String FP_SCREEN_RAW = "FPSCR"; //used as key to store current screen fingerprint
	

	
	public static final String CHALLENGE_TRY_COUNT = "CHTC"; //holds account's challenge try count
	public static final String CHALLENGE_TRY_RATIO = "CHTR"; //holds account's challenge ratio value
	public static final String EVENT = "EVENT";
	public static final String EVENT_ATTRIBUTE = "ATTR_";
	public static final String RULE = "RULE";
	public static final String ACTION = "ACTION";
	public static final String MIME_TYPES = "MIMES";
	public static final String DEVICE_IP_HIST = "DIPH";
	public static final String USER_IP_HIST = "UIPH";
	public static final String ACCOUNT_DESTINATION_COUNTRY = "ADC";
	public static final String ACCOUNT_SOURCE_POSTCODE = "ASP";
	public static final String USER_INFO_MOD = "UIM";
	public static final String USER_PRIMARY_BRANCH_LOC = "UBL";
	public static final String USER_RELATIONSHIP_AGE = "URA";
	public static final String USER_TELEPHONE = "UTL";
	public static final String USER_EMAIL = "UEM";
	/**
	 * These are short value codes. TRUE, FALSE, NULL and UNKNOWN are single letters that keep log
	 * lines compact.
	 */
	public static final String TRUE = "T";
	public static final String FALSE = "F";
	public static final String NULL = "N";
	public static final String UNKNOWN = "U";
	/**
	 * This is the separator for sub-fields within one value. It matches the comma used in log() to
	 * join repeated keys.
	 */
	public static final String SUB_FIELD_SEPERATOR = ",";
	public static final String MATCH = "M";
	public static final String FP_BROWSER = "FPB";
	public static final String DEVICE_MIME_TYPES = "DMIME";
	public static final String FP_SCREEN = "FPSC";
	public static final String FP_SOFTWARE = "FPSO";
	public static final String FP_BROWSER_HIST = "FPBH";
	public static final String FP_SCREEN_HIST = "FPSCH";
	public static final String FP_SOFTWARE_HIST = "FPSOH";
	public static final String OOB_PHONE = "OBP";
	public static final String OOB_EMAIL = "OBE";
	public static final String DEVICE_AGE_DAYS = "DAD";
	public static final String DEVICE_AGE_HOURS = "DAH";
	public static final String DEVICE_AGE_MS = "AGD";
	public static final String USER_PERSISTENT= "UPER";
	public static final String BROWSER_TIMEZONE = "BTZ";
	public static final String HISTORIC_BROWSER_TIMEZONE = "HBTZ";
	public static final String DEVICE_ID = "DID";
	public static  String BOOLEAN = "bool";
	public static  String CATEGORICAL = "cat";
	public static String NUMERIC = "num";
	public static String BROWSER_TIMEZONE_DIFFERENCE_PREVIOUS = "TZDL";
	public static String BROWSER_TIMEZONE_DIFFERENT_PREVIOUS = "TZDTL";
	public static String SOURCE_IP_DISTANCE_FROM_PREVIOUS = "SIPDFP";
	public static String SOURCE_IP_DISTANCE_FROM_NORM = "SIPDFN";
	public static String COOKIE_IP_DISTANCE_FROM_PREVIOUS = "CIPDFP";
	public static String SOURCE_IP_DISTANCE_FROM_FIRST = "SIPDFF";
	public static String GEO_DISTANCE_FROM_SOURCE_IP_TO_COOKIE_IP = "GDSTC";
	public static String COOKIE_LT_5_DAYS_OLD = "CLT5DO";
	public static String SOURCE_IP_MOVED_TOO_FAST = "SIPMTF";
	public static String SOURCE_IP_NOT_COOKIE_IP = "SIPNCIP";
	public static String SCREEN_SETTINGS_DIFFER_FROM_PREV_SESSION = "SCDPS";
	public static String NEW_COOKIE_FOR_USER = "NCFU";
	public static String UAS_NOT_PREVIOUS = "UASNP";
	public static String FUZZY_WATCHLIST_RISK = "FUZWLR";
	public static String AUTO_RESTORE_DEVICE_BINDING_RISK = "AUDBR";
	public static String BROWSER_LANGUAGE_DIFF_PREVIOUS = "BLDL";
	public static String COOKIE_IP_DISTANCE_FROM_FIRST = "CIPDFF";
	public static String COOKIE_IP_GEO_HOUR_RISK = "CIPHR";
	public static String SOURCE_IP_GEO_HOUR_RISK = "SIPHR";
	public static String COOKIE_IP_COUNTRY_RISK = "CIPCR";
	public static String COOKIES_NOT_ENABLED = "CKNEN";
	public static String COOKIES_ENABLED = "CKEN";
	public static String DEVICE_ID_DIFF_PREVIOUS = "DIDDL";
	public static String JAVA_NOT_ENABLED = "JNE";
	public static String JAVASCRIPT_NOT_ENABLED = "JSNE";
	public static String NUM_USER_ACCOUNTS_BOUND_TO_DEVICE = "NUABD";
	public static String NUM_DEVICE_ACCOUNTS_BOUND_TO_USER = "NDABU";
	public static String BROWSER_LANGUAGE_SETTINGS = "BLS";
	public static String BROWSER_JAVA_SETTINGS = "BJS";
	public static String BROWSER_LANGUAGE_RISK = "BLRS";
	public static String BROWSER_TIMEZONE_DIFFERENT_NORM = "BTZDN";
	public static String BROWSER_LANGUAGE_DIFFERENT_NORM = "BLDN";
	public static String BROWSER_TIMEZONE_DIFFERENCE_NORM = "BTZDCN";
	public static String SCREEN_SETTINGS_DIFFERENT_FROM_NORM = "SSDFN";
	public static String COOKIE_GEO_DIFFERENT_PREVIOUS = "CGDP";
	public static String EFRAUD_NETWORK_RISK = "EFNR";
	public static String COOKIE_IP_DISTANCE_FROM_NORM = "CIPDFN";
	public static String USER_AGENT_STRING_DIFFERENT_NORM = "UASDN";
	public static String SOURCE_IP_DISTANCE_FROM_AVERAGE = "SIPDFA";
	public static String COOKIE_IP_DIFFERENT_FROM_PREVIOUS = "CIPDFTFP";
	public static String COOKIE_GEO_IP_LOC_RISK = "CGIPLR";
	public static String SOURCE_GEO_IP_LOC_RISK = "SGIPLR";
	public static String INHERENT_TIMEZONE_RISK = "ITR";
	public static String SOURCE_IP_COUNTRY_RISK = "SIPCR";
	public static String AGGREGATOR_DEVICE = "AGD";
	public static String NEURAL_SCORE = "NS";
	public static String FUZZY_WATCHLIST = "FUZZWL";
	public static String COOKIE_LAT_LON_RISK = "CLLR";
	public static String SOURCE_LAT_LON_RISK = "SLLR";
	public static String COOKIE_IP_HOFW = "CHOFW";
	public static String IP_HOFW = "HOFW";
	public static String RISK_BROWSER_TIME_ZONE_DIFFERENCE_NORM = "RBTZN";
	public static String RISK_BROWSER_TIME_ZONE_DIFFERENCE_PREVIOUS = "RBTZDP";
	public static String RISK_COOKIE_AGE = "RCA";
	public static String RISK_COOKIE_IP_DISTANCE_FROM_FIRST = "RCIPFF";
	public static String RISK_COOKIE_IP_DISTANCE_FROM_NORM = "RCIPFN";
	public static String RISK_COOKIE_IP_DISTANCE_FROM_PREVIOUS= "RCIPFP";
	public static String RISK_GEO_DISTANCE_FROM_SOURCE_IP_TO_COOKIE_IP= "RGSCIP";
	public static String RISK_NUM_DEVICES_THIS_USER = "RNDU";
	public static String RISK_NUM_USERS_THIS_DEVICE = "RNUD";
	public static String RISK_SOURCE_IP_DISTANCE_FROM_AVERAGE = "RSDFA";
	public static String RISK_SOURCE_IP_DISTANCE_FROM_FIRST = "RSDFF";
	public static String RISK_SOURCE_IP_DISTANCE_FROM_NORM = "RSDFN";
	public static String RISK_SOURCE_IP_DISTANCE_FROM_PREVIOUS = "RSDFP";

		
}
