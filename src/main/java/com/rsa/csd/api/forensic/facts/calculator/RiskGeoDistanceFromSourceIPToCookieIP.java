package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The risk of the distance between the source and cookie IPs, by the source geo bands.
 */
public class RiskGeoDistanceFromSourceIPToCookieIP extends RiskPredictor {

    public RiskGeoDistanceFromSourceIPToCookieIP() {
        // Takes the source geo bands, although the distance also involves the cookie IP.
        super(new GeoDistanceFromSourceIPToCookieIP(), InternalFacts.CONFIG_SOURCE_GEO_MAP);
    }
}
