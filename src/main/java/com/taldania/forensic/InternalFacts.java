package com.taldania.forensic;

/**
 * Defines commonly used cache facts
 *
 */

public class InternalFacts {
	
	/**
	 * Keys prefixed "config." name configuration lookups; the suffix (".list", ".map", ".string")
	 * tells the value's shape. Keys prefixed "cache.fact." name per-request facts. Code matches on
	 * the string value, not the field name.
	 */
	public static String CONFIG_SPYWARE_LIST = "config.spyware.list";
	public static String CONFIG_USER_GOLDEN_LIST = "config.userGolden.list";
	public static String CONFIG_USER_BLACK_LIST = "config.userBlack.list";
	public static String CONFIG_USER_WATCH_LIST = "config.userWatch.list";
	public static String CONFIG_CC_GOLDEN_LIST = "config.ccGolden.list";
	public static String CONFIG_CC_BLACK_LIST = "config.ccBlack.list";
	public static String CONFIG_CC_WATCH_LIST = "config.ccWatch.list";
	public static String CONFIG_IP_GOLDEN_LIST = "config.ipGolden.list";
	public static String CONFIG_IP_BLACK_LIST = "config.ipBlack.list";
	public static String CONFIG_IP_WATCH_LIST = "config.ipWatch.list";
	public static String CONFIG_ISP_GOLDEN_LIST = "config.ispGolden.list";
	public static String CONFIG_ISP_BLACK_LIST = "config.ispBlack.list";
	public static String CONFIG_ISP_WATCH_LIST = "config.ispWatch.list";
	public static String CONFIG_COOKIE_GOLDEN_LIST = "config.cookieGolden.list";
	public static String CONFIG_COOKIE_BLACK_LIST = "config.cookieBlack.list";
	public static String CONFIG_COOKIE_WATCH_LIST = "config.cookieWatch.list";
	public static String CONFIG_PAYEE_GOLDEN_LIST = "config.payeeGolden.list";
	public static String CONFIG_PAYEE_BLACK_LIST = "config.payeeBlack.list";
	public static String CONFIG_PAYEE_WATCH_LIST = "config.payeeWatch.list";
	
	/**
	 * This is the only watch entry stored as a map rather than a list.
	 */
	public static String CONFIG_FUZZ_WATCH_MAP = "config.fuzzWatch.map";

	/**
	 * Keys for maps that turn an input value (an hour, a time zone) into a risk value, or replace
	 * one input value with another.
	 */
	public static String CONFIG_HOUR_RISK_MAP = "config.hourRisk.map";
	public static String CONFIG_TZ_RISK_MAP = "config.tzRisk.map";
	public static String CONFIG_DP_REPLACE_MAP = "config.dpReplace.map";
	public static String CONFIG_UAS_REPLACE_MAP = "config.uasReplace.map";
	public static String CONFIG_MAX_PREDICTOR_MAP = "config.maxPredictor.map";

	/**
	 * The predictor maps are split by value type (boolean, numeric, symbolic), so each predictor
	 * belongs in the map that matches its type.
	 */
	public static String CONFIG_BOOLEAN_PREDICTOR_MAP = "config.boolPredictors.map";
	public static String CONFIG_NUMERIC_PREDICTOR_MAP = "config.numericPredictors.map";
	public static String CONFIG_SYMBOLIC_PREDICTOR_MAP = "config.symbolicPredictors.map";
	/**
	 * This contains weights for the Drools configurable scoring mechanism
	 */
	public static String CONFIG_WEIGHTS_MAP = "config.weights.map";

	/**
	 * Some field names and key strings differ here: COOKIE_CC_RISK uses "cipCCR", SOURCE_CC_RISK
	 * uses "sipCCR", and BROWSER_LANGUAGE uses "blRisk". Configuration must use the key string.
	 */
	public static String CONFIG_COOKIE_GEO_MAP = "config.cookieGeo.map";
	/**
	 * The "cip" and "sip" prefixes pair with the cookie and source sides, as CIP_HOFWR and
	 * SIP_HOFWR show below.
	 */
	public static String CONFIG_COOKIE_CC_RISK_MAP = "config.cipCCR.map";
	public static String CONFIG_SOURCE_CC_RISK_MAP = "config.sipCCR.map";
	public static String CONFIG_CIP_HOFWR_MAP = "config.cipHOFWR.map";
	public static String CONFIG_SIP_HOFWR_MAP = "config.sipHOFWR.map";
	public static String CONFIG_BROWSER_LANGUAGE_MAP = "config.blRisk.map";
	public static String CONFIG_SOURCE_GEO_MAP = "config.sourceGeo.map";

	/**
	 * This contains properties for the Drools configurable scoring mechanism
	 */
	public static String CONFIG_DEFAULT_PREDICTOR_MAP = "config.defaultPredictor.map";

	/**
	 * The ".string" keys hold single scalar settings rather than collections.
	 */
	public static String CONFIG_ANONYMIZER = "config.anonymizer.string";

	/**
	 * The tolerance is stored under a ".string" key, so readers of this key receive text, not a
	 * number.
	 */
	public static String CONFIG_GEO_DISTANCE_TOLERANCE = "config.geo.distance.tolerance.string";
	
	public static String CONFIG_BANK_COUNTRY = "config.bankCountry.string";

	/**
	 * The two lat/lon analyzer keys carry no type suffix, unlike the other config keys.
	 */
	public static String CONFIG_SOURCE_LAT_LON_ANALYZER = "config.source.latlon.analyzer";
	public static String CONFIG_COOKIE_LAT_LON_ANALYZER = "config.cookie.latlon.analyzer";
	/** Reference to the main HeaderAnalyzerInfo */
	public static String CACHE_FACT_HEADER_ANALYZER_INFO = "cache.fact.header.analyzer.info";
	/** Reference to the calculated AuthRiskResult */
	public static String CACHE_FACT_AUTH_RISK_RESULT = "cache.fact.auth.risk.result";
	/** This is used to keep track of wrong challenge attempts */
	public static String CACHE_FACT_USER_CHALLENGE_TRYCOUNT = "cache.fact.user.challenge.trycount";
	/** This is the IP address being analyzed */
	public static String CACHE_FACT_IP = "cache.fact.ip";
	/**
	 * User and session IDs have no description of their own; they are plain per-request
	 * identifiers, stored under these keys.
	 */
	public static String CACHE_FACT_USER_ID = "cache.fact.user.id";
	public static String CACHE_FACT_SESSION_ID = "cache.fact.session.id";
	/** Stores the old/current dev id used */
	public static String CACHE_FACT_DEVICE_ID = "cache.fact.device.id";
	/** WMB_USER_NAME */
	public static String CACHE_FACT_USER_NAME = "cache.fact.user.name";
	/** WMB_USER_ORG */
	public static String CACHE_FACT_USER_ORG = "cache.fact.user.org";
	/**
	 * Contains the language extracted from the encrypted cookie Used for Browser
	 * Attributes Analysis
	 */
	public static String CACHE_FACT_BROWSER_LANGUAGE = "cache.fact.browser.language";
	/** Contains the Accept-Language HTTP Header */
	public static String CACHE_FACT_BROWSER_ACCEPT_LANGUAGE = "cache.fact.browser.accept.language";
	/** Accept HTTP Header */
	public static String CACHE_FACT_BROWSER_ACCEPT = "cache.fact.browser.accept";
	/**
	 * Stores the old/current user agent string of the browser for device id
	 * matching. This is taken from the custom cookie assigned by PassMark.First
	 * time the user logs in, this will be set at some old value and in second
	 * visit will be current value.
	 */
	public static String CACHE_FACT_BROWSER_UAS = "cache.fact.browser.uas";
	/** Contains the historical previous uas */
	public static String CACHE_FACT_HIST_PREV_BROWSER_UAS = "cache.fact.hist.prev.browser.uas";
	/** Contains the historical normal uas */
	public static String CACHE_FACT_HIST_NORM_BROWSER_UAS = "cache.fact.hist.norm.browser.uas";
	/**
	 * Contains the language from PREVIOUS(not current) cookie Used for Browser
	 * Attribute Analysis
	 */
	public static String CACHE_FACT_HIST_PREV_BROWSER_LANGUAGE = "cache.fact.hist.prev.browser.language";
	/** Contains the historical normal language */
	public static String CACHE_FACT_HIST_NORM_BROWSER_LANGUAGE = "cache.fact.hist.norm.browser.language";
	/**
	 * It will contain the current timezone sent from the client side. This will be
	 * currect timezone for normal profile,for desktops and mobile devices.
	 */
	public static String CACHE_FACT_BROWSER_TIMEZONE = "cache.fact.browser.timezone";
	/** Contains the historical normal timezone */
	public static String CACHE_FACT_HIST_NORM_BROWSER_TIMEZONE = "cache.fact.hist.norm.browser.timezone";
	/** Contains the historical previous timezone */
	public static String CACHE_FACT_HIST_PREV_BROWSER_TIMEZONE = "cache.fact.hist.prev.browser.timezone";
	/** User current latitude */
	public static String CACHE_FACT_COOKIE_LAT = "cache.fact.cookie.lat";
	/** User current longitude */
	public static String CACHE_FACT_COOKIE_LON = "cache.fact.cookie.lon";
	/** The country code (obtained from IP to GEO translation) */
	public static String CACHE_FACT_SOURCE_IP_COUNTRY_CODE = "cache.fact.source.ip.countrycode";
	/** The state code (obtained from IP to GEO translation) */
	public static String CACHE_FACT_SOURCE_IP_STATE_CODE = "cache.fact.source.ip.statecode";
	/** The ISP (obtained from IP to GEO translation) */
	public static String CACHE_FACT_SOURCE_IP_ISP = "cache.fact.source.ip.isp";
	/** The org (obtained from IP to GEO translation) */
	public static String CACHE_FACT_SOURCE_IP_ORG = "cache.fact.source.ip.org";
	/** The region (obtained from IP to GEO translation) */
	public static String CACHE_FACT_SOURCE_IP_REGION = "cache.fact.source.ip.region";
	/** The city (obtained from IP to GEO translation) */
	public static String CACHE_FACT_SOURCE_IP_CITY = "cache.fact.source.ip.city";
	/** The country Dial Code (obtained from IP to GEO translation) */
	public static String CACHE_FACT_SOURCE_IP_DIAL_CODE = "cache.fact.source.ip.dialCode";
	/** The Not LOCATED status true, false(obtained from IP to GEO translation) */
	public static String CACHE_FACT_SOURCE_IP_NOT_LOCATED = "cache.fact.source.ip.notlocated";
	/**
	 * This is a fact containing the historical IP geo data of the device
	 */
	public static String CACHE_FACT_HIST_ALL_DEVICE_IP_GEO = "cache.fact.hist.all.device.ip.geo";
	/**
	 * This is a fact containing the historical IP geo data of the user
	 */
	public static String CACHE_FACT_HIST_ALL_USER_IP_GEO = "cache.fact.hist.all.user.ip.geo";
	/**
	 * This is the GEO Location information obtained from the the latitude and
	 * longitude stored
	 * 
	 * Example, it can store the following Country=United States State=California
	 * City=Pleasanton
	 */
	public static String CACHE_FACT_COOKIE_IP_GEO = "cache.fact.cookie.geo";
	/**
	 * This is the GEO Location information obtained from the the latitude and
	 * longitude from IP
	 * 
	 * Example, it can store the following Country=United States State=California
	 * City=Pleasanton
	 */
	public static String CACHE_FACT_SOURCE_IP_GEO = "cache.fact.source.geo";
	/** It will contain the previous cookie GEO Fact */
	public static String CACHE_FACT_HIST_PREV_COOKIE_GEO = "cache.fact.hist.prev.cookie.geo";
	/** It will contain the GEO Fact from the cookie */
	public static String CACHE_FACT_HIST_FIRST_COOKIE_GEO = "cache.fact.hist.first.cookie.geo";
	/**
	 * It will contain the GEO Fact used by apps. This will be the normal profile
	 * geo
	 */
	public static String CACHE_FACT_HIST_NORM_COOKIE_GEO = "cache.fact.hist.norm.cookie.geo";
	/** This will contain the averaged source geo (from IP). */
	public static String CACHE_FACT_HIST_AVG_SOURCE_GEO = "cache.fact.hist.avg.source.geo";
	/** It will contain the source GEO(from IP) Fact from the cookie */
	public static String CACHE_FACT_HIST_FIRST_SOURCE_GEO = "cache.fact.hist.first.source.geo";
	/** This is the normal source geo (from IP) */
	public static String CACHE_FACT_HIST_NORM_SOURCE_GEO = "cache.fact.hist.norm.source.geo";
	/** This is the previous source geo (from IP) */
	public static String CACHE_FACT_HIST_PREV_SOURCE_GEO = "cache.fact.hist.prev.source.geo";
	/** The country code (obtained from IP to GEO translation) */
	public static String CACHE_FACT_COOKIE_IP_COUNTRY_CODE = "cache.fact.cookie.ip.countrycode";
	/** The state code (obtained from IP to GEO translation) */
	public static String CACHE_FACT_COOKIE_IP_STATE_CODE = "cache.fact.cookie.ip.statecode";
	/**
	 * It will contain the current user screen sent by client side. This will be
	 * saved in the cookie after the completion of session.
	 */
	public static String CACHE_FACT_BROWSER_SCREEN = "cache.fact.browser.screen";
	/** This contains the previous browser screen */
	public static String CACHE_FACT_HIST_PREV_BROWSER_SCREEN = "cache.fact.hist.prev.browser.screen";
	/** This contains the normal browser screen */
	public static String CACHE_FACT_HIST_NORM_BROWSER_SCREEN = "cache.fact.hist.norm.browser.screen";
	/**
	 * It will contain the ip geo lat. This will be calculated for every transaction
	 * and will not be saved in the cookie.
	 */
	public static String CACHE_FACT_IP_LAT = "cache.fact.ip.lat";
	/** It will contain the ip geo lon. */
	public static String CACHE_FACT_IP_LON = "cache.fact.ip.lon";
	/** This is the encrypted cookie value presented by the user */
	public static String CACHE_FACT_COOKIE = "cache.fact.cookie";
	/**
	 * This is payee/merchant account number, so this can be used for black, golden,
	 * watch list matching.
	 */
	public static String CACHE_FACT_PAYEE = "cache.fact.payee";
	/**
	 * Indicates the age of the device cookie; UNKNOWN if the required date is
	 * missing
	 */
	public static String CACHE_FACT_DEVICE_AGE = "cache.fact.device.age";
	/**
	 * This is boolean, checks whether the user's cookie was created recently.
	 * UNKNOWN if unable to calculate cookies age.
	 */
	public static String CACHE_FACT_USER_NEW_COOKIE = "cache.fact.user.newCookie";
	/**
	 * This is boolean, used for auth risk analysis. TRUE- The IP address is an
	 * anonymous/proxy server.
	 */
	public static String CACHE_FACT_SOURCE_IP_ANONYMOUS = "cache.fact.source.ip.anonymous";
	/**
	 * Contains the devices used for the user in last configurable months.
	 */
	public static String CACHE_FACT_DEVICE_BOUND = "cache.fact.device.bound";
	/** Contains std browser test value . TRUE, FALSE */
	public static String CACHE_FACT_BROWSER_COOKIES_NOT_EN = "cache.fact.browser.cookiesEn";
	/** Contains the recovered device collections. */
	public static String CACHE_FACT_DEVICE_RECOVERED = "cache.fact.device.recovered";
	/** Contains the device recovery confidence in percentage. */
	public static String CACHE_FACT_DEVICE_RECOVERY_CONFIDENCE = "cache.fact.device.recoveryConfidence";
	/** Contains the risk for this device recently after it was recovered. */
	public static String CACHE_FACT_DEVICE_MISMATCH_RISK = "cache.fact.device.mismatch.risk";
	/**
	 * This is date fact, used for auth risk analysis. It gives us the IP
	 * Fingerprint cookie expire date (fn cookie created date + days remaining for IP
	 * FN cookie).If FN cookie is not present then it is said UNKNOWN risk result.
	 */
	public static String CACHE_FACT_EFN_IP_EXPIRE_DATE = "cache.fact.efn.ip.expire";
	/** This is boolean, used for auth risk analysis. TRUE- If EFN is enabled */
	public static String CACHE_FACT_EFN_ENABLED = "cache.fact.efn.enabled";
	/** This is timestamp for source ip. */
	public static String CACHE_FACT_SYSTEM_TIMESTAMP = "cache.fact.system.timestamp";
	/** Contains the timestamp for source ip from the last cart's cookie */
	public static String CACHE_FACT_HIST_PREV_SOURCE_IP_TIMESTAMP = "cache.fact.system.prev.timestamp";
	/** This is risk result, used for auth risk analysis. IP FN risk. */
	public static String CACHE_FACT_EFN_IP_RISK = "cache.fact.efn.ip.risk";
	/** Contains java is enabled or not, used for browser attributes analysis. */
	public static String CACHE_FACT_BROWSER_JAVA_NOT_ENABLED = "cache.fact.browser.java.notEnabled";
	/**
	 * This is boolean, used for auth risk analysis. Storing whether javascript is
	 * enabled.
	 */
	public static String CACHE_FACT_BROWSER_JAVASCRIPT_NOT_ENABLED = "cache.fact.browser.javaScript.notEnabled";
	/**
	 * The device-to-user and user-to-device counts are separate keys, so one count cannot stand in
	 * for the other.
	 */
	public static String CACHE_FACT_DEVICE_USER_COUNT = "cache.fact.device.user.count";
	/**
	 * This key reverses the word order of the previous one; swapping them would read the wrong
	 * count.
	 */
	public static String CACHE_FACT_USER_DEVICE_COUNT = "cache.fact.user.device.count";
	/** The locale override parameter for the browser language */
	public static String CONFIG_BROWSER_LANGUAGE_LOCALE_OVERWRITE_PARAM = "config.browserLanguageLocaleOverwrite.string";
	/** The event's date */
	public static String CACHE_FACT_EVENT_DATE = "cache.fact.event.date";
	/** The date the user's account was opened */
	public static String CACHE_FACT_USER_ACCOUNT_DATEOPENED = "cache.fact.user.account.dateOpened";
	/** The date the payee's account was opened */
	public static String CACHE_FACT_PAYEE_ACCOUNT_DATEOPENED = "cache.fact.payee.account.dateOpened";
	/** The date the user registered for online banking */
	public static String CACHE_FACT_USER_ACCOUNT_DATE_REGISTERED = "cache.fact.user.account.dateRegistered";
}
