package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * Distance in km of the cookie IP's location from the user's first bound one.
 */
public class CookieIPDistanceFromFirst extends DistancePredictor {

    /**
     * Two keys and no tolerance give a distance in km, not a flag.
     */
    public CookieIPDistanceFromFirst() {
        super(InternalFacts.CACHE_FACT_COOKIE_IP_GEO,
                InternalFacts.CACHE_FACT_HIST_FIRST_COOKIE_GEO);
    }
}
