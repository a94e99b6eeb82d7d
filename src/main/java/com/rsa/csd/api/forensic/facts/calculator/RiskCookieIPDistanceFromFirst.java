package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The risk of the cookie IP's distance from the first one, by the cookie geo bands.
 */
public class RiskCookieIPDistanceFromFirst extends RiskPredictor {

    public RiskCookieIPDistanceFromFirst() {
        // Cookie distances take the cookie geo bands, not the source geo bands.
        super(new CookieIPDistanceFromFirst(), InternalFacts.CONFIG_COOKIE_GEO_MAP);
    }
}
