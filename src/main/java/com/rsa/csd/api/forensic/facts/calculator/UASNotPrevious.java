package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The user agent string differs from the previous one.
 */
public class UASNotPrevious extends HistoryPredictor {

    public UASNotPrevious() {
        // Uses Hash.NONE where the norm check uses Hash.USER_AGENT.
        super(InternalFacts.CACHE_FACT_BROWSER_UAS,
                InternalFacts.CACHE_FACT_HIST_PREV_BROWSER_UAS,
                Hash.NONE);
    }
}
