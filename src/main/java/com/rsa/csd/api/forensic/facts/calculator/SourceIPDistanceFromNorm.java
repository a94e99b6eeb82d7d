package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * Distance in km of the source IP's location from the user's normal one.
 */
public class SourceIPDistanceFromNorm extends DistancePredictor {

    public SourceIPDistanceFromNorm() {
        // Measured to the user's normal source location, not the previous one.
        super(InternalFacts.CACHE_FACT_SOURCE_IP_GEO,
                InternalFacts.CACHE_FACT_HIST_NORM_SOURCE_GEO);
    }
}
