package com.rsa.csd.api.forensic.facts.calculator;

/**
 * A predictor's double result under the predictor's name.
 */
public class DoublePredictorValue extends PredictorValue {

    private final double value;

    /**
     * The value is fixed at construction; PredictorValue holds the name.
     */
    public DoublePredictorValue(String name, double value) {
        super(name);
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}
