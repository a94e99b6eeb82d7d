package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The risk of the hour of the week at the source IP's location.
 */
public class SourceIPGeoHourOfWeekRisk extends HourOfWeekPredictor {

    public SourceIPGeoHourOfWeekRisk() {
        // Takes the longitude only, no latitude, with the source hour-of-week risk map.
        super(InternalFacts.CACHE_FACT_IP_LON, InternalFacts.CONFIG_SIP_HOFWR_MAP);
    }
}
