package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The source IP's location is farther than the geo tolerance from the cookie IP's.
 */
public class SourceIPNotCookieIP extends DistancePredictor {

    public SourceIPNotCookieIP() {
        // Passing the tolerance key turns the distance into the farther-than-tolerance test.
        super(InternalFacts.CACHE_FACT_SOURCE_IP_GEO,
                InternalFacts.CACHE_FACT_COOKIE_IP_GEO,
                InternalFacts.CONFIG_GEO_DISTANCE_TOLERANCE);
    }
}
