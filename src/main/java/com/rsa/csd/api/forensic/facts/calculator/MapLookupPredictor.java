package com.rsa.csd.api.forensic.facts.calculator;

import java.util.Iterator;
import java.util.Map;

/**
 * A risk looked up in a configured risk map by a cached key: the entry named by the key (see
 * {@link AbstractPredictor#entryMatches}: the same text ignoring case, or an IP range holding the
 * address), else the "XX" entry. Whole numbers are looked up without decimals ("-5" for a time
 * zone of -5.0). A missing key, map or entry gives the default.
 */
public abstract class MapLookupPredictor extends AbstractPredictor {

    private final String keyKey;
    private final String mapKey;

    protected MapLookupPredictor(String keyKey, String mapKey) {
        super(NUMERIC);
        this.keyKey = keyKey;
        this.mapKey = mapKey;
    }

    /**
     * The key to look up, or null when its input is missing.
     */
    protected Object key(Map internalMap) {
        return internalMap.get(keyKey);
    }

    protected Object compute(Map internalMap) {
        Object key = key(internalMap);
        Map risks = table(internalMap, mapKey);
        if (key == null || risks == null) {
            return null;
        }
        Double number = number(key);
        // A whole number loses its decimals so -5.0 finds "-5"; 5.5 stays "5.5", and text keys are
        // trimmed.
        String text = number != null && number.doubleValue() == Math.rint(number.doubleValue())
                ? String.valueOf(number.longValue()) : key.toString().trim();
        Object risk = risks.get(text);
        // The scan runs only when the exact lookup failed and stops at the first match, so map
        // order decides between overlapping ranges.
        for (Iterator it = risks.entrySet().iterator(); risk == null && it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            if (entryMatches(entry.getKey(), text)) {
                risk = entry.getValue();
            }
        }
        // No match of either kind falls back to the FALLBACK entry.
        return number(risk != null ? risk : risks.get(FALLBACK));
    }
}
