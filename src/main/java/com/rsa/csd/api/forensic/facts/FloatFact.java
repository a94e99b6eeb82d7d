package com.rsa.csd.api.forensic.facts;

/**
 * A forensic fact holding a float.
 */
public class FloatFact extends ObjectFact {

    public FloatFact(String name, float value) {
        // NaN and infinities are kept as given.
        super(name, Float.valueOf(value));
    }

    public Float getValue() {
        return (Float) super.getValue();
    }
}
