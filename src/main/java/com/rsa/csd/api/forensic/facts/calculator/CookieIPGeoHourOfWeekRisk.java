package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The risk of the hour of the week at the cookie IP's location.
 */
public class CookieIPGeoHourOfWeekRisk extends HourOfWeekPredictor {

    /**
     * Only the cookie longitude sets the local hour; latitude plays no part.
     */
    public CookieIPGeoHourOfWeekRisk() {
        super(InternalFacts.CACHE_FACT_COOKIE_LON, InternalFacts.CONFIG_CIP_HOFWR_MAP);
    }
}
