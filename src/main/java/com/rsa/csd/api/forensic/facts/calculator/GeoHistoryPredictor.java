package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;
import com.taldania.impl.IPHistoryImpl;
import com.rsa.csd.api.facts.SourceGeoIpFact;
import com.rsa.csd.api.geoip.GeoIpData;

import java.util.Iterator;
import java.util.Map;

/**
 * Current source location versus a whole IP history: true when no source-geo entry of the history
 * matches the current location, as an IP history entry matches (same ISP, country and city, or
 * within the geo distance tolerance). The history is the iterator the analyzer cached; it is used
 * up here.
 */
public abstract class GeoHistoryPredictor extends AbstractPredictor {

    private final String historyKey;

    protected GeoHistoryPredictor(String historyKey) {
        super(BOOLEAN);
        this.historyKey = historyKey;
    }

    protected Object compute(Map internalMap) {
        Object current = internalMap.get(InternalFacts.CACHE_FACT_SOURCE_IP_GEO);
        Object history = internalMap.get(historyKey);
        Double tolerance = number(internalMap.get(InternalFacts.CONFIG_GEO_DISTANCE_TOLERANCE));
        // Missing or wrongly typed input gives the default rather than a verdict.
        if (!(current instanceof GeoIpData) || !(history instanceof Iterator) || tolerance == null) {
            return null;
        }
        // An empty history, or one with no usable entries, ends in true. The first match returns
        // at once, leaving the rest of the iterator unread; it cannot be walked again.
        for (Iterator it = (Iterator) history; it.hasNext();) {
            Object entry = it.next();
            if (entry instanceof SourceGeoIpFact && ((SourceGeoIpFact) entry).hasValue()) {
                GeoIpData seen = ((SourceGeoIpFact) entry).getValue();
                if (new IPHistoryImpl(seen).matches((GeoIpData) current, tolerance.doubleValue())) {
                    return Boolean.FALSE;
                }
            }
        }
        return Boolean.TRUE;
    }
}
