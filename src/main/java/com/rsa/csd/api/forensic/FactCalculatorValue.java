package com.rsa.csd.api.forensic;

/**
 * A named value computed by a {@link FactCalculator}. The implementations carry the value itself
 * as a primitive of their own type.
 */
public interface FactCalculatorValue {

    /**
     * The name of the predictor that made the value.
     */
    public String getName();
}
