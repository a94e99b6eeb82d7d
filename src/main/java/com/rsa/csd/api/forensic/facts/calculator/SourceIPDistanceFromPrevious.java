package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * Distance in km of the source IP's location from the previous one.
 */
public class SourceIPDistanceFromPrevious extends DistancePredictor {

    public SourceIPDistanceFromPrevious() {
        // Measured to the previous source location; SourceIPMovedTooFast reads the same pair.
        super(InternalFacts.CACHE_FACT_SOURCE_IP_GEO,
                InternalFacts.CACHE_FACT_HIST_PREV_SOURCE_GEO);
    }
}
