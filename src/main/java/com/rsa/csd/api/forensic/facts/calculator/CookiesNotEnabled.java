package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * Cookies are not enabled: the device print's cookies-suppressed flag.
 */
public class CookiesNotEnabled extends FlagPredictor {

    /**
     * negate false: the cached flag already holds "not enabled".
     */
    public CookiesNotEnabled() {
        super(InternalFacts.CACHE_FACT_BROWSER_COOKIES_NOT_EN, false);
    }
}
