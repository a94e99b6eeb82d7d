package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The risk of the cookie IP's country, from the cookie country risk map.
 */
public class CookieIPCountryRisk extends MapLookupPredictor {

    /**
     * Key and map both come from the cache; a missing one gives the default.
     */
    public CookieIPCountryRisk() {
        super(InternalFacts.CACHE_FACT_COOKIE_IP_COUNTRY_CODE,
                InternalFacts.CONFIG_COOKIE_CC_RISK_MAP);
    }
}
