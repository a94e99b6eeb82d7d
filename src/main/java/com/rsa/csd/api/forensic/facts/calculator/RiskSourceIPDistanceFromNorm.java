package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The risk of the source IP's distance from the normal one, by the source geo bands.
 */
public class RiskSourceIPDistanceFromNorm extends RiskPredictor {

    public RiskSourceIPDistanceFromNorm() {
        // Source distances take the source geo bands, not the cookie geo bands.
        super(new SourceIPDistanceFromNorm(), InternalFacts.CONFIG_SOURCE_GEO_MAP);
    }
}
