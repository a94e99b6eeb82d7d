package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The browser time zone differs from the user's normal one.
 */
public class BrowserTimeZoneDifferentNorm extends HistoryPredictor {

    /**
     * Hash.NONE: zones compare by value, so -5 and -5.0 count as the same.
     */
    public BrowserTimeZoneDifferentNorm() {
        super(InternalFacts.CACHE_FACT_BROWSER_TIMEZONE,
                InternalFacts.CACHE_FACT_HIST_NORM_BROWSER_TIMEZONE,
                Hash.NONE);
    }
}
