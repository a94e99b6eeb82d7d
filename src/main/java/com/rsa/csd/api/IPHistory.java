package com.rsa.csd.api;

import com.rsa.csd.api.geoip.GeoIpData;

/**
 * One location in a user's IP history, with its accesses.
 */
public interface IPHistory {

    /**
     * Counts an access now.
     */
    void addAccessEvent();

    /**
     * Counts an access at the given time (milliseconds).
     */
    void addAccessEvent(long now);

    int getCount();

    String getCountry();

    long getFirstAccess();

    String getISP();

    long getLastAccess();

    String getLocality();

    /**
     * A float keeps about seven significant digits, so a coordinate like 123.4567 has about four
     * decimals left.
     */
    float getLatitude();

    float getLongitude();

    /**
     * @return the distance in kilometres to the location, NaN when it is not known
     */
    double getDistance(GeoIpData other);

    RSAScore getRisk();

    /**
     * @return the decayed number of accesses in the last week, in hundredths
     */
    int getWeeklyVelocity();

    /**
     * @return whether the location has the same ISP, country and city
     */
    boolean matches(GeoIpData gip);

    /**
     * @return whether the location matches, or lies within the distance tolerance (kilometres)
     */
    boolean matches(GeoIpData gip, double distanceTolerance);
}
