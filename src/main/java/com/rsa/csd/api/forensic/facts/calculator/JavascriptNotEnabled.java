package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * JavaScript is not enabled: the negation of the device print's JavaScript flag, which holds
 * "enabled".
 */
public class JavascriptNotEnabled extends FlagPredictor {

    /**
     * negate true flips the cached "enabled" flag into "not enabled".
     */
    public JavascriptNotEnabled() {
        super(InternalFacts.CACHE_FACT_BROWSER_JAVASCRIPT_NOT_ENABLED, true);
    }
}
