package com.rsa.csd.api.forensic.facts.calculator;

import com.rsa.csd.api.forensic.FactCalculatorValue;

/**
 * The name part of a predictor's value; the subclasses add the value in its own primitive type.
 */
public abstract class PredictorValue implements FactCalculatorValue {

    /**
     * Fixed at construction; subclasses carry the value but cannot change the name.
     */
    private final String name;

    protected PredictorValue(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
