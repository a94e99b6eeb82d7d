package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The device cookie is on the cookie watch list.
 */
public class CookieOnWatchlist extends ListPredictor {

    /**
     * Watch-list membership; a missing cookie gives the default.
     */
    public CookieOnWatchlist() {
        super(InternalFacts.CACHE_FACT_COOKIE, InternalFacts.CONFIG_COOKIE_WATCH_LIST);
    }
}
