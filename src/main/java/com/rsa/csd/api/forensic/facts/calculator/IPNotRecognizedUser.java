package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The source IP's location matches no entry of the user's IP history.
 */
public class IPNotRecognizedUser extends GeoHistoryPredictor {

    /**
     * Walks the user's cached IP history iterator.
     */
    public IPNotRecognizedUser() {
        super(InternalFacts.CACHE_FACT_HIST_ALL_USER_IP_GEO);
    }
}
