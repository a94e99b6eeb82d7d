package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The IP address is on the IP watch list (addresses and ranges).
 */
public class IPOnWatchlist extends ListPredictor {

    /**
     * Membership is true on the first matching entry.
     */
    public IPOnWatchlist() {
        super(InternalFacts.CACHE_FACT_IP, InternalFacts.CONFIG_IP_WATCH_LIST);
    }
}
