package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The payee account is on the payee watch list; no payee gives the default.
 */
public class PayeeOnWatchlist extends ListPredictor {

    public PayeeOnWatchlist() {
        // Same payee fact as the black and golden list checks; only the configured list differs.
        super(InternalFacts.CACHE_FACT_PAYEE, InternalFacts.CONFIG_PAYEE_WATCH_LIST);
    }
}
