package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

import java.util.Date;
import java.util.Map;

/**
 * The source IP moved from the previous one faster than travel allows: farther than the geo
 * tolerance, at more than 1000 km/h over the time since the previous sign-in.
 */
public class SourceIPMovedTooFast extends AbstractPredictor {

    /**
     * Speeds above this are taken as impossible travel.
     */
    private static final double MAX_KM_PER_HOUR = 1000;
    /**
     * Milliseconds per hour, for turning the timestamp gap into hours.
     */
    private static final double HOUR_MS = 3600000;

    public SourceIPMovedTooFast() {
        super(BOOLEAN);
    }

    protected Object compute(Map internalMap) {
        Double km = distance(internalMap.get(InternalFacts.CACHE_FACT_SOURCE_IP_GEO),
                internalMap.get(InternalFacts.CACHE_FACT_HIST_PREV_SOURCE_GEO));
        Double tolerance = number(internalMap.get(InternalFacts.CONFIG_GEO_DISTANCE_TOLERANCE));
        Object now = internalMap.get(InternalFacts.CACHE_FACT_SYSTEM_TIMESTAMP);
        Object then = internalMap.get(InternalFacts.CACHE_FACT_HIST_PREV_SOURCE_IP_TIMESTAMP);
        // Any missing input gives null rather than false.
        if (km == null || tolerance == null || !(now instanceof Date) || !(then instanceof Date)) {
            return null;
        }
        // If the previous stamp is not before now, hours is zero or negative, so any distance over
        // the tolerance counts.
        double hours = (((Date) now).getTime() - ((Date) then).getTime()) / HOUR_MS;
        // Example: 3 hours apart allows 3000 km, so 3500 km over the tolerance gives true; hops
        // within the tolerance never count.
        return Boolean.valueOf(km.doubleValue() > tolerance.doubleValue()
                && km.doubleValue() > MAX_KM_PER_HOUR * hours);
    }
}
