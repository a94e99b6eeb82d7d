package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The lat/lon model's risk of the cookie IP's location.
 */
public class CookieGeoIPLocRisk extends GeoLocRiskPredictor {

    /**
     * The cookie lat/lon analyzer is read from the map at each compute, not held here.
     */
    public CookieGeoIPLocRisk() {
        super(InternalFacts.CONFIG_COOKIE_LAT_LON_ANALYZER,
                InternalFacts.CACHE_FACT_COOKIE_LAT,
                InternalFacts.CACHE_FACT_COOKIE_LON);
    }
}
