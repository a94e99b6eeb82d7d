/*
 * Stores where a request came from as a history entry; entries match by ISP, country and city, and
 * HistoryFact writes and reads it under 'S'.
 */
package com.rsa.csd.api.facts;

import com.rsa.csd.api.RSAScore;
import com.rsa.csd.api.geoip.GeoIpData;

import java.util.Date;

/**
 * The location of the address a request came from.
 */
public class SourceGeoIpFact extends GeoIpHistoryFact {

    /**
     * Must differ from the other history type codes, since fromSerializedString switches on it.
     */
    public static final char TYPE_CODE = 'S';

    public SourceGeoIpFact(GeoIpData value, boolean enrollment, Date timestamp, RSAScore risk) {
        super("unmapped.hist_source_geoip", value, enrollment, timestamp, risk);
    }

    protected char getTypeCode() {
        return TYPE_CODE;
    }
}
