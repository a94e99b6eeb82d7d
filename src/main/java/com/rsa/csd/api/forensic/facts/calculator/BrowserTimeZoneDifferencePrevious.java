package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * Hours between the browser time zone and the previous one.
 */
public class BrowserTimeZoneDifferencePrevious extends DistancePredictor {

    /**
     * No tolerance key: a number, the gap between current and previous zone.
     */
    public BrowserTimeZoneDifferencePrevious() {
        super(InternalFacts.CACHE_FACT_BROWSER_TIMEZONE,
                InternalFacts.CACHE_FACT_HIST_PREV_BROWSER_TIMEZONE);
    }
}
