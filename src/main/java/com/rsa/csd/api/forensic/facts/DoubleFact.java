package com.rsa.csd.api.forensic.facts;

/**
 * A forensic fact holding a double.
 */
public class DoubleFact extends ObjectFact {

    public DoubleFact(String name, double value) {
        // NaN and infinities are kept as given.
        super(name, Double.valueOf(value));
    }

    public Double getValue() {
        return (Double) super.getValue();
    }
}
