package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The risk of the IP address from the fuzzy watch list: a map of addresses and ranges to risks.
 */
public class FuzzyWatchList extends MapLookupPredictor {

    /**
     * Addresses and ranges match through entryMatches; no match falls back to "XX".
     */
    public FuzzyWatchList() {
        super(InternalFacts.CACHE_FACT_IP, InternalFacts.CONFIG_FUZZ_WATCH_MAP);
    }
}
