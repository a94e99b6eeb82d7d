package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The risk of the browser time zone, from the time zone risk map.
 */
public class InherentTimeZoneRisk extends MapLookupPredictor {

    /**
     * Whole-number zones are looked up without decimals: -5.0 finds "-5".
     */
    public InherentTimeZoneRisk() {
        super(InternalFacts.CACHE_FACT_BROWSER_TIMEZONE, InternalFacts.CONFIG_TZ_RISK_MAP);
    }
}
