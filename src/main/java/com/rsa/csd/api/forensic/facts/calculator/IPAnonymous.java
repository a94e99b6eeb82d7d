package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The source IP is an anonymizer: its routing type is 1.
 */
public class IPAnonymous extends FlagPredictor {

    /**
     * negate false: the cached fact already means "anonymous".
     */
    public IPAnonymous() {
        super(InternalFacts.CACHE_FACT_SOURCE_IP_ANONYMOUS, false);
    }
}
