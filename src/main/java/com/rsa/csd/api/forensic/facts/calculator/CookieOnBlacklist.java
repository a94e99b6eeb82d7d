package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The device cookie is on the cookie black list.
 */
public class CookieOnBlacklist extends ListPredictor {

    /**
     * Black-list membership; a missing cookie or list gives the default.
     */
    public CookieOnBlacklist() {
        super(InternalFacts.CACHE_FACT_COOKIE, InternalFacts.CONFIG_COOKIE_BLACK_LIST);
    }
}
