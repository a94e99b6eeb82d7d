package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The source IP's ISP id is on the ISP black list; an unknown ISP gives the default.
 */
public class IspOnBlacklist extends ListPredictor {

    /**
     * Passing UNKNOWN_ISP makes ISP id 0 give the default instead of false.
     */
    public IspOnBlacklist() {
        super(InternalFacts.CACHE_FACT_SOURCE_IP_ISP,
                InternalFacts.CONFIG_ISP_BLACK_LIST,
                UNKNOWN_ISP);
    }
}
