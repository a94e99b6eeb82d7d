package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The cookie IP's location is farther than the geo tolerance from the user's normal one.
 */
public class CookieIPGeoDifferentFromNorm extends DistancePredictor {

    /**
     * The tolerance key makes this BOOLEAN: true only when strictly farther than the tolerance.
     */
    public CookieIPGeoDifferentFromNorm() {
        super(InternalFacts.CACHE_FACT_COOKIE_IP_GEO,
                InternalFacts.CACHE_FACT_HIST_NORM_COOKIE_GEO,
                InternalFacts.CONFIG_GEO_DISTANCE_TOLERANCE);
    }
}
