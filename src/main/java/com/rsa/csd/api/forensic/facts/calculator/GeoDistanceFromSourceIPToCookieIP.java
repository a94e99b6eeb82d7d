package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * Distance in km between the source IP's location and the cookie IP's.
 */
public class GeoDistanceFromSourceIPToCookieIP extends DistancePredictor {

    /**
     * Two locations and no tolerance: km between them.
     */
    public GeoDistanceFromSourceIPToCookieIP() {
        super(InternalFacts.CACHE_FACT_SOURCE_IP_GEO, InternalFacts.CACHE_FACT_COOKIE_IP_GEO);
    }
}
