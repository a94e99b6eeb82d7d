package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The risk of the cookie IP's distance from the previous one, by the cookie geo bands.
 */
public class RiskCookieIPDistanceFromPrevious extends RiskPredictor {

    public RiskCookieIPDistanceFromPrevious() {
        // Cookie distances take the cookie geo bands, not the source geo bands.
        super(new CookieIPDistanceFromPrevious(), InternalFacts.CONFIG_COOKIE_GEO_MAP);
    }
}
