package com.rsa.csd.api.forensic;

import java.util.HashMap;
import java.util.Map;

/**
 * A configured map of keys (country codes, hours, predictor names, ...) to risk values held as
 * numeric strings, defined in the configuration space like a ForensicList.
 */
public class ForensicRiskMap {

    /**
     * Keys map to numeric strings. AbstractPredictor.table reads this map, and its key XX covers
     * keys the map does not name.
     */
    private Map riskMap = new HashMap();

    public Map getRiskMap() {
        return riskMap;
    }

    /**
     * Keeps the map given, not a copy; a null replaces the empty default.
     */
    public void setRiskMap(Map riskMap) {
        this.riskMap = riskMap;
    }
}
