package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

import java.util.Map;

/**
 * The risk of the device cookie's age in days, by the numeric risk bands; a negative age (the
 * creation time is unknown) gives the default.
 */
public class RiskCookieAge extends RiskPredictor {

    /**
     * Milliseconds per day, so an age of 172800000 ms gives 2.0 days.
     */
    private static final double DAY_MS = 24 * 3600 * 1000;

    public RiskCookieAge() {
        // No raw predictor is needed: measure() is overridden to read the device age itself.
        super(null, InternalFacts.CONFIG_NUMERIC_PREDICTOR_MAP);
    }

    protected Double measure(Map internalMap) {
        Double age = number(internalMap.get(InternalFacts.CACHE_FACT_DEVICE_AGE));
        // A negative age marks an unknown creation time, so it gives null and compute() returns
        // null.
        return age == null || age.doubleValue() < 0 ? null : new Double(age.doubleValue() / DAY_MS);
    }
}
