package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The source IP's location matches no entry of the device's IP history.
 */
public class IPNotRecognizedDevice extends GeoHistoryPredictor {

    /**
     * Walks the device's cached IP history iterator.
     */
    public IPNotRecognizedDevice() {
        super(InternalFacts.CACHE_FACT_HIST_ALL_DEVICE_IP_GEO);
    }
}
