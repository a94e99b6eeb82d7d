package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * Java is not enabled: the negation of the device print's Java flag, which holds "enabled".
 */
public class JavaNotEnabled extends FlagPredictor {

    /**
     * negate true: the cached flag holds "enabled".
     */
    public JavaNotEnabled() {
        super(InternalFacts.CACHE_FACT_BROWSER_JAVA_NOT_ENABLED, true);
    }
}
