package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The source IP's country code is on the country black list.
 */
public class CountryCodeOnBlacklist extends ListPredictor {

    /**
     * No unknown value is given, so "??" is looked up like any code.
     */
    public CountryCodeOnBlacklist() {
        super(InternalFacts.CACHE_FACT_SOURCE_IP_COUNTRY_CODE, InternalFacts.CONFIG_CC_BLACK_LIST);
    }
}
