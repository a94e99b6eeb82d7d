/*
 * Holds the outcome of an enrollment risk assessment as plain mutable fields. Most rule checks
 * have a flag or raw value paired with a double "Cont" field, and the result also carries a score
 * held as an RSAScore. Callers fill it through the setters and read it back through the getters.
 * Nothing in the class computes or links values, so each field of a pair must be set on its own.
 * Until set, booleans are false, doubles and hourOfWeek are zero, the country code is an empty
 * string and the score is RSAScore.NO_SCORE.
 */
package com.taldania.api;

import com.rsa.csd.api.RSAScore;

/**
 * Contains the detailed result of an enrollment risk assessment.
 * 
 */
public class EnrollRiskResult implements PassMarkRiskResult
{
    public EnrollRiskResult()
    {
        // no-op
    }

    /**
     * Paired with the countryBlacklist flag below, but updated only through its own setter.
     */
    private double countryBlacklistCont = 0;

    public double getCountryBlacklistCont()
    {
        return countryBlacklistCont;
    }

    private double countryWatchlistCont = 0;

    public double getCountryWatchlistCont()
    {
        return countryWatchlistCont;
    }

    private double foreignIPCont = 0;

    /**
     * Get the confidence modifier supplied by this rule check.
     * 
     * @return the confidence modifier
     */
    public double getForeignIPCont()
    {
        return foreignIPCont;
    }

    /**
     * Raw hour-of-week risk, kept apart from both the hourOfWeek value and its Cont modifier.
     */
    private double hourOfWeekRisk = 0;

    public double getHourOfWeekRisk()
    {
        return hourOfWeekRisk;
    }

    private double hourOfWeekRiskCont = 0;

    public double getHourOfWeekRiskCont()
    {
        return hourOfWeekRiskCont;
    }

    private int hourOfWeek = 0;

    public int getHourOfWeek()
    {
        return hourOfWeek;
    }

    /**
     * The flag and IPAnonymizerCont are independent, so setting one leaves the other unchanged.
     */
    private boolean IPAnonymizer;

    private double IPAnonymizerCont = 0;

    /**
     * Get the confidence modifier supplied by the IP Anonymizer rule
     * check.
     * 
     * @return the confidence modifier
     */
    public double getIPAnonymizerCont()
    {
        return IPAnonymizerCont;
    }

    private boolean IPOnBlacklist;

    private double IPOnBlacklistCont = 0;

    /**
     * Get the confidence modifier supplied by the Black List IP rule
     * check.
     * 
     * @return the confidence modifier
     */
    public double getIPOnBlacklistCont()
    {
        return IPOnBlacklistCont;
    }

    /**
     * Starts as an empty string rather than null, so reading it before it is set never yields
     * null.
     */
    private String IPCountryCode = "";

    public String getIPCountryCode()
    {
        return IPCountryCode;
    }

    private boolean IPOnWatchlist;

    private double IPOnWatchlistCont = 0;

    /**
     * Get the confidence modifier supplied by the Watchlist IP rule
     * check.
     * 
     * @return the confidence modifier
     */
    public double getIPOnWatchlistCont()
    {
        return IPOnWatchlistCont;
    }

    private RSAScore score = RSAScore.NO_SCORE;

    /**
     * Get the calculated score for this risk assessment.
     * 
     * @return the calculated score
     */
    public RSAScore getScore()
    {
        return score;
    }

    /**
     * Wraps the int in a new RSAScore, replacing whatever score was held before.
     */
    public void setScoreInt(int score)
    {
        this.score = new RSAScore(score);
    }

    /**
     * Falls back to NO_SCORE's int when score is null, so callers always get a number instead of
     * an exception.
     */
    public int getScoreInt()
    {
        if (score == null)
        {
            return RSAScore.NO_SCORE.getScore();
        }
        return score.getScore();
    }

    private double spywareIndicatorRiskCont = 0;

    public double getSpywareIndicatorRiskCont()
    {
        return spywareIndicatorRiskCont;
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

    public boolean isIPAnonymizer()
    {
        return IPAnonymizer;
    }

    public boolean isIPOnBlacklist()
    {
        return IPOnBlacklist;
    }

    public boolean isIPOnWatchlist()
    {
        return IPOnWatchlist;
    }

    public void setCountryBlacklistCont(double value)
    {
        countryBlacklistCont = value;
    }

    public void setCountryBlacklist(boolean value)
    {
        countryBlacklist = value;
    }

    public void setCountryWatchlist(boolean value)
    {
        countryWatchlist = value;
    }

    public void setCountryWatchlistCont(double value)
    {
        countryWatchlistCont = value;
    }

    public void setForeignIP(boolean value)
    {
        foreignIP = value;
    }

    public void setForeignIPCont(double value)
    {
        foreignIPCont = value;
    }

    public void setIPAnonymizer(boolean value)
    {
        IPAnonymizer = value;
    }

    public void setIPAnonymizerCont(double value)
    {
        IPAnonymizerCont = value;
    }

    public void setIPOnBlacklist(boolean value)
    {
        IPOnBlacklist = value;
    }

    public void setIPOnBlacklistCont(double value)
    {
        IPOnBlacklistCont = value;
    }

    public void setIPCountryCode(String value)
    {
        IPCountryCode = value;
    }

    public void setIPOnWatchlist(boolean value)
    {
        IPOnWatchlist = value;
    }

    public void setIPOnWatchlistCont(double value)
    {
        IPOnWatchlistCont = value;
    }

    /**
     * The double is narrowed to int, which truncates toward zero. For example, 72.9 gives 72 and
     * -0.5 gives 0. NaN gives 0, and out-of-range values clamp to Integer.MAX_VALUE or
     * Integer.MIN_VALUE.
     */
    public void setScore(double value)
    {
        score = new RSAScore((int) value);
    }

    public void setSpywareIndicatorRiskCont(double value)
    {
        spywareIndicatorRiskCont = value;
    }

    public void setSpywareIndicatorRisk(double value)
    {
        spywareIndicatorRisk = value;
    }

    public void setHourOfWeek(int value)
    {
        hourOfWeek = value;
    }

    /**
     * Returns an empty string, so logging this object shows none of its fields.
     */
    public String toString()
    {
        return "";
    }

    public void setHourOfWeekRisk(double value)
    {
        hourOfWeekRisk = value;
    }

    public void setHourOfWeekRiskCont(double value)
    {
        hourOfWeekRiskCont = value;
    }

    /**
     * No code here derives this from IPCountryCode, so the two must be set separately.
     */
    private double IPCountryRisk = 0;

    public void setIPCountryRisk(double starValue)
    {
        IPCountryRisk = starValue;
    }

    public double getIPCountryRisk()
    {
        return IPCountryRisk;
    }

    /**
     * Has the same default of zero as the other Cont fields, so a reader cannot tell it apart from
     * one that was never set.
     */
    private double IPCountryRiskCont = 0;

    public void setIPCountryRiskCont(double starValue)
    {
        IPCountryRiskCont = starValue;
    }

    public double getIPCountryRiskCont()
    {
        return IPCountryRiskCont;
    }
}
