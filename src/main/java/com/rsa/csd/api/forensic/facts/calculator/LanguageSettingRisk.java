package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The risk of the browser language, from the browser language risk map.
 */
public class LanguageSettingRisk extends MapLookupPredictor {

    /**
     * Languages match ignoring case; no entry falls back to "XX".
     */
    public LanguageSettingRisk() {
        super(InternalFacts.CACHE_FACT_BROWSER_LANGUAGE, InternalFacts.CONFIG_BROWSER_LANGUAGE_MAP);
    }
}
