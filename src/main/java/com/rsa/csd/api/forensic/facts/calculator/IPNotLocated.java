package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The source IP could not be located (no ISP known for it).
 */
public class IPNotLocated extends FlagPredictor {

    /**
     * The cached flag is used as is; a missing one gives the default.
     */
    public IPNotLocated() {
        super(InternalFacts.CACHE_FACT_SOURCE_IP_NOT_LOCATED, false);
    }
}
