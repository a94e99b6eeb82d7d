package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The source IP's country code is on the country golden list.
 */
public class CountryCodeOnGoldlist extends ListPredictor {

    /**
     * A missing country or list gives the default, not false.
     */
    public CountryCodeOnGoldlist() {
        super(InternalFacts.CACHE_FACT_SOURCE_IP_COUNTRY_CODE, InternalFacts.CONFIG_CC_GOLDEN_LIST);
    }
}
