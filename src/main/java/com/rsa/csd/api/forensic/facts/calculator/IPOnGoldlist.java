package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The IP address is on the IP golden list (addresses and ranges).
 */
public class IPOnGoldlist extends ListPredictor {

    /**
     * An address within a listed range counts as on the list.
     */
    public IPOnGoldlist() {
        super(InternalFacts.CACHE_FACT_IP, InternalFacts.CONFIG_IP_GOLDEN_LIST);
    }
}
