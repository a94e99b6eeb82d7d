package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

import java.util.Map;

/**
 * The source IP's country is not the bank's country. A private address (country "++") is not
 * foreign; an unknown country ("??") gives the default.
 */
public class ForeignIP extends AbstractPredictor {

    private static final String PRIVATE = "++";
    private static final String UNKNOWN = "??";

    public ForeignIP() {
        super(BOOLEAN);
    }

    protected Object compute(Map internalMap) {
        Object country = internalMap.get(InternalFacts.CACHE_FACT_SOURCE_IP_COUNTRY_CODE);
        Object bank = internalMap.get(InternalFacts.CONFIG_BANK_COUNTRY);
        // "??" is checked first, so an unknown country is never called foreign or local.
        if (country == null || bank == null || UNKNOWN.equals(country)) {
            return null;
        }
        // Case is ignored: "us" against bank "US" is not foreign.
        return Boolean.valueOf(!PRIVATE.equals(country) && !country.toString().equalsIgnoreCase(bank.toString()));
    }
}
