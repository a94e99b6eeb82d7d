package com.rsa.csd.api.forensic.facts.calculator;

import java.util.Map;

/**
 * A flag read from one cached fact (see {@link AbstractPredictor#bool}), negated where the fact
 * holds the opposite of what the predictor's name says.
 */
public abstract class FlagPredictor extends AbstractPredictor {

    private final String key;
    private final boolean negate;

    protected FlagPredictor(String key, boolean negate) {
        super(BOOLEAN);
        this.key = key;
        this.negate = negate;
    }

    protected Object compute(Map internalMap) {
        Boolean flag = bool(internalMap.get(key));
        // Not-equal acts as XOR: with negate true, a true fact gives false; a missing fact stays
        // the default.
        return flag == null ? null : Boolean.valueOf(flag.booleanValue() != negate);
    }
}
