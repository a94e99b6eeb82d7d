package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

/**
 * The risk of the hour of the week at a location, from a map keyed by hour of the week ("0" for
 * Sunday 00:00-00:59 up to "167" for Saturday 23:00-23:59, "XX" for the rest). The hour is that of
 * the event time (SYSTEM_TIMESTAMP) in the local solar time of the longitude: UTC shifted by one
 * hour per 15 degrees.
 */
public abstract class HourOfWeekPredictor extends MapLookupPredictor {

    private static final long HOUR_MS = 3600000L;

    private final String lonKey;

    protected HourOfWeekPredictor(String lonKey, String mapKey) {
        super(null, mapKey);
        this.lonKey = lonKey;
    }

    protected Object key(Map internalMap) {
        Object time = internalMap.get(InternalFacts.CACHE_FACT_SYSTEM_TIMESTAMP);
        Double lon = number(internalMap.get(lonKey));
        if (!(time instanceof Date) || lon == null) {
            return null;
        }
        // A UTC calendar lets the longitude shift alone set the hour, whatever the JVM's zone.
        Calendar local = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Longitude -74 gives round(-4.93) = -5 hours; Saturday 02:00 UTC then reads Friday 21:00,
        // key 5 * 24 + 21 = 141.
        local.setTimeInMillis(((Date) time).getTime() + Math.round(lon.doubleValue() / 15) * HOUR_MS);
        return new Integer((local.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) * 24 + local.get(Calendar.HOUR_OF_DAY));
    }
}
