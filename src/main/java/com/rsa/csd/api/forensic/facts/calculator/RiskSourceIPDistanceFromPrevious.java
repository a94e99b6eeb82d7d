package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The risk of the source IP's distance from the previous one, by the source geo bands.
 */
public class RiskSourceIPDistanceFromPrevious extends RiskPredictor {

    public RiskSourceIPDistanceFromPrevious() {
        // Source distances take the source geo bands, not the cookie geo bands.
        super(new SourceIPDistanceFromPrevious(), InternalFacts.CONFIG_SOURCE_GEO_MAP);
    }
}
