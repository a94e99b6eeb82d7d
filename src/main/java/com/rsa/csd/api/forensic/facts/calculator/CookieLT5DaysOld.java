package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

import java.util.Map;

/**
 * The device cookie is less than 5 days old. The device age is in ms; a negative age (the
 * creation time is unknown) gives the default.
 */
public class CookieLT5DaysOld extends AbstractPredictor {

    /**
     * 5 * 24 * 3600 * 1000 = 432,000,000 ms.
     */
    private static final long FIVE_DAYS_MS = 5L * 24 * 3600 * 1000;

    public CookieLT5DaysOld() {
        super(BOOLEAN);
    }

    protected Object compute(Map internalMap) {
        Double age = number(internalMap.get(InternalFacts.CACHE_FACT_DEVICE_AGE));
        if (age == null || age.doubleValue() < 0) {
            return null;
        }
        // Strictly less: an age of exactly five days is false.
        return Boolean.valueOf(age.doubleValue() < FIVE_DAYS_MS);
    }
}
