package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The source IP's ISP id is on the ISP watch list; an unknown ISP gives the default.
 */
public class IspOnWatchlist extends ListPredictor {

    /**
     * An ISP id of 0 gives the default; other ids are matched as text.
     */
    public IspOnWatchlist() {
        super(InternalFacts.CACHE_FACT_SOURCE_IP_ISP,
                InternalFacts.CONFIG_ISP_WATCH_LIST,
                UNKNOWN_ISP);
    }
}
