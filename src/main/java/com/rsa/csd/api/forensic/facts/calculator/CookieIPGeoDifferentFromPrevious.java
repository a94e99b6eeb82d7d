package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The cookie IP's location is farther than the geo tolerance from the previous one.
 */
public class CookieIPGeoDifferentFromPrevious extends DistancePredictor {

    /**
     * With the tolerance key this is a flag; a distance equal to it is false.
     */
    public CookieIPGeoDifferentFromPrevious() {
        super(InternalFacts.CACHE_FACT_COOKIE_IP_GEO,
                InternalFacts.CACHE_FACT_HIST_PREV_COOKIE_GEO,
                InternalFacts.CONFIG_GEO_DISTANCE_TOLERANCE);
    }
}
