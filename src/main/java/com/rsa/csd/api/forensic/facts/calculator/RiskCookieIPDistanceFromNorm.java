package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The risk of the cookie IP's distance from the normal one, by the cookie geo bands.
 */
public class RiskCookieIPDistanceFromNorm extends RiskPredictor {

    public RiskCookieIPDistanceFromNorm() {
        // Cookie distances take the cookie geo bands, not the source geo bands.
        super(new CookieIPDistanceFromNorm(), InternalFacts.CONFIG_COOKIE_GEO_MAP);
    }
}
