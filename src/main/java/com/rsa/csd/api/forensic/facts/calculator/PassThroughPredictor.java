package com.rsa.csd.api.forensic.facts.calculator;

import java.util.Map;

/**
 * A cached number passed on as it is (clamped to the max), as a Double or an Integer.
 */
public abstract class PassThroughPredictor extends AbstractPredictor {

    /**
     * The cache key is fixed at construction and read as it stands on every call.
     */
    private final String key;

    protected PassThroughPredictor(String key, String type) {
        super(type);
        this.key = key;
    }

    protected Object compute(Map internalMap) {
        // Conversion, and any clamping, happens in number(), not here.
        return number(internalMap.get(key));
    }
}
