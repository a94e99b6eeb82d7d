package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The risk of the source IP's distance from the first one, by the source geo bands.
 */
public class RiskSourceIPDistanceFromFirst extends RiskPredictor {

    public RiskSourceIPDistanceFromFirst() {
        // Source distances take the source geo bands, not the cookie geo bands.
        super(new SourceIPDistanceFromFirst(), InternalFacts.CONFIG_SOURCE_GEO_MAP);
    }
}
