package com.taldania.api;

import com.rsa.csd.api.RSAScore;

import java.net.InetAddress;

/**
 * Contains the detailed result of a device recovery risk assessment.
 * 
 */
public class DeviceRecoveryRiskResult implements PassMarkRiskResult
{
    /**
     * All fields start at their defaults: zero, false, "", NO_SCORE or null.
     */
    public DeviceRecoveryRiskResult()
    {
        // no-op
    }

    /**
     * This stays 0 until setHourOfWeek is called.
     */
    private int hourOfWeek = 0;

    public int getHourOfWeek()
    {
        return hourOfWeek;
    }

    /**
     * This defaults to "" rather than null, while ipCountry and the other String fields default to
     * null.
     */
    private String IPCountryCode = "";

    /**
     * Get the ISO country code (ISO 3166-1) for the IP address linked to this
     * device print.
     * 
     * @return the country code, for example "US" for the United States
     */
    public String getIPCountryCode()
    {
        return IPCountryCode;
    }

    private boolean IPAnonymizer;

    /**
     * Get the status of the IP Anonymizer rule check for this device print.
     * 
     * @return true if it is determined that the user is anonymizing his IP
     *         address; false otherwise
     */
    public boolean isIPAnonymizer()
    {
        return IPAnonymizer;
    }

    private boolean IPOnBlacklist;

    /**
     * Get the status of the Black List IP rule check for this device print.
     * 
     * @return true if the IP address linked to this device print is on the
     *         black list; false otherwise
     */
    public boolean isIPOnBlacklist()
    {
        return IPOnBlacklist;
    }

    private boolean IPOnWatchlist;

    /**
     * Get the status of the Watch List IP rule check for this device print.
     * 
     * @return true if the IP address linked to this device print is on the
     *         watchlist; false otherwise
     */
    public boolean isIPOnWatchlist()
    {
        return IPOnWatchlist;
    }

    private float confidence = 0.0f;

    /**
     * Get the confidence value for this device print.
     * 
     * @return the confidence value
     */
    public float getConfidence()
    {
        return confidence;
    }

    /**
     * Set the confidence value for this device print.
     * 
     * @param value
     *            the confidence value
     */
    public void setConfidence(float value)
    {
        confidence = value;
    }

    /**
     * setScore may replace this with null, in which case getScore returns null but getScoreInt
     * does not.
     */
    private RSAScore score = RSAScore.NO_SCORE;

    /**
     * Get the calculated score for this risk assessment.
     * 
     * @return the calculated score
     * @see com.rsa.csd.api.RSAScore
     */
    public RSAScore getScore()
    {
        return score;
    }

    public void setScoreInt(int score)
    {
        // The int is wrapped in a new RSAScore; the instance is not shared.
        this.score = new RSAScore(score);
    }

    public int getScoreInt()
    {
        // A null score, reachable through setScore(null), reads as the NO_SCORE value.
        if (score == null)
        {
            return RSAScore.NO_SCORE.getScore();
        }
        return score.getScore();
    }

    /**
     * Sets the score for the last risk calculation.
     * 
     * @param newScore
     *            the score setting value
     */
    public void setScore(RSAScore newScore)
    {
        score = newScore;
    }

    private double spywareIndicatorRisk = 0.0;

    public double getSpywareIndicatorRisk()
    {
        return spywareIndicatorRisk;
    }

    private boolean countryBlacklist;

    public boolean isCountryBlacklist()
    {
        return countryBlacklist;
    }

    private boolean countryWatchlist;

    public boolean isCountryWatchlist()
    {
        return countryWatchlist;
    }

    private boolean foreignIP;

    public boolean isForeignIP()
    {
        return foreignIP;
    }

    public void setCountryBlacklist(boolean value)
    {
        countryBlacklist = value;
    }

    public void setCountryWatchlist(boolean value)
    {
        countryWatchlist = value;
    }

    public void setForeignIP(boolean value)
    {
        foreignIP = value;
    }

    public void setIPAnonymizer(boolean value)
    {
        IPAnonymizer = value;
    }

    public void setIPCountryCode(String value)
    {
        IPCountryCode = value;
    }

    public void setIPOnBlacklist(boolean value)
    {
        IPOnBlacklist = value;
    }

    public void setIPOnWatchlist(boolean value)
    {
        IPOnWatchlist = value;
    }

    public void setSpywareIndicatorRisk(double value)
    {
        spywareIndicatorRisk = value;
    }

    public void setHourOfWeek(int value)
    {
        hourOfWeek = value;
    }

    private int deviceGeneration = 0;

    public int getDeviceGeneration()
    {
        return deviceGeneration;
    }

    public void setDeviceGeneration(int value)
    {
        deviceGeneration = value;
    }

    private long deviceAge = 0;

    public long getDeviceAge()
    {
        return deviceAge;
    }

    public void setDeviceAge(long value)
    {
        deviceAge = value;
    }

    private String createdByUser;

    public String getCreatedByUser()
    {
        return createdByUser;
    }

    public void setCreatedByUser(String value)
    {
        createdByUser = value;
    }

    private String currentUser;

    public String getCurrentUser()
    {
        return currentUser;
    }

    public void setCurrentUser(String value)
    {
        currentUser = value;
    }

    private String lastAccessedByUser;

    public String getLastAccessedByUser()
    {
        return lastAccessedByUser;
    }

    public void setLastAccessedByUser(String value)
    {
        lastAccessedByUser = value;
    }

    private boolean userOnBlacklist;

    public boolean isUserOnBlacklist()
    {
        return userOnBlacklist;
    }

    public void setUserOnBlacklist(boolean value)
    {
        userOnBlacklist = value;
    }

    private boolean userOnGoldenlist;

    public boolean isUserOnGoldenlist()
    {
        return userOnGoldenlist;
    }

    public void setUserOnGoldenlist(boolean value)
    {
        userOnGoldenlist = value;
    }

    private boolean userOnWatchlist;

    public boolean isUserOnWatchlist()
    {
        return userOnWatchlist;
    }

    public void setUserOnWatchlist(boolean value)
    {
        userOnWatchlist = value;
    }

    /**
     * This always returns an empty string; no field is written out.
     */
    public String toString()
    {
        return "";
    }

    private String userAgent;

    public void setUserAgent(String userAgent)
    {
        this.userAgent = userAgent;
    }

    public String getUserAgent()
    {
        return userAgent;
    }

    private String software;

    public void setSoftware(String software)
    {
        this.software = software;
    }

    public String getSoftware()
    {
        return software;
    }

    private String screen;

    public void setScreen(String screen)
    {
        this.screen = screen;
    }

    public String getScreen()
    {
        return screen;
    }

    private String browserPlugins;

    public void setBrowserPlugins(String browserPlugins)
    {
        this.browserPlugins = browserPlugins;
    }

    public String getBrowserPlugins()
    {
        return browserPlugins;
    }

    private String headerAcceptLanguage;

    public void setHeaderAcceptLanguage(String headerAcceptLanguage)
    {
        this.headerAcceptLanguage = headerAcceptLanguage;
    }

    public String getHeaderAcceptLanguage()
    {
        return headerAcceptLanguage;
    }

    private String ipIsp;

    public void setIpIsp(String ipIsp)
    {
        this.ipIsp = ipIsp;
    }

    public String getIpIsp()
    {
        return ipIsp;
    }

    private String ipCity;

    public void setIpCity(String ipCity)
    {
        this.ipCity = ipCity;
    }

    public String getIpCity()
    {
        return ipCity;
    }

    private InetAddress ipAddress;

    public void setIpAddress(InetAddress ipAddress)
    {
        this.ipAddress = ipAddress;
    }

    public InetAddress getIpAddress()
    {
        return this.ipAddress;
    }

    private String ipCountry;

    public void setIpCountry(String ipCountry)
    {
        this.ipCountry = ipCountry;
    }

    public String getIpCountry()
    {
        return this.ipCountry;
    }

}
