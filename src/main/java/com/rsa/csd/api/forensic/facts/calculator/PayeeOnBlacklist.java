package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The payee account is on the payee black list; no payee gives the default.
 */
public class PayeeOnBlacklist extends ListPredictor {

    public PayeeOnBlacklist() {
        // Same payee fact as the golden and watch list checks; only the configured list differs.
        super(InternalFacts.CACHE_FACT_PAYEE, InternalFacts.CONFIG_PAYEE_BLACK_LIST);
    }
}
