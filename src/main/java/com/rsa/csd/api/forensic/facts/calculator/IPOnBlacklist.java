package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The IP address is on the IP black list (addresses and ranges).
 */
public class IPOnBlacklist extends ListPredictor {

    /**
     * A missing IP or list gives the default, not false.
     */
    public IPOnBlacklist() {
        super(InternalFacts.CACHE_FACT_IP, InternalFacts.CONFIG_IP_BLACK_LIST);
    }
}
