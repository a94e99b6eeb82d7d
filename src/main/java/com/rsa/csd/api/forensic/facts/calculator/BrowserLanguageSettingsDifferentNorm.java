package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The browser language differs from the user's normal one.
 */
public class BrowserLanguageSettingsDifferentNorm extends HistoryPredictor {

    public BrowserLanguageSettingsDifferentNorm() {
        // Pairs the current language key with the normal-language history key; Hash.NONE, since
        // the history keeps the language as text.
        super(InternalFacts.CACHE_FACT_BROWSER_LANGUAGE,
                InternalFacts.CACHE_FACT_HIST_NORM_BROWSER_LANGUAGE,
                Hash.NONE);
    }
}
