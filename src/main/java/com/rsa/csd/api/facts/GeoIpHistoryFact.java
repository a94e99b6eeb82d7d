package com.rsa.csd.api.facts;

import com.rsa.csd.api.RSAScore;
import com.rsa.csd.api.forensic.facts.HistoryFact;
import com.rsa.csd.api.geoip.GeoIpData;

import java.util.Date;

/**
 * A location in an access history. Two locations are the same entry when they have the same ISP,
 * country and city, as {@link com.taldania.impl.IPHistoryImpl} matches them.
 */
abstract class GeoIpHistoryFact extends HistoryFact {

    /**
     * The value must be a GeoIpData; getValue casts it back, so anything else fails there rather
     * than here.
     */
    GeoIpHistoryFact(String name, GeoIpData value, boolean enrollment, Date timestamp, RSAScore risk) {
        super(name, value, enrollment, timestamp, risk);
    }

    public GeoIpData getValue() {
        return (GeoIpData) super.getValue();
    }

    protected String valueToString() {
        return getValue().toSerializedString();
    }

    /**
     * Only ISP, country and city decide sameness, so locations that differ only in other data
     * count as one history entry.
     */
    protected boolean sameValue(Object value) {
        GeoIpData here = getValue();
        GeoIpData there = (GeoIpData) value;
        return same(here.getIsp(), there.getIsp()) && same(here.getCountry(), there.getCountry())
                && same(here.getCity(), there.getCity());
    }

    protected int valueHashCode() {
        GeoIpData here = getValue();
        // Hashes the same three fields sameValue compares, a null field as 0. Example: field
        // hashes 1, 2 and 3 give 31 * (31 * 1 + 2) + 3 = 1026.
        return 31 * (31 * hash(here.getIsp()) + hash(here.getCountry())) + hash(here.getCity());
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static int hash(String s) {
        return s == null ? 0 : s.hashCode();
    }
}
