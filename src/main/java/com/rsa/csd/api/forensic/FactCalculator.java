package com.rsa.csd.api.forensic;

import java.util.Map;

/**
 * A predictor: computes one named value from the internal fact map that a risk analyzer fills.
 * The caller sets the name, the default (used when an input is missing) and the max (an upper
 * bound on numeric results, or -1 when none is configured), then calls predict and reads
 * getValue.
 */
public interface FactCalculator {

    public void setName(String name);

    public String getName();

    /**
     * The default value as configured, in text form ("true", "0.5", "3"); may be null.
     */
    public void setDefaultValue(String defaultValue);

    /**
     * In AbstractPredictor, -1 means no max, and only a max above 0 clamps anything.
     */
    public void setMax(double max);

    public double getMax();

    /**
     * Computes the value from the internal map and returns the map.
     */
    public Map predict(Map internalMap);

    /**
     * The value computed by the last predict call.
     */
    public FactCalculatorValue getValue();
}
