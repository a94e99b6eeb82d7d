package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The risk of the source IP's country, from the source country risk map.
 */
public class SourceIPCountryRisk extends MapLookupPredictor {

    public SourceIPCountryRisk() {
        // The source IP's country code is the key looked up in the configured risk map.
        super(InternalFacts.CACHE_FACT_SOURCE_IP_COUNTRY_CODE,
                InternalFacts.CONFIG_SOURCE_CC_RISK_MAP);
    }
}
