package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The payee account is on the payee golden list; no payee gives the default.
 */
public class PayeeOnGoldlist extends ListPredictor {

    public PayeeOnGoldlist() {
        // Same payee fact as the black and watch list checks; only the configured list differs.
        super(InternalFacts.CACHE_FACT_PAYEE, InternalFacts.CONFIG_PAYEE_GOLDEN_LIST);
    }
}
