package com.rsa.csd.api.forensic.facts;

/**
 * A forensic fact holding a string.
 */
public class StringFact extends ObjectFact {

    /**
     * A null string gives a fact whose hasValue is false.
     */
    public StringFact(String name, String value) {
        super(name, value);
    }

    public String getValue() {
        return (String) super.getValue();
    }
}
