package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The browser time zone differs from the previous one.
 */
public class BrowserTimeZoneDifferentPrevious extends HistoryPredictor {

    /**
     * Hash.NONE compares zones as numbers; a missing previous zone gives the default.
     */
    public BrowserTimeZoneDifferentPrevious() {
        super(InternalFacts.CACHE_FACT_BROWSER_TIMEZONE,
                InternalFacts.CACHE_FACT_HIST_PREV_BROWSER_TIMEZONE,
                Hash.NONE);
    }
}
