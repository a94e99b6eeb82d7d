package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * Distance in km of the cookie IP's location from the previous bound one.
 */
public class CookieIPDistanceFromPrevious extends DistancePredictor {

    /**
     * Distance only; the Different variants add the tolerance and return a flag.
     */
    public CookieIPDistanceFromPrevious() {
        super(InternalFacts.CACHE_FACT_COOKIE_IP_GEO,
                InternalFacts.CACHE_FACT_HIST_PREV_COOKIE_GEO);
    }
}
