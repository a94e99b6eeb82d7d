/*
 * Sets up a history predictor with the browser language key and the previous-language history key,
 * using Hash.NONE.
 */
package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The browser language differs from the previous one.
 */
public class BrowserLanguageSettingsDifferentPrevious extends HistoryPredictor {

    public BrowserLanguageSettingsDifferentPrevious() {
        // The current value key comes first and the history key second, as in the norm variant.
        super(InternalFacts.CACHE_FACT_BROWSER_LANGUAGE,
                InternalFacts.CACHE_FACT_HIST_PREV_BROWSER_LANGUAGE,
                Hash.NONE);
    }
}
