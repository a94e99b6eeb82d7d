/*
 * Holds the risk signals produced for one authentication request as a single mutable object
 * implementing PassMarkRiskResult. It covers list hits for country, IP, ISP, cookie, user and
 * payee; geo distances and geo risks for the source and cookie IPs; browser, screen and device
 * differences from previous or normal sessions; device-binding counts; payee statistics; and an
 * overall score. Callers fill it through setters and read it back through getters, and no setter
 * checks ranges or updates another field. The score is kept as an RSAScore object that can be read
 * as that object or as an int, and two payee getters derive whole amounts by dividing by 100.
 */
package com.taldania.api;

import com.taldania.forensic.HeaderAnalyzerInfo;
import com.rsa.csd.api.RSAScore;

/**
 * Nothing here is synchronized and no field is final, so concurrent writers are not coordinated by
 * this class. The implicit no-argument constructor leaves every field at the initial value in its
 * declaration.
 */
public class AuthRiskResult implements PassMarkRiskResult{

	/**
	 * Reads the isMobile field, which starts false; setMobile is its setter.
	 */
	public boolean isMobile() {
		return isMobile;
	}

	public void setMobile(boolean isMobile) {
		this.isMobile = isMobile;
	}

	/**
	 * Starts false, since the field has no initializer, and changes only through
	 * setUserDeviceNotBound.
	 */
	public boolean isUserDeviceNotBound() {
		return userDeviceNotBound;
	}

	/**
	 * Returns null until setHeaderAnalyzerInfo runs, because the field has no initializer; the
	 * getter hands back the same reference that was stored.
	 */
	public HeaderAnalyzerInfo getHeaderAnalyzerInfo() {
		return headerAnalyzerInfo;
	}

	/**
	 * Starts as the empty string rather than null, so string methods work before any setter runs;
	 * setIPCountryCode can still store null over it.
	 */
	public String getIPCountryCode() {
		return IPCountryCode;
	}

	/**
	 * Returns RSAScore.NO_SCORE until one of the two score setters replaces it. Both setters build
	 * a fresh RSAScore, so this class never alters the shared NO_SCORE instance.
	 */
	@Override
	public RSAScore getScore() {
		return this.score;
	}

	public double getSpywareIndicatorRisk() {
		return spywareIndicatorRisk;
	}

	/**
	 * The country blacklist, goldenlist and watchlist flags are three separate booleans. Nothing
	 * here keeps them mutually exclusive, so more than one can be true at once.
	 */
	public boolean isCountryBlacklist() {
		return this.countryBlacklist;
	}

	public boolean isCountryGoldenlist() {
		return this.countryGoldenlist;
	}

	public boolean isCountryWatchlist() {
		return this.countryWatchlist;
	}

	public boolean isISPGeoNotFoundForDevice() {
		return this.ISPGeoNotFoundForDevice;
	}

	public boolean isForeignIP() {
		return this.foreignIP;
	}

	/**
	 * A double rather than a flag, defaulting to 0.0; whatever scale the producer uses is stored
	 * unchanged.
	 */
	public double getHTTPHeaderMisMatch() {
		return this.HTTPHeaderMisMatch;
	}

	public boolean isIPAnonymizer() {
		return this.IPAnonymizer;
	}

	/**
	 * The IP blacklist, goldenlist and watchlist flags are independent, like the country flags,
	 * and all three may be set together.
	 */
	public boolean isIPOnBlacklist() {
		return this.IPOnBlacklist;
	}

	public boolean isIPOnGoldenlist() {
		return this.IPOnGoldenlist;
	}

	public boolean isISPGeoNotFoundForUser() {
		return ISPGeoNotFoundForUser;
	}

	public boolean isIPOnWatchlist() {
		return IPOnWatchlist;
	}

	/**
	 * A numeric measure defaulting to 0.0, stored as given without bounds.
	 */
	public double getDevicePrintMisMatch() {
		return devicePrintMisMatch;
	}
	
	public void setDevicePrintMisMatch(double devicePrintMisMatch) {
		this.devicePrintMisMatch = devicePrintMisMatch;
	}

	public void setCountryBlacklist(boolean countryBlacklist) {
		this.countryBlacklist = countryBlacklist;
	}

	public void setCountryGoldenlist(boolean countryGoldenlist) {
		this.countryGoldenlist = countryGoldenlist;
	}

	public void setCountryWatchlist(boolean countryWatchlist) {
		this.countryWatchlist = countryWatchlist;
	}
	
	public void setForeignIP(boolean foreignIP) {
		this.foreignIP = foreignIP;
	}
	
	public void setHeaderAnalyzerInfo(HeaderAnalyzerInfo headerAnalyzerInfo) {
		this.headerAnalyzerInfo = headerAnalyzerInfo;
	}
	
	public void setHTTPHeaderMisMatch(double headerMisMatch) {
		this.HTTPHeaderMisMatch = headerMisMatch;
	}
	
	public void setIPAnonymizer(boolean anonymizer) {
		this.IPAnonymizer = anonymizer;
	}
	
	public void setIPCountryCode(String countryCode) {
		this.IPCountryCode = countryCode;
	}
	
	public void setIPOnBlacklist(boolean onBlacklist) {
		IPOnBlacklist = onBlacklist;
	}
	
	public void setIPOnGoldenlist(boolean onGoldenlist) {
		IPOnGoldenlist = onGoldenlist;
	}

	public void setIPOnWatchlist(boolean onWatchlist) {
		IPOnWatchlist = onWatchlist;
	}

	public void setISPGeoNotFoundForDevice(boolean geoNotFoundForDevice) {
		ISPGeoNotFoundForDevice = geoNotFoundForDevice;
	}

	public void setISPGeoNotFoundForUser(boolean geoNotFoundForUser) {
		ISPGeoNotFoundForUser = geoNotFoundForUser;
	}
	
	/**
	 * Narrows to int with Java's cast, which truncates toward zero: 72.9 stores 72 and -3.7 stores
	 * -3. NaN becomes 0, and values outside the int range clamp to Integer.MAX_VALUE or
	 * Integer.MIN_VALUE. The previous score object is replaced, not modified.
	 */
	public void setScore(double score) {
		this.score = new RSAScore((int) score);
	}
	
	/**
	 * Wraps the int unchanged in a new RSAScore. It shares the single score field with
	 * setScore(double), so whichever of the two is called last wins.
	 */
	@Override
	public void setScoreInt(int score) {
		this.score = new RSAScore( score);
	}
	
	/**
	 * When the field is null, returns NO_SCORE's value instead of throwing, so the caller gets the
	 * same int as for a result that was never scored. Otherwise it unwraps the stored RSAScore.
	 */
	@Override
	public int getScoreInt() {
		if (this.score == null )
			return RSAScore.NO_SCORE.getScore();
		return this.score.getScore();
	}
	
	public void setSpywareIndicatorRisk(double spywareIndicatorRisk) {
		this.spywareIndicatorRisk = spywareIndicatorRisk;
	}
	
	public void setUserDeviceNotBound(boolean userDeviceNotBound) {
		this.userDeviceNotBound = userDeviceNotBound;
	}
	
	/**
	 * Accepts any int, because nothing here limits it to the hours of a week. It is independent of
	 * hourOfWeekRisk, which has its own setter.
	 */
	public void setHourOfWeek(int hourOfWeek) {
		this.hourOfWeek = hourOfWeek;
	}

	public int getHourOfWeek() {
		return hourOfWeek;
	}
	
	/**
	 * Returns an empty string rather than any field values, so printing this object shows none of
	 * its contents.
	 */
	@Override
	public String toString() {
		return "";
	}

	/**
	 * Fields without an initializer take Java defaults: false for flags, 0 or 0.0 for numbers and
	 * null for references. Among the String fields, only IPCountryCode starts non-null, as the
	 * empty string.
	 */
	private boolean countryBlacklist;
	private boolean countryGoldenlist;
	private boolean countryWatchlist;
	private double devicePrintMisMatch = 0.0;
	private boolean foreignIP;
	private int hourOfWeek = 0;
	private HeaderAnalyzerInfo headerAnalyzerInfo;
	private double HTTPHeaderMisMatch = 0.0;
	private boolean IPAnonymizer;
	private boolean IPOnBlacklist;
	private String IPCountryCode = "";
	private boolean IPOnGoldenlist;
	private boolean ISPGeoNotFoundForDevice;
	private boolean ISPGeoNotFoundForUser;
	private boolean IPOnWatchlist;
	/**
	 * Declared in the first group of fields, though its accessors sit further down next to the
	 * geo-distance setters.
	 */
	private double fuzzyWatchlistRisk = 0.0;
	private boolean userDeviceNotBound;
	
	public void setHourOfWeekRisk(double hourOfWeekRisk) {
		this.hourOfWeekRisk = hourOfWeekRisk;
	}
	
	public double getHourOfWeekRisk() {
		return hourOfWeekRisk;
	}
	
	/**
	 * Three country risks are held apart: this one, sourceIPCountryRisk and cookieIPCountryRisk.
	 * Setting one leaves the other two untouched.
	 */
	public void setIPCountryRisk(double iPCountryRisk) {
		IPCountryRisk = iPCountryRisk;
	}
	
	public double getIPCountryRisk() {
		return IPCountryRisk;
	}
	
	/**
	 * The user blacklist, watchlist and goldenlist flags default to false and are not kept
	 * mutually exclusive.
	 */
	public void setUserOnBlacklist(boolean userOnBlacklist) {
		this.userOnBlacklist = userOnBlacklist;
	}

	public boolean isUserOnBlacklist() {
		return userOnBlacklist;
	}

	public void setUserOnWatchlist(boolean userOnWatchlist) {
		this.userOnWatchlist = userOnWatchlist;
	}
	
	public boolean isUserOnWatchlist() {
		return userOnWatchlist;
	}
	
	public void setUserOnGoldenlist(boolean userOnGoldenlist) {
		this.userOnGoldenlist = userOnGoldenlist;
	}

	public boolean isUserOnGoldenlist() {
		return userOnGoldenlist;
	}
	
	/**
	 * Stores whatever count the caller supplies; the class never increments it, so it reflects
	 * only the last value set.
	 */
	public void setChallengeTryCount(int challengeTryCount) {
		this.challengeTryCount = challengeTryCount;
	}

	public int getChallengeTryCount() {
		return challengeTryCount;
	}
	
	public boolean isUserPersistent() {
		return userPersistent;
	}

	public void setUserPersistent(boolean userPersistent) {
		this.userPersistent = userPersistent;
	}
	
	public boolean isAggregatorDevice() {
		return aggregatorDevice;
	}

	public void setAggregatorDevice(boolean aggregatorDevice) {
		this.aggregatorDevice = aggregatorDevice;
	}

	/**
	 * Sets the numeric previous-session time-zone difference. The boolean
	 * browserTimeZoneDifferentPrevious is a separate field that this setter leaves alone, so
	 * callers that want the two to agree set both.
	 */
	public void setBrowserTimeZoneDifferencePrevious(double differencePrevious) {
		browserTimeZoneDifferencePrevious = differencePrevious;
	}
	
	public double getBrowserTimeZoneDifferencePrevious() {
		return browserTimeZoneDifferencePrevious;
	}
	
	/**
	 * Four separate source-IP distances are kept, measured from norm, previous, first and average.
	 * None is computed from another, and those without an initializer start at 0.0.
	 */
	public void setSourceIPDistanceFromNorm(double distanceFromNorm) {
		sourceIPDistanceFromNorm = distanceFromNorm;
	}
	
	public double getSourceIPDistanceFromNorm() {
		return sourceIPDistanceFromNorm;
	}
	
	public void setSourceIPDistanceFromPrevious(double distanceFromLast) {
		sourceIPDistanceFromPrevious = distanceFromLast;
	}
	
	public double getSourceIPDistanceFromPrevious() {
		return sourceIPDistanceFromPrevious;
	}
	
	public void setFuzzyWatchlistRisk(double fuzzyWatchlistRisk) {
		this.fuzzyWatchlistRisk = fuzzyWatchlistRisk;
	}
	
	public double getFuzzyWatchlistRisk() {
		return fuzzyWatchlistRisk;
	}
	
	/**
	 * Held apart from sourceIPGeoDistanceFromFirst, which has a similar name; setting one does not
	 * change the other.
	 */
	public void setSourceIPDistanceFromFirst(double distanceFromFirst) {
		sourceIPDistanceFromFirst = distanceFromFirst;
	}
	
	public double getSourceIPDistanceFromFirst() {
		return sourceIPDistanceFromFirst;
	}
	
	public void setBrowserTimeZoneDifferentPrevious(boolean differentLast) {
		browserTimeZoneDifferentPrevious = differentLast;
	}
	
	/**
	 * Uses the get prefix although it returns boolean, unlike the is-prefixed getters around it,
	 * so code that finds getters by name must use this spelling.
	 */
	public boolean getBrowserTimeZoneDifferentPrevious() {
		return browserTimeZoneDifferentPrevious;
	}
	
	public void setSourceIPMovedTooFast(boolean movedTooFast) {
		sourceIPMovedTooFast = movedTooFast;
	}
	
	public boolean isSourceIPMovedTooFast() {
		return sourceIPMovedTooFast;
	}
	
	/**
	 * Holds only the caller's verdict; no cookie age is tracked or computed in this class.
	 */
	public void setCookieLT5DaysOld(boolean ltFive) {
		cookieLT5DaysOld = ltFive;
	}
	
	public boolean isCookieLT5DaysOld() {
		return cookieLT5DaysOld;
	}
	
	/**
	 * Backs a field separate from screenSettingsDifferentPrevious, which has its own setter
	 * further down. The two can hold different values.
	 */
	public void setScreenSettingsDifferFromPrevSession(boolean screenSettingsDifferFromLastSession) {
		screenSettingsDifferFromPrevSession = screenSettingsDifferFromLastSession;
	}
	
	public boolean isScreenSettingsDifferFromPrevSession() {
		return screenSettingsDifferFromPrevSession;
	}
	
	public void setNewCookieForUser(boolean newCookieForUser) {
		this.newCookieForUser = newCookieForUser;
	}
	
	public boolean isNewCookieForUser() {
		return newCookieForUser;
	}
	
	public void setUASNotPrevious(boolean nOTPrevious) {
		UASNotPrevious = nOTPrevious;
	}
	
	public boolean isUASNotPrevious() {
		return UASNotPrevious;
	}
	
	/**
	 * Only a flag is stored here; the distance between the two IPs is kept apart through
	 * setGeoDistanceFromSourceIPToCookieIP.
	 */
	public void setSourceIPNotCookieIP(boolean nOTCookieIP) {
		sourceIPNotCookieIP = nOTCookieIP;
	}
	
	public boolean isSourceIPNotCookieIP() {
		return sourceIPNotCookieIP;
	}
	
	public void setGeoDistanceFromSourceIPToCookieIP(
			double geoDistanceFromSourceIPToCookieIP) {
		this.geoDistanceFromSourceIPToCookieIP = geoDistanceFromSourceIPToCookieIP;
	}
	
	public double getGeoDistanceFromSourceIPToCookieIP() {
		return geoDistanceFromSourceIPToCookieIP;
	}
	
	public void setCookieGeoIPLocRisk(double cookieGeoIPLocRisk) {
		this.cookieGeoIPLocRisk = cookieGeoIPLocRisk;
	}
	
	public double getCookieGeoIPLocRisk() {
		return cookieGeoIPLocRisk;
	}
	
	public void setSourceGeoIPLocRisk(double sourceGeoIPLocRisk) {
		this.sourceGeoIPLocRisk = sourceGeoIPLocRisk;
	}
	
	public double getSourceGeoIPLocRisk() {
		return sourceGeoIPLocRisk;
	}
	
	public void setInherentTimeZoneRisk(double inherentTimeZoneRisk) {
		this.inherentTimeZoneRisk = inherentTimeZoneRisk;
	}
	
	public double getInherentTimeZoneRisk() {
		return inherentTimeZoneRisk;
	}
	
	public void setDeviceIDDiffPrevious(boolean deviceIDDiffLast) {
		this.deviceIDDiffPrevious = deviceIDDiffLast;
	}
	
	public boolean isDeviceIDDiffPrevious() {
		return deviceIDDiffPrevious;
	}
	
	/**
	 * A double defaulting to 0.0, independent of the device-binding counts and of
	 * deviceRecoveryRisk.
	 */
	public void setAutoRestoredDeviceBindingRisk(
			double autoRestoredDeviceBindingRisk) {
		this.autoRestoredDeviceBindingRisk = autoRestoredDeviceBindingRisk;
	}
	
	public double getAutoRestoredDeviceBindingRisk() {
		return autoRestoredDeviceBindingRisk;
	}
	
	/**
	 * The value passed in is stored as is and read back unchanged by isCookiesNotEnabled.
	 */
	public void setCookiesNotEnabled(boolean ookiesEnabled) {
		this.cookiesNotEnabled = ookiesEnabled;
	}
	
	public boolean isCookiesNotEnabled() {
		return cookiesNotEnabled;
	}
	
	/**
	 * Separate from sourceIPDistanceFromFirst and from cookieIPGeoDistanceFromFirst, so each of
	 * the three has to be set on its own.
	 */
	public void setSourceIPGeoDistanceFromFirst(
			double sourceIPGeoDistanceFromFirst) {
		this.sourceIPGeoDistanceFromFirst = sourceIPGeoDistanceFromFirst;
	}
	
	public double getSourceIPGeoDistanceFromFirst() {
		return sourceIPGeoDistanceFromFirst;
	}
	
	public void setCookieIPGeoDistanceFromFirst(
			double cookieIPGeoDistanceFromFirst) {
		this.cookieIPGeoDistanceFromFirst = cookieIPGeoDistanceFromFirst;
	}
	
	public double getCookieIPGeoDistanceFromFirst() {
		return cookieIPGeoDistanceFromFirst;
	}
	
	/**
	 * Independent of javascriptNotEnabled, which is set through setJavascriptNotEnabled.
	 */
	public void setJavaNotEnabled(boolean javaNotEnabled) {
		this.javaNotEnabled = javaNotEnabled;
	}
	
	public boolean isJavaNotEnabled() {
		return javaNotEnabled;
	}
	
	public void setCookieIPGeoDistanceFromPrevious(
			double cookieIPgeoDistanceFromLast) {
		this.cookieIPGeoDistanceFromPrevious = cookieIPgeoDistanceFromLast;
	}
	
	public double getCookieIPGeoDistanceFromPrevious() {
		return cookieIPGeoDistanceFromPrevious;
	}
	
	public void setScreenSettingsDifferentPrevious(
			boolean screenSettingsDifferntLast) {
		this.screenSettingsDifferentPrevious = screenSettingsDifferntLast;
	}
	
	public boolean isScreenSettingsDifferentPrevious() {
		return screenSettingsDifferentPrevious;
	}
	
	/**
	 * Counts in the opposite direction from numDevicesBoundUserAccount; both are plain ints
	 * defaulting to 0, and neither is derived from the other.
	 */
	public void setNumUserAccountsBoundDevice(int numUserAccountsBoundDevice) {
		this.numUserAccountsBoundDevice = numUserAccountsBoundDevice;
	}
	
	public int getNumUserAccountsBoundDevice() {
		return numUserAccountsBoundDevice;
	}
	
	public void setCookieIPGeoHourRisk(double cookieIPGeoHourRisk) {
		this.cookieIPGeoHourRisk = cookieIPGeoHourRisk;
	}
	
	public double getCookieIPGeoHourRisk() {
		return cookieIPGeoHourRisk;
	}
	
	public void setSourceIPGeoHourRisk(double sourceIPGeoHourRisk) {
		this.sourceIPGeoHourRisk = sourceIPGeoHourRisk;
	}
	
	public double getSourceIPGeoHourRisk() {
		return sourceIPGeoHourRisk;
	}
	
	public void setCookieIPCountryRisk(double cookieIPGountryRisk) {
		this.cookieIPCountryRisk = cookieIPGountryRisk;
	}
	
	public double getCookieIPCountryRisk() {
		return cookieIPCountryRisk;
	}
	
	public void setBrowserLanguageSettingsDifferentPrevious(
			boolean browserLanguageSettingsDifferentPrevious) {
		this.browserLanguageSettingsDifferentPrevious = browserLanguageSettingsDifferentPrevious;
	}
	
	public boolean isBrowserLanguageSettingsDifferentPrevious() {
		return browserLanguageSettingsDifferentPrevious;
	}
	
	public void setBrowserLanguageSettingsDifferentNorm(
			boolean browserLanguageSettingsDifferentNorm) {
		this.browserLanguageSettingsDifferentNorm = browserLanguageSettingsDifferentNorm;
	}
	
	public boolean isBrowserLanguageSettingsDifferentNorm() {
		return browserLanguageSettingsDifferentNorm;
	}
	
	public void setBrowserTimeZoneDifferenceNorm(
			double browserTimeZoneDifferenceNorm) {
		this.browserTimeZoneDifferenceNorm = browserTimeZoneDifferenceNorm;
	}
	
	public double getBrowserTimeZoneDifferenceNorm() {
		return browserTimeZoneDifferenceNorm;
	}
	
	public void setBrowserTimeZoneDifferentNorm(
			boolean browserTimeZoneDifferentNorm) {
		this.browserTimeZoneDifferentNorm = browserTimeZoneDifferentNorm;
	}
	
	public boolean isBrowserTimeZoneDifferentNorm() {
		return browserTimeZoneDifferentNorm;
	}
	
	public void setCookieIPDifferentFromPrevious(
			boolean cookieIPDifferentFromPrevious) {
		this.cookieIPDifferentFromPrevious = cookieIPDifferentFromPrevious;
	}
	
	public boolean isCookieIPDifferentFromPrevious() {
		return cookieIPDifferentFromPrevious;
	}
	
	public void setCookieIPGeoDistanceFromNorm(double cookieIPDistanceFromNorm) {
		this.cookieIPGeoDistanceFromNorm = cookieIPDistanceFromNorm;
	}
	
	public double getCookieIPGeoDistanceFromNorm() {
		return cookieIPGeoDistanceFromNorm;
	}
	
	public void setDeviceRecoveryRisk(double deviceRecoveryRisk) {
		this.deviceRecoveryRisk = deviceRecoveryRisk;
	}
	
	public double getDeviceRecoveryRisk() {
		return deviceRecoveryRisk;
	}
	
	/**
	 * An int kept apart from the main score field, so setting it does not affect getScore or
	 * getScoreInt.
	 */
	public void setEfraudNetworkScore(int efraudNetworkRisk) {
		this.efraudNetworkScore = efraudNetworkRisk;
	}
	
	public int getEfraudNetworkScore() {
		return efraudNetworkScore;
	}
	
	public void setBrowserLanguageRisk(double browserLanguageRisk) {
		this.browserLanguageRisk = browserLanguageRisk;
	}
	
	public double getBrowserLanguageRisk() {
		return browserLanguageRisk;
	}
	
	/**
	 * Any int is accepted, including negatives, since no check is made.
	 */
	public void setNumDevicesBoundUserAccount(int numDevicesBoundUserAccount) {
		this.numDevicesBoundUserAccount = numDevicesBoundUserAccount;
	}
	
	public int getNumDevicesBoundUserAccount() {
		return numDevicesBoundUserAccount;
	}
	
	public void setScreenSettingsDifferentFromNorm(
			boolean screenSettingsDifferentFromNorm) {
		this.screenSettingsDifferentFromNorm = screenSettingsDifferentFromNorm;
	}
	
	public boolean isScreenSettingsDifferentFromNorm() {
		return screenSettingsDifferentFromNorm;
	}
	
	public void setUserAgentStringDifferentFromNorm(
			boolean userAgentStringDifferentFromNorm) {
		this.userAgentStringDifferentFromNorm = userAgentStringDifferentFromNorm;
	}
	
	public boolean isUserAgentStringDifferentFromNorm() {
		return userAgentStringDifferentFromNorm;
	}
	
	public void setSourceIPCountryRisk(double sourceIPCountryRisk) {
		this.sourceIPCountryRisk = sourceIPCountryRisk;
	}
	
	public double getSourceIPCountryRisk() {
		return sourceIPCountryRisk;
	}
	
	public void setSourceIPDistanceFromAverage(double sourceIPDistanceFromAvg) {
		this.sourceIPDistanceFromAverage = sourceIPDistanceFromAvg;
	}
	
	public double getSourceIPDistanceFromAverage() {
		return sourceIPDistanceFromAverage;
	}
	
	/**
	 * The cookie and source lat/lon risks are two independent doubles, each starting at 0.0.
	 */
	public double getLatLonCookieRisk() {
		return latLonCookieRisk;
	}

	public void setLatLonCookieRisk(double latLonCookieRisk) {
		this.latLonCookieRisk = latLonCookieRisk;
	}

	public double getLatLonSourceRisk() {
		return latLonSourceRisk;
	}

	public void setLatLonSourceRisk(double latLonSourceRisk) {
		this.latLonSourceRisk = latLonSourceRisk;
	}

	public void setJavascriptNotEnabled(boolean javascriptNotEnabled) {
		this.javascriptNotEnabled = javascriptNotEnabled;
	}

	public boolean isJavascriptNotEnabled() {
		return javascriptNotEnabled;
	}

	/**
	 * A separate flag from ISPGeoNotFoundForUser and ISPGeoNotFoundForDevice, so setting one does
	 * not set the others.
	 */
	public void setUserIPNotLocated(boolean userIPNotLocated) {
		this.userIPNotLocated = userIPNotLocated;
	}

	public boolean isUserIPNotLocated() {
		return userIPNotLocated;
	}

	public void setCookieIPGeoDifferentFromNorm(boolean cookieIPGeoDifferentFromNorm) {
		this.cookieIPGeoDifferentFromNorm = cookieIPGeoDifferentFromNorm;
	}

	public boolean isCookieIPGeoDifferentFromNorm() {
		return cookieIPGeoDifferentFromNorm;
	}
	/**
	 * Fields initialized with 0f still hold exactly 0.0, because float zero widens to double
	 * without change.
	 */
	private double spywareIndicatorRisk = 0.0;
	private double sourceIPDistanceFromNorm;		
	private double sourceIPDistanceFromPrevious;	
	private double sourceIPDistanceFromFirst;		
	private double browserTimeZoneDifferencePrevious = 0.0;
	private boolean browserTimeZoneDifferentPrevious = false;
	private boolean sourceIPMovedTooFast = false;
	private boolean cookieLT5DaysOld = false;
	private boolean screenSettingsDifferFromPrevSession = false;
	private boolean newCookieForUser = false;		
	private boolean UASNotPrevious = false;			
	private boolean sourceIPNotCookieIP = false;			
	private double geoDistanceFromSourceIPToCookieIP = 0f;
	private double cookieGeoIPLocRisk = 0f;
	private double sourceGeoIPLocRisk = 0f;
	private double inherentTimeZoneRisk = 0f;
	private double hourOfWeekRisk = 0f;
	private double IPCountryRisk = 0f;
	private boolean userOnBlacklist;
	private boolean userOnWatchlist;
	private boolean userOnGoldenlist;
	private int challengeTryCount = 0;
	private boolean deviceIDDiffPrevious = false;
	private double autoRestoredDeviceBindingRisk = 0f;
	private boolean cookiesNotEnabled = false;
	private double sourceIPGeoDistanceFromFirst = 0f;
	private double cookieIPGeoDistanceFromFirst = 0f;
	private boolean javaNotEnabled = false;
	private boolean javascriptNotEnabled = false;
	private double cookieIPGeoDistanceFromPrevious = 0f;
	private boolean screenSettingsDifferentPrevious = false;
	private int numUserAccountsBoundDevice = 0;
	private int numDevicesBoundUserAccount = 0;
	private double cookieIPGeoHourRisk = 0f;
	private double sourceIPGeoHourRisk = 0f;
	private double cookieIPCountryRisk = 0f;
	private double sourceIPCountryRisk = 0f;
	private boolean browserLanguageSettingsDifferentPrevious = false;
	private boolean browserLanguageSettingsDifferentNorm = false;
	private double browserTimeZoneDifferenceNorm = 0f;
	private boolean browserTimeZoneDifferentNorm = false;
	private boolean cookieIPDifferentFromPrevious = false;
	private double cookieIPGeoDistanceFromNorm = 0f;
	private double deviceRecoveryRisk = 0f;
	private int efraudNetworkScore = 0;
	private double browserLanguageRisk = 0f;
	private boolean screenSettingsDifferentFromNorm = false;
	private boolean userAgentStringDifferentFromNorm = false;
	private double sourceIPDistanceFromAverage = 0f;
	/**
	 * Starts as the shared NO_SCORE constant rather than null, so getScore returns a usable object
	 * before any score is set.
	 */
	private RSAScore score = RSAScore.NO_SCORE;
	private double latLonSourceRisk = 0f;
	private double latLonCookieRisk = 0f;
	private boolean userPersistent;
	private boolean aggregatorDevice;
	private boolean userIPNotLocated = false;
	private boolean cookieIPGeoDifferentFromNorm = false;
	/**
	 * These location, network and transaction fields all start null or 0. The two payee
	 * accumulated amounts feed the whole-amount getters further down.
	 */
	private String ipCityCode;
	private long transactionAmount;
	private long transactionAmountInUSD;
	private String classA;
	private String classB;
	private String classC;
	private String ipIsp;
	private String ip;
	private boolean isMobile = false;
	private String ipRegion;

	private int payeeProfileAge;
	private double payeeAccumulatedAmount;
	private String payeeAuthStatus;
	private int payeeNumberOfPayments;
	private double payeeAccumulated3DaysAmount;
	
	/**
	 * Protected rather than private, so subclasses can read and write these list flags directly
	 * without the setters; all default to false.
	 */
	protected boolean ispOnBlacklist;
	protected boolean ispOnWatchlist;
	protected boolean ispOnGoldenlist;
	protected boolean cookieOnBlacklist;
	protected boolean cookieOnWatchlist;
	protected boolean cookieOnGoldenlist;
	protected boolean payeeOnBlacklist;
	protected boolean payeeOnWatchlist;
	protected boolean payeeOnGoldenlist;

	/**
	 * Kept apart from classA, classB and classC; setting the IP does not derive or update those
	 * strings.
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}
	
	public String getIp() {
		return ip;
	}
	public String getClassA() {
		return classA;
	}
	public void setClassA(String classA) {
		this.classA = classA;
	}
	public String getClassB() {
		return classB;
	}
	public void setClassB(String classB) {
		this.classB = classB;
	}
	public String getClassC() {
		return classC;
	}
	public void setClassC(String classC) {
		this.classC = classC;
	}
	public String getIpIsp() {
		return ipIsp;
	}
	public void setIpIsp(String ipIsp) {
		this.ipIsp = ipIsp;
	}
	public String getIpCityCode() {
		return ipCityCode;
	}
	public void setIpCityCode(String ipCityCode) {
		this.ipCityCode = ipCityCode;
	}
	
	/**
	 * The transaction amount and its USD counterpart are independent longs, and no conversion
	 * between them happens here.
	 */
	public long getTransactionAmount() {
		return transactionAmount;
	}
	public void setTransactionAmount(long transactionAmount) {
		this.transactionAmount = transactionAmount;
	}
	public long getTransactionAmountInUSD() {
		return transactionAmountInUSD;
	}
	public void setTransactionAmountInUSD(long transactionAmountInUSD) {
		this.transactionAmountInUSD = transactionAmountInUSD;
	}

	public void setIpRegion(String ipRegion) {
		this.ipRegion = ipRegion;
	}
	
	public String getIpRegion() {
		return ipRegion;
	}

	public void setPayeeProfileAge(int payeeProfileAge) {
		this.payeeProfileAge = payeeProfileAge;
	}
	
	public int getPayeeProfileAge() {
		return payeeProfileAge;
	}

	public double getPayeeAccumulatedAmount() {
		return payeeAccumulatedAmount;
	}
	
	/**
	 * Divides by 100 and rounds toward negative infinity: 12345.0 gives 123, 99.9 gives 0, and
	 * -50.0 gives -1. The zero check returns early with the same result floor would give. NaN also
	 * ends as 0 through the long cast, and very large values clamp to Long.MAX_VALUE.
	 */
	public long getPayeeAccumulatedWholeAmount() {
		if (payeeAccumulatedAmount == 0.0) {
			return 0;
		}
		// Using floor before the cast only changes negative results: a plain cast turns -0.5 into
		// 0, while floor makes it -1.
		long d = (long) Math.floor(payeeAccumulatedAmount/100);
		return d;
	} 
	
	
	public void setPayeeAccumulatedAmount(double payeeAccumulatedAmount) {
		this.payeeAccumulatedAmount = payeeAccumulatedAmount;
	}
	
	/**
	 * Stores the string as given, null included; no set of allowed statuses is checked.
	 */
	public void setPayeeAuthStatus(String payeeAuthAtatus) {
		this.payeeAuthStatus = payeeAuthAtatus;
	}
	
	public String getPayeeAuthStatus() {
		return payeeAuthStatus;
	}

	public void setPayeeNumberOfPayments(int payeeNumberOfPayments) {
		this.payeeNumberOfPayments = payeeNumberOfPayments;
	}

	public int getPayeeNumberOfPayments() {
		return payeeNumberOfPayments;
	}

	public void setPayeeAccumulated3DaysAmount(
			double payeeAccumulated3DaysAmount) {
		this.payeeAccumulated3DaysAmount = payeeAccumulated3DaysAmount;
	}

	public double getPayeeAccumulated3DaysAmount() {
		return payeeAccumulated3DaysAmount;
	}
	
	/**
	 * Applies the same rounding as the all-time total to the three-day amount. For example, 250.0
	 * gives 2 and -150.0 gives -2, while 0.0 returns immediately.
	 */
	public long getPayeeAccumulated3DaysWholeAmount() {
		if (payeeAccumulated3DaysAmount == 0.0) {
			return 0;
		}
		long d = (long) Math.floor(payeeAccumulated3DaysAmount/100);
		return d;
	}
	
	/**
	 * The ISP list flags, like every other list group, are independent booleans that start false.
	 */
	public boolean isIspOnBlacklist() {
		return ispOnBlacklist;
	}

	public void setIspOnBlacklist(boolean ispOnBlacklist) {
		this.ispOnBlacklist = ispOnBlacklist;
	}

	public boolean isIspOnWatchlist() {
		return ispOnWatchlist;
	}

	public void setIspOnWatchlist(boolean ispOnWatchlist) {
		this.ispOnWatchlist = ispOnWatchlist;
	}

	public boolean isIspOnGoldenlist() {
		return ispOnGoldenlist;
	}

	public void setIspOnGoldenlist(boolean ispOnGoldenlist) {
		this.ispOnGoldenlist = ispOnGoldenlist;
	}

	/**
	 * The cookie blacklist, watchlist and goldenlist flags can all be true together, because
	 * nothing clears one when another is set.
	 */
	public boolean isCookieOnBlacklist() {
		return cookieOnBlacklist;
	}

	public void setCookieOnBlacklist(boolean cookieOnBlacklist) {
		this.cookieOnBlacklist = cookieOnBlacklist;
	}

	public boolean isCookieOnWatchlist() {
		return cookieOnWatchlist;
	}

	public void setCookieOnWatchlist(boolean cookieOnWatchlist) {
		this.cookieOnWatchlist = cookieOnWatchlist;
	}

	public boolean isCookieOnGoldenlist() {
		return cookieOnGoldenlist;
	}

	public void setCookieOnGoldenlist(boolean cookieOnGoldenlist) {
		this.cookieOnGoldenlist = cookieOnGoldenlist;
	}

	/**
	 * The payee list flags follow the same rule: three separate booleans with no exclusivity.
	 * Subclasses can also change them directly through the protected fields.
	 */
	public boolean isPayeeOnBlacklist() {
		return payeeOnBlacklist;
	}

	public void setPayeeOnBlacklist(boolean payeeOnBlacklist) {
		this.payeeOnBlacklist = payeeOnBlacklist;
	}

	public boolean isPayeeOnWatchlist() {
		return payeeOnWatchlist;
	}

	public void setPayeeOnWatchlist(boolean payeeOnWatchlist) {
		this.payeeOnWatchlist = payeeOnWatchlist;
	}

	public boolean isPayeeOnGoldenlist() {
		return payeeOnGoldenlist;
	}

	public void setPayeeOnGoldenlist(boolean payeeOnGoldenlist) {
		this.payeeOnGoldenlist = payeeOnGoldenlist;
	}
}
