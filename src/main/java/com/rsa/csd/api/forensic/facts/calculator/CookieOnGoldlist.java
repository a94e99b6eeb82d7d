package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The device cookie is on the cookie golden list.
 */
public class CookieOnGoldlist extends ListPredictor {

    /**
     * Golden-list membership; an empty list gives false.
     */
    public CookieOnGoldlist() {
        super(InternalFacts.CACHE_FACT_COOKIE, InternalFacts.CONFIG_COOKIE_GOLDEN_LIST);
    }
}
