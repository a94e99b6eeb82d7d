package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * Hours between the browser time zone and the user's normal one.
 */
public class BrowserTimeZoneDifferenceNorm extends DistancePredictor {

    /**
     * No tolerance key, so the result is the numeric difference of the two zones.
     */
    public BrowserTimeZoneDifferenceNorm() {
        super(InternalFacts.CACHE_FACT_BROWSER_TIMEZONE,
                InternalFacts.CACHE_FACT_HIST_NORM_BROWSER_TIMEZONE);
    }
}
