package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * Distance in km of the source IP's location from the average of the user's source locations.
 */
public class SourceIPDistanceFromAverage extends DistancePredictor {

    public SourceIPDistanceFromAverage() {
        // Measured to the averaged location, not to any single past one.
        super(InternalFacts.CACHE_FACT_SOURCE_IP_GEO, InternalFacts.CACHE_FACT_HIST_AVG_SOURCE_GEO);
    }
}
