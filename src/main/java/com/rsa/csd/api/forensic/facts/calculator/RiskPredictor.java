package com.rsa.csd.api.forensic.facts.calculator;

import java.util.Iterator;
import java.util.Map;

/**
 * A risk transform: the raw measure of another predictor mapped through a band table. The table
 * is the configured risk map under the table key; its entries for this predictor are named
 * "&lt;predictor name&gt;.&lt;upper bound&gt;" and the measure takes the risk of the band with
 * the smallest upper bound not below it, or of "&lt;predictor name&gt;.XX" when it lies above them
 * all. For example, with "predictor.riskCookieAge.1=0.8", "predictor.riskCookieAge.30=0.3" and
 * "predictor.riskCookieAge.XX=0.1", an age of 12 days gives 0.3.
 */
public abstract class RiskPredictor extends AbstractPredictor {

    private final AbstractPredictor raw;
    private final String tableKey;

    protected RiskPredictor(AbstractPredictor raw, String tableKey) {
        super(NUMERIC);
        this.raw = raw;
        this.tableKey = tableKey;
    }

    /**
     * The raw measure, or null when its input is missing.
     */
    protected Double measure(Map internalMap) {
        // Subclasses that read their own measure override this and may pass a null raw predictor.
        return number(raw.compute(internalMap));
    }

    protected Object compute(Map internalMap) {
        Double measure = measure(internalMap);
        Map bands = table(internalMap, tableKey);
        // A missing measure or a missing table gives null, not the XX risk.
        if (measure == null || bands == null) {
            return null;
        }
        // The dot keeps one predictor's name from matching another's that merely starts with it.
        String prefix = name + ".";
        Object risk = null;
        Object above = null;
        // Tracks the smallest qualifying upper bound, so the order of the table's entries does not
        // matter.
        double bound = Double.POSITIVE_INFINITY;
        for (Iterator it = bands.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = String.valueOf(entry.getKey());
            if (!key.startsWith(prefix)) {
                continue;
            }
            String upper = key.substring(prefix.length());
            Double limit = number(upper);
            // XX is checked first, so it is never compared as a bound.
            if (FALLBACK.equals(upper)) {
                above = entry.getValue();
            } else if (limit != null && measure.doubleValue() <= limit.doubleValue() && limit.doubleValue() < bound) {
                bound = limit.doubleValue();
                risk = entry.getValue();
            }
        }
        // With no band at or above the measure and no XX entry, the result is null.
        return number(risk != null ? risk : above);
    }
}
