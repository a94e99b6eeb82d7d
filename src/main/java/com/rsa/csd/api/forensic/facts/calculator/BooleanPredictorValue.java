package com.rsa.csd.api.forensic.facts.calculator;

/**
 * A predictor's boolean result under the predictor's name.
 */
public class BooleanPredictorValue extends PredictorValue {

    private final boolean value;

    public BooleanPredictorValue(String name, boolean value) {
        super(name);
        // Stored as a primitive, so the value is never null.
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
