package com.rsa.csd.api.forensic.facts.calculator;

/**
 * A predictor's int result under the predictor's name.
 */
public class IntegerPredictorValue extends PredictorValue {

    private final int value;

    /**
     * The value is fixed at construction; PredictorValue holds the name.
     */
    public IntegerPredictorValue(String name, int value) {
        super(name);
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
