package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * Distance in km of the cookie IP's location from the user's normal bound one.
 */
public class CookieIPDistanceFromNorm extends DistancePredictor {

    /**
     * Without a tolerance key this yields km; a missing location gives the default.
     */
    public CookieIPDistanceFromNorm() {
        super(InternalFacts.CACHE_FACT_COOKIE_IP_GEO,
                InternalFacts.CACHE_FACT_HIST_NORM_COOKIE_GEO);
    }
}
