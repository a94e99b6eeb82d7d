package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The source IP's country code is on the country watch list.
 */
public class CountryCodeOnWatchlist extends ListPredictor {

    /**
     * Country codes compare as text ignoring case.
     */
    public CountryCodeOnWatchlist() {
        super(InternalFacts.CACHE_FACT_SOURCE_IP_COUNTRY_CODE, InternalFacts.CONFIG_CC_WATCH_LIST);
    }
}
