package com.rsa.csd.api.facts;

import com.rsa.csd.api.RSAScore;
import com.rsa.csd.api.geoip.GeoIpData;

import java.util.Date;

/**
 * The location where a user and a device were first seen together (the binding's location).
 */
public class BoundGeoIpFact extends GeoIpHistoryFact {

    /**
     * Returned by getTypeCode as this class's letter.
     */
    public static final char TYPE_CODE = 'B';

    public BoundGeoIpFact(GeoIpData value, boolean enrollment, Date timestamp, RSAScore risk) {
        // Always stored under "unmapped.hist_bound_geoip". The GeoIpData is passed on as given.
        super("unmapped.hist_bound_geoip", value, enrollment, timestamp, risk);
    }

    protected char getTypeCode() {
        return TYPE_CODE;
    }
}
