package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The risk of the source IP's distance from the average one, by the source geo bands.
 */
public class RiskSourceIPDistanceFromAverage extends RiskPredictor {

    public RiskSourceIPDistanceFromAverage() {
        // Source distances take the source geo bands, not the cookie geo bands.
        super(new SourceIPDistanceFromAverage(), InternalFacts.CONFIG_SOURCE_GEO_MAP);
    }
}
