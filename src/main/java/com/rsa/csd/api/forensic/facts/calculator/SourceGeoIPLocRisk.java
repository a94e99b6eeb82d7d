package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The lat/lon model's risk of the source IP's location.
 */
public class SourceGeoIPLocRisk extends GeoLocRiskPredictor {

    public SourceGeoIPLocRisk() {
        // Latitude and longitude come from separate cached facts; the model comes from the
        // configured analyzer.
        super(InternalFacts.CONFIG_SOURCE_LAT_LON_ANALYZER,
                InternalFacts.CACHE_FACT_IP_LAT,
                InternalFacts.CACHE_FACT_IP_LON);
    }
}
