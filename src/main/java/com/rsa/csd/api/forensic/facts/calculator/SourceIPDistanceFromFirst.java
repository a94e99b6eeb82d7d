package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * Distance in km of the source IP's location from the user's first one.
 */
public class SourceIPDistanceFromFirst extends DistancePredictor {

    public SourceIPDistanceFromFirst() {
        // Measured to the user's first recorded source location.
        super(InternalFacts.CACHE_FACT_SOURCE_IP_GEO,
                InternalFacts.CACHE_FACT_HIST_FIRST_SOURCE_GEO);
    }
}
