package com.rsa.csd.api.forensic.facts;

/**
 * A forensic fact holding a boolean.
 */
public class BooleanFact extends ObjectFact {

    public BooleanFact(String name, boolean value) {
        // Boolean.valueOf reuses its two constants, so no object is made per fact.
        super(name, Boolean.valueOf(value));
    }

    public Boolean getValue() {
        return (Boolean) super.getValue();
    }
}
