/*
 * Carries the outputs of a risk evaluation as plain mutable fields: an RSAScore that starts as
 * NO_SCORE, many double risk components, list-membership flags for user, IP, country, ISP, cookie
 * and payee, and context values such as IP location, transaction amounts and payee history.
 * Nothing is computed except getScoreInt, which maps a null score to the NO_SCORE value, and the
 * two payee whole-amount getters, which divide by 100 and round down. Setters store values without
 * checks, so ranges and consistency (for example a user on both black and golden lists) rest with
 * the caller. Many fields are protected, so subclasses and classes in this package can write them
 * without going through the setters.
 */
package com.taldania.api;

import com.rsa.csd.api.RSAScore;
import com.rsa.csd.api.events.Event;

/**
 * The result of calling a rules engine's evaluate method. This assesses the risk. This class has a getter for the
 * risk score and each of the individual risk components.
 * 
 * 
 */
public class ScorelessRiskResult implements PassMarkRiskResult 
{
	/**
	 * Starts as the shared RSAScore.NO_SCORE instance rather than null; being protected, a
	 * subclass may still replace it with null, which is why getScoreInt checks for it.
	 */
	protected RSAScore score = RSAScore.NO_SCORE;
	
	//TODO : give a real meaning to this field
	private double devicePrintMisMatch = 0;
	
    /**
     * Named in the negative, so true means not bound; the constructor sets it true, making an
     * unbound device the default until setUserDeviceNotBound(false) is called.
     */
    protected boolean userDeviceNotBound;
    protected boolean aggregatorDevice;
    /**
     * Double risk components default to 0, so a reader cannot tell an unset component from one
     * that was computed as zero.
     */
    protected double cookieIPGeoHourRisk = 0;
    protected double sourceIPGeoHourRisk = 0;
    protected double cookieIPGountryRisk = 0;
    protected boolean userOnBlacklist;
    protected boolean userOnWatchlist;
    protected boolean userOnGoldenlist;
    protected double cookieGeoIPLocRisk = 0;
    protected double sourceGeoIPLocRisk = 0;
    protected double inherentTimeZoneRisk = 0;
    protected double fuzzyWatchlistRisk = 0;
    private double latLonSourceRisk = 0;
    private double latLonCookieRisk = 0;
    protected boolean countryBlacklist;
    protected boolean countryWatchlist;
    protected boolean countryGoldenlist;
    protected boolean foreignIP;
    /**
     * Stored as given with no range check; callers supply whichever hour numbering they use.
     */
    protected int hourOfWeek = 0;
    protected boolean IPAnonymizer;
    protected boolean IPOnBlacklist;
    /**
     * Defaults to an empty string, not null, so getIPCountryCode returns "" when the setter was
     * never called; other String fields such as ip or ipRegion default to null.
     */
    protected String IPCountryCode = "";
    protected boolean IPOnWatchlist;
    protected boolean IPOnGoldenlist;
    /**
     * Held apart from hourOfWeek; setting one neither derives nor updates the other.
     */
    protected double hourOfWeekRisk = 0;
    /**
     * Independent of IPCountryCode; a code can be set without a matching risk value and the
     * reverse.
     */
    protected double IPCountryRisk = 0;
    protected double spywareIndicatorRisk = 0;
    private double deviceRecoveryRisk = 0;
    private int efraudNetworkScore = 0;
    private double browserLanguageRisk = 0;
   
    /**
     * Holds whatever count the caller sets; nothing in this class increments it.
     */
    private int challengeTryCount = 0;

    private boolean userPersistent;
    private boolean ISPGeoNotFoundForDevice;
    private boolean ISPGeoNotFoundForUser;
    /**
     * Keeps the reference passed to setEvent, so later changes to that Event object are visible
     * through getEvent.
     */
    protected Event event;
    /**
     * Empty string by default, matching the getType contract; setType can still store null.
     */
    protected String type = "";
    private boolean isMobile = false;

    private String clientGenCookie;
    private String ipCityCode;
    /**
     * Both transaction amounts are longs set independently; nothing here converts one into the
     * other.
     */
    private long transactionAmount;
    private long transactionAmountInUSD;
    

  
    private String classA;
    private String classB;
    private String classC;
   
    private String ipIsp;
    private String ip;
    private String ipRegion;
    /**
     * An int stored unchecked, read by getPayeeProfileAge near the top of the class and written by
     * setPayeeProfileAge further down.
     */
    private int payeeProfileAge;
    /**
     * Read raw by getPayeeAccumulatedAmount and reduced to a whole count by
     * getPayeeAccumulatedWholeAmount.
     */
    private double payeeAccumulatedAmount;
    private String payeeAuthStatus;
    private int payeeNumberOfPayments;
    /**
     * Same pairing as payeeAccumulatedAmount, with getPayeeAccumulated3DaysWholeAmount as the
     * floored form.
     */
    private double payeeAccumulated3DaysAmount;
    
    // ISP black/watch/golden list flags
	protected boolean ispOnBlacklist;
	/**
	 * The black, watch and golden flags for ISP, cookie and payee are independent booleans;
	 * setting one does not clear the others.
	 */
	protected boolean ispOnWatchlist;
    protected boolean ispOnGoldenlist;
    
    //Cookie, payee.  all with black/watch/golden list variables
    protected boolean cookieOnBlacklist;
	protected boolean cookieOnWatchlist;
    protected boolean cookieOnGoldenlist;
    
    protected boolean payeeOnBlacklist;
    protected boolean payeeOnWatchlist;
    protected boolean payeeOnGoldenlist;
    
    public int getPayeeProfileAge() {
		return payeeProfileAge;
	}
    
	public String getIpRegion() {
		return ipRegion;
	}

	public void setIpRegion(String ipRegion) {
		this.ipRegion = ipRegion;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getIpIsp() {
		return ipIsp;
	}

	public void setIpIsp(String ipIsp) {
		this.ipIsp = ipIsp;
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
    
    public long getTransactionAmount() {
		return transactionAmount;
	}

	public void setTransactionAmount(long transactionAmount) {
		this.transactionAmount = transactionAmount;
	}

	public String getIpCityCode() {
		return ipCityCode;
	}

	public void setIpCityCode(String ipCityCode) {
		this.ipCityCode = ipCityCode;
	}

	public String getClientGenCookie() {
		return clientGenCookie;
	}

	public void setClientGenCookie(String clientGenCookie) {
		this.clientGenCookie = clientGenCookie;
	}

	public boolean isMobile() {
		return isMobile;
	}

	public void setMobile(boolean isMobile) {
		this.isMobile = isMobile;
	}

	/**
	 * Only the device-binding flag is touched here; all other state comes from field initialisers,
	 * so score is NO_SCORE and type is empty right after construction.
	 */
	public ScorelessRiskResult()
    {
        this.userDeviceNotBound = true;
    }

    public boolean isUserDeviceNotBound() {
        return userDeviceNotBound;
    }

    public void setUserDeviceNotBound(boolean userDeviceNotBound) {
        this.userDeviceNotBound = userDeviceNotBound;
    }

    public String getIPCountryCode() {
		return IPCountryCode;
	}

	/**
	 * Returns the stored reference, which is NO_SCORE until setScoreInt runs; a subclass that
	 * nulls the field makes this return null while getScoreInt still returns the NO_SCORE value.
	 */
	public RSAScore getScore() { return score;  };

	/**
	 * Wraps each value in a new RSAScore, so after any call getScore no longer returns the shared
	 * NO_SCORE instance, even when the value equals it.
	 */
	public void setScoreInt(int score) { this.score = new RSAScore(score);  }
	
	/**
     * This is a convenience method that returns an int. If the score is null
     * it will instead return the value for NO_SCORE
	 *
	 * This is used to compare the score.
	 * 
     * @return The score.
     *
     * @see RSAScore
     */
	public int getScoreInt(){
		// Null can arise when subclass or package code writes the protected field directly;
		// setScoreInt itself always assigns a new object.
		if ( score == null )
			return RSAScore.NO_SCORE.getScore();
		else 
			return score.getScore();
	}
	
	public double getSpywareIndicatorRisk() {
		return spywareIndicatorRisk;
	}

	public boolean isCountryBlacklist() {
		return countryBlacklist;
	}

	public boolean isCountryWatchlist() {
		return countryWatchlist;
	}

	public boolean isForeignIP() {
		return foreignIP;
	}

	public boolean isIPAnonymizer() {
		return IPAnonymizer;
	}

	public boolean isIPOnBlacklist() {
		return IPOnBlacklist;
	}

	public boolean isIPOnWatchlist() {
		return IPOnWatchlist;
	}

	public void setCountryBlacklist(boolean countryBlacklist) {
		this.countryBlacklist = countryBlacklist;
	}

	public void setCountryWatchlist(boolean countryWatchlist) {
		this.countryWatchlist = countryWatchlist;
	}

	public void setForeignIP(boolean foreignIP) {
		this.foreignIP = foreignIP;
	}

	public void setIPAnonymizer(boolean IPAnonymizer) {
		this.IPAnonymizer = IPAnonymizer;
	}

	public void setIPOnBlacklist(boolean IPBlacklist) {
		this.IPOnBlacklist = IPBlacklist;
	}

	/**
	 * Accepts null, which replaces the empty-string default, so getIPCountryCode may then return
	 * null.
	 */
	public void setIPCountryCode(String IPCountryCode) {
		this.IPCountryCode = IPCountryCode;

	}

	public void setIPOnWatchlist(boolean IPWatchlist) {
		this.IPOnWatchlist = IPWatchlist;

	}

	/**
	 * Stores the ratio argument unchanged into spywareIndicatorRisk; no scaling is applied.
	 */
	public void setSpywareIndicatorRisk(double spyWareRatio) {
		this.spywareIndicatorRisk = spyWareRatio;

	}
	
	public void setHourOfWeek(int hourOfWeek) {
		this.hourOfWeek = hourOfWeek;
	}

	public int getHourOfWeek() {
		return hourOfWeek;
	}

	/**
	 * Returns an empty string regardless of state, so logging an instance shows none of its
	 * fields.
	 */
	public String toString()
	{
		String data ="";
		return data;
	}

    public void setHourOfWeekRisk(double hourOfWeekRisk) {
    	this.hourOfWeekRisk = hourOfWeekRisk;
    }

    public double getHourOfWeekRisk() {
    	return hourOfWeekRisk;
    }

    

    public void setIPCountryRisk(double IPCountryRisk) {
    	this.IPCountryRisk = IPCountryRisk;
    }

   public double getIPCountryRisk() {
    	return IPCountryRisk;
    }

public boolean isAggregatorDevice() {
    return aggregatorDevice;
}

public void setAggregatorDevice(boolean aggregatorDevice) {
    this.aggregatorDevice = aggregatorDevice;
}

public double getCookieGeoIPLocRisk() {
    return cookieGeoIPLocRisk;
}

public void setCookieGeoIPLocRisk(double cookieGeoIPLocRisk) {
    this.cookieGeoIPLocRisk = cookieGeoIPLocRisk;
}

public double getCookieIPGeoHourRisk() {
    return cookieIPGeoHourRisk;
}

public void setCookieIPGeoHourRisk(double cookieIPGeoHourRisk) {
    this.cookieIPGeoHourRisk = cookieIPGeoHourRisk;
}

public double getCookieIPGountryRisk() {
    return cookieIPGountryRisk;
}

public void setCookieIPGountryRisk(double cookieIPGountryRisk) {
    this.cookieIPGountryRisk = cookieIPGountryRisk;
}

public double getFuzzyWatchlistRisk() {
    return fuzzyWatchlistRisk;
}

public void setFuzzyWatchlistRisk(double fuzzyWatchlistRisk) {
    this.fuzzyWatchlistRisk = fuzzyWatchlistRisk;
}

public double getInherentTimeZoneRisk() {
    return inherentTimeZoneRisk;
}

public void setInherentTimeZoneRisk(double inherentTimeZoneRisk) {
    this.inherentTimeZoneRisk = inherentTimeZoneRisk;
}

public double getSourceGeoIPLocRisk() {
    return sourceGeoIPLocRisk;
}

public void setSourceGeoIPLocRisk(double sourceGeoIPLocRisk) {
    this.sourceGeoIPLocRisk = sourceGeoIPLocRisk;
}

public double getSourceIPGeoHourRisk() {
    return sourceIPGeoHourRisk;
}

public void setSourceIPGeoHourRisk(double sourceIPGeoHourRisk) {
    this.sourceIPGeoHourRisk = sourceIPGeoHourRisk;
}

public boolean isUserOnBlacklist() {
    return userOnBlacklist;
}

public void setUserOnBlacklist(boolean userOnBlacklist) {
    this.userOnBlacklist = userOnBlacklist;
}

public boolean isUserOnGoldenlist() {
    return userOnGoldenlist;
}

public void setUserOnGoldenlist(boolean userOnGoldenlist) {
    this.userOnGoldenlist = userOnGoldenlist;
}

public boolean isUserOnWatchlist() {
    return userOnWatchlist;
}

public void setUserOnWatchlist(boolean userOnWatchlist) {
    this.userOnWatchlist = userOnWatchlist;
}



public boolean isIPOnGoldenlist() {
    return IPOnGoldenlist;
}

/**
 * Assigns without this., which works because the parameter is named onGoldenlist, not
 * IPOnGoldenlist.
 */
public void setIPOnGoldenlist(boolean onGoldenlist) {
    IPOnGoldenlist = onGoldenlist;
}

public boolean isCountryGoldenlist() {
    return countryGoldenlist;
}

public void setCountryGoldenlist(boolean countryGoldenlist) {
    this.countryGoldenlist = countryGoldenlist;
}

public double getBrowserLanguageRisk() {
    return browserLanguageRisk;
}

public void setBrowserLanguageRisk(double browserLanguageRisk) {
    this.browserLanguageRisk = browserLanguageRisk;
}




public double getDeviceRecoveryRisk() {
    return deviceRecoveryRisk;
}

public void setDeviceRecoveryRisk(double deviceRecoveryRisk) {
    this.deviceRecoveryRisk = deviceRecoveryRisk;
}

public int getEfraudNetworkScore() {
    return efraudNetworkScore;
}

public void setEfraudNetworkScore(int efraudNetworkScore) {
    this.efraudNetworkScore = efraudNetworkScore;
}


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

public Event getEvent() {
    return event;
}

public void setEvent(Event event) {
    this.event = event;
}




/**
 * This is for the type of risk result. Basically this allows to separate 
 * the different types of risk results for cases were there may be more than
 * one risk engine.
 *  
 * @return The type of result this is. Returns an empty string if not set.
 */
public String getType() {
	// Can return null if setType(null) was called, despite the empty-string default described
	// above.
	return this.type;
}

public void setType(String type) {
	this.type = type;
}

/**
 * Stores the flag for the device lookup; setISPGeoNotFoundForUser keeps a separate flag, and
 * neither affects the other.
 */
public void setISPGeoNotFoundForDevice(boolean geoNotFoundForDevice) {
    this.ISPGeoNotFoundForDevice = geoNotFoundForDevice;
}

public boolean isISPGeoNotFoundForDevice() {
    return ISPGeoNotFoundForDevice;
}
   
public void setISPGeoNotFoundForUser(boolean geoNotFoundForUser) {
    this.ISPGeoNotFoundForUser = geoNotFoundForUser;
}

public boolean isISPGeoNotFoundForUser() {
    return ISPGeoNotFoundForUser;
}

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

public void setDevicePrintMisMatch(double devicePrintMisMatch) {
	this.devicePrintMisMatch = devicePrintMisMatch;
}

public double getDevicePrintMisMatch() {
	return devicePrintMisMatch;
}

public long getTransactionAmountInUSD() {
	return transactionAmountInUSD;
}

public void setTransactionAmountInUSD(long transactionAmountInUSD) {
	this.transactionAmountInUSD = transactionAmountInUSD;
}


public void setPayeeProfileAge(int payeeProfileAge) {
	this.payeeProfileAge = payeeProfileAge;
}

public double getPayeeAccumulatedAmount() {
	return payeeAccumulatedAmount;
}

/**
 * Divides by 100, rounds down, then casts to long: 12345.0 gives 123, 99.0 gives 0, and -150.0
 * gives -2 because floor moves toward negative infinity.
 */
public long getPayeeAccumulatedWholeAmount() {
	// Zero short-circuits to 0; the division would also give 0 there, so the check only skips the
	// arithmetic. A NaN amount passes the check and the cast of NaN yields 0, while values beyond
	// the long range saturate at Long.MAX_VALUE or Long.MIN_VALUE.
	if(payeeAccumulatedAmount != 0) {
		return (long)Math.floor(payeeAccumulatedAmount/100);
	}
	return 0;
}

/**
 * Both getPayeeAccumulatedAmount and the floored getter read this one field, so setting it changes
 * both results at once.
 */
public void setPayeeAccumulatedAmount(double payeeAccumulatedAmount) {
	this.payeeAccumulatedAmount = payeeAccumulatedAmount;
}

public String getPayeeAuthStatus() {
	return payeeAuthStatus;
}

public void setPayeeAuthStatus(String payeeAuthAtatus) {
	this.payeeAuthStatus = payeeAuthAtatus;
}

public int getPayeeNumberOfPayments() {
	return payeeNumberOfPayments;
}

public void setPayeeNumberOfPayments(int payeeNumberOfPayments) {
	this.payeeNumberOfPayments = payeeNumberOfPayments;
}

public double getPayeeAccumulated3DaysAmount() {
	return payeeAccumulated3DaysAmount;
}

/**
 * Same rule as getPayeeAccumulatedWholeAmount applied to the three-day amount: 250.75 gives
 * floor(2.5075), which is 2.
 */
public long getPayeeAccumulated3DaysWholeAmount() {
	if(payeeAccumulated3DaysAmount != 0) {
		return (long)Math.floor(payeeAccumulated3DaysAmount/100);
	}
	return 0;
}

public void setPayeeAccumulated3DaysAmount(double payeeAccumulated3DaysAmount) {
	this.payeeAccumulated3DaysAmount = payeeAccumulated3DaysAmount;
}

/**Watchlist/Goldenlist*/

//ISP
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

//Cookie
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

//Payee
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
