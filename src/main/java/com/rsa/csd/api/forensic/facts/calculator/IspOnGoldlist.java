package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The source IP's ISP id is on the ISP golden list; an unknown ISP gives the default.
 */
public class IspOnGoldlist extends ListPredictor {

    /**
     * UNKNOWN_ISP keeps id 0 from being matched against the list.
     */
    public IspOnGoldlist() {
        super(InternalFacts.CACHE_FACT_SOURCE_IP_ISP,
                InternalFacts.CONFIG_ISP_GOLDEN_LIST,
                UNKNOWN_ISP);
    }
}
