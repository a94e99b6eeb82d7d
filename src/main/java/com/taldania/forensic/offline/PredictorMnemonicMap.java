/*
 * Holds a fixed lookup from risk result setter method names to the short mnemonics used by the
 * forensic logger. The table is filled once, in a static initializer that runs when the class
 * loads, and after that it is only read, through getMnemonic. PredictorMapTest uses it to report
 * which setters of the risk result classes have an entry. Most values are constants from
 * ForensicLogger, and a few are string literals written inline.
 */
package com.taldania.forensic.offline;

import com.taldania.forensic.logging.ForensicLogger;
import com.taldania.utils.Utils;

import java.util.HashMap;

/**
 * The Predictor mnemonic map maps risk result setter names to the
 * forensic logger mnemonics.
 */
public class PredictorMnemonicMap {
		
	/**
	 * Captured once from Utils.getVersion when the class loads, and returned as is by getVersion.
	 */
	private static String version = Utils.getVersion();

	// Setter name to mnemonic mapping
	private static HashMap map = new HashMap(256);
	
	// Initializing the PredictorMap with Strings 
	static{
		// Keys are matched exactly and case-sensitively against reflected method names, so a key
		// that differs from the real setter name by a single letter is never found, and that
		// setter is reported as unmapped.
		map.put("setScore", ForensicLogger.SCORE);
		map.put("setCountryBlacklist", ForensicLogger.COUNTRY_ON_BLACKLIST);
		map.put("setCountryGoldenlist", ForensicLogger.COUNTRY_ON_GOLDENLIST);
		map.put("setCountryWatchlist", ForensicLogger.COUNTRY_ON_WATCHLIST);
		map.put("setUserDeviceNotBound", ForensicLogger.DEVICE_NOT_BOUND);
		map.put("setISPGeoNotFoundForDevice", ForensicLogger.IP_NOT_IN_DEV_HIST);
		map.put("setDevicePrintMisMatch", ForensicLogger.FINGER_NOT_MATCH_DEV);
		map.put("setForeignIP", ForensicLogger.FOREIGN_IP);
		map.put("setHTTPHeaderMisMatch", ForensicLogger.HEADER_NOT_MATCH_DEV);
		map.put("setIPAnonymizer", ForensicLogger.IP_IS_ANONYMIZER);
		map.put("setIPOnBlacklist", ForensicLogger.IP_ON_BLACKLIST);
		// Literal mnemonics like this one are written inline instead of taken from ForensicLogger,
		// so a change to the logger constants does not reach them and they must be kept in step by
		// hand.
		map.put("setIPCountryCode", "IPCC");
		map.put("setIPOnGoldenlist", ForensicLogger.IP_ON_GOLDEN);
		map.put("setISPGeoNotFoundForUser", ForensicLogger.IP_NOT_IN_USER_HIST);
		map.put("setIPOnWatchlist", ForensicLogger.IP_ON_WATCHLIST);
		map.put("setSpywareIndicatorRisk", ForensicLogger.SPYWARE_IDENTIFIED);
		map.put("setHourOfWeek", ForensicLogger.HOUR_OF_WEEK);
		map.put("setHourOfWeekRisk", ForensicLogger.HOUR_RISK);
		map.put("setIPCountryRisk", ForensicLogger.COUNTRY_RISK);
		map.put("setAutoRestoredDeviceBindingRisk", ForensicLogger.AUTO_RESTORE_DEVICE_BINDING_RISK);
		map.put("setBrowserTimeZoneDifferencePrevious", ForensicLogger.BROWSER_TIMEZONE_DIFFERENCE_PREVIOUS);
		map.put("setBrowserTimeZoneDifferentPrevious", ForensicLogger.BROWSER_TIMEZONE_DIFFERENT_PREVIOUS);
		map.put("setChallengeTryCount", "CHTC");
		map.put("setCookieGeoIPLocRisk", ForensicLogger.COOKIE_GEO_IP_LOC_RISK);
		map.put("setCookieIPGeoDistanceFromFirst", ForensicLogger.COOKIE_IP_DISTANCE_FROM_FIRST);
		map.put("setCookieIPGeoHourRisk", ForensicLogger.COOKIE_IP_GEO_HOUR_RISK);
		map.put("setCookieIPGountryRisk", ForensicLogger.COOKIE_IP_COUNTRY_RISK);
		map.put("setFuzzyWatchlistRisk", ForensicLogger.FUZZY_WATCHLIST_RISK);
		map.put("setGeoDistanceFromSourceIPToCookieIP", ForensicLogger.GEO_DISTANCE_FROM_SOURCE_IP_TO_COOKIE_IP);
		map.put("setInherentTimeZoneRisk", ForensicLogger.INHERENT_TIMEZONE_RISK);
		map.put("setNumUserAccountsBoundDevice", ForensicLogger.NUM_USER_ACCOUNTS_BOUND_TO_DEVICE);
		map.put("setSourceGeoIPLocRisk",ForensicLogger.SOURCE_GEO_IP_LOC_RISK);
		map.put("setSourceIPDistanceFromFirst",ForensicLogger.SOURCE_IP_DISTANCE_FROM_FIRST);
		map.put("setSourceIPDistanceFromNorm",ForensicLogger.SOURCE_IP_DISTANCE_FROM_NORM);
		map.put("setSourceIPDistanceFromPrevious",ForensicLogger.SOURCE_IP_DISTANCE_FROM_PREVIOUS);
		// The map is many-to-one: setSourceIPDistanceFromFirst above and this key both yield
		// SOURCE_IP_DISTANCE_FROM_FIRST, so a mnemonic cannot be turned back into a single setter
		// name.
		map.put("setSourceIPGeoDistanceFromFirst", ForensicLogger.SOURCE_IP_DISTANCE_FROM_FIRST);
		map.put("setSourceIPGeoHourRisk",ForensicLogger.SOURCE_IP_GEO_HOUR_RISK);

		// The order of the entries and their grouping has no effect on lookup, but a later put
		// with a key already present would silently replace the earlier value.
		map.put("setAggregatorDevice", ForensicLogger.AGGREGATOR_DEVICE);
		map.put("setBrowserLanguageDifferencePrevious", ForensicLogger.BROWSER_LANGUAGE_DIFF_PREVIOUS);
		map.put("setCookieLT5DaysOld", ForensicLogger.COOKIE_LT_5_DAYS_OLD);
		map.put("setCookiesEnabled", ForensicLogger.COOKIES_ENABLED);
		map.put("setDeviceIDDiffPrevious", ForensicLogger.DEVICE_ID_DIFF_PREVIOUS);
		map.put("setJavaNotEnabled", ForensicLogger.JAVA_NOT_ENABLED);
		map.put("setNewCookieForUser", ForensicLogger.NEW_COOKIE_FOR_USER);
		map.put("setScreenSettingsDifferFromPrevSession", ForensicLogger.SCREEN_SETTINGS_DIFFER_FROM_PREV_SESSION);
		map.put("setSourceIPMovedTooFast", ForensicLogger.SOURCE_IP_MOVED_TOO_FAST);
		map.put("setSourceIPNotCookieIP", ForensicLogger.SOURCE_IP_NOT_COOKIE_IP);
		map.put("setUASNotPrevious", ForensicLogger.UAS_NOT_PREVIOUS);
		map.put("setUserOnBlacklist", ForensicLogger.USER_ON_BLACKLIST);
		map.put("setUserOnGoldenlist", ForensicLogger.USER_ON_GOLDENLIST);
		map.put("setUserOnWatchlist", ForensicLogger.USER_ON_WATCHLIST);

		map.put("setUserPersistent", "UPER");

		map.put("setBrowserLanguageRisk",ForensicLogger.BROWSER_LANGUAGE_RISK);
		map.put("setBrowserLanguageSettingsDifferentNorm", ForensicLogger.BROWSER_LANGUAGE_DIFFERENT_NORM);
		// This key shares BROWSER_LANGUAGE_DIFF_PREVIOUS with
		// setBrowserLanguageDifferencePrevious, so both setters log under the same mnemonic.
		map.put("setBrowserLanguageSettingsDifferentPrevious", ForensicLogger.BROWSER_LANGUAGE_DIFF_PREVIOUS);
		map.put("setBrowserTimeZoneDifferenceNorm", ForensicLogger.BROWSER_TIMEZONE_DIFFERENCE_NORM);
		map.put("setBrowserTimeZoneDifferentNorm", ForensicLogger.BROWSER_TIMEZONE_DIFFERENT_NORM);
		map.put("setCookieIPDifferentFromPrevious", ForensicLogger.COOKIE_GEO_DIFFERENT_PREVIOUS);
		map.put("setCookieIPCountryRisk", ForensicLogger.COOKIE_IP_COUNTRY_RISK);
		map.put("setCookieIPGeoDistanceFromNorm", ForensicLogger.COOKIE_IP_DISTANCE_FROM_NORM);
		map.put("setCookieIPGeoDistanceFromPrevious", ForensicLogger.COOKIE_IP_DISTANCE_FROM_PREVIOUS);
		map.put("setCookiesNotEnabled", ForensicLogger.COOKIES_NOT_ENABLED);
		// This key shares AUTO_RESTORE_DEVICE_BINDING_RISK with setAutoRestoredDeviceBindingRisk.
		map.put("setDeviceRecoveryRisk", ForensicLogger.AUTO_RESTORE_DEVICE_BINDING_RISK);
		map.put("setEfraudNetworkScore", ForensicLogger.EFRAUD_NETWORK_RISK);
		map.put("setNumDevicesBoundUserAccount", ForensicLogger.NUM_DEVICE_ACCOUNTS_BOUND_TO_USER);
		map.put("setScreenSettingsDifferentFromNorm", ForensicLogger.SCREEN_SETTINGS_DIFFERENT_FROM_NORM);
		// This key shares SCREEN_SETTINGS_DIFFER_FROM_PREV_SESSION with
		// setScreenSettingsDifferFromPrevSession.
		map.put("setScreenSettingsDifferentPrevious", ForensicLogger.SCREEN_SETTINGS_DIFFER_FROM_PREV_SESSION);
		map.put("setSourceIPCountryRisk", ForensicLogger.SOURCE_IP_COUNTRY_RISK);
		map.put("setSourceIPDistanceFromAverage", ForensicLogger.SOURCE_IP_DISTANCE_FROM_AVERAGE);
		map.put("setUserAgentStringDifferentFromNorm",ForensicLogger.USER_AGENT_STRING_DIFFERENT_NORM);

		map.put("setLatLonSourceRisk", ForensicLogger.SOURCE_LAT_LON_RISK);
		map.put("setLatLonCookieRisk", ForensicLogger.COOKIE_LAT_LON_RISK);

		map.put("setUserIPNotLocated", "IPNL" );

		map.put("setCookieIPGeoDifferentFromNorm", "CIPNN");

		map.put("setJavascriptNotEnabled",ForensicLogger.JAVASCRIPT_NOT_ENABLED);
		map.put("setClassA", "UICVCA");
		map.put("setClassB", "UICVCB");
		map.put("setClassC", "UICVCC");
		map.put("setAmount", "TCECTAA");
		map.put("setAmountInUSD", "TCECTAU");
		map.put("setIpCityCode", "ICGC");
		map.put("setIpIsp", "IPISP");
	}
		
	/**
	 * Returns the stored mnemonic, or null when the name is not a key, which includes a null
	 * argument, because HashMap accepts a null key and finds no entry for it. Since the map is
	 * raw, the cast to String is checked only at run time.
	 */
	public static String getMnemonic(String methodname) {
		return (String)map.get(methodname);
	}
	
	/**
	 * Returns the version string fixed when the class was loaded.
	 */
	public static String getVersion() {
		return version;
	}
}
