package com.rsa.csd.api.forensic.facts;

/**
 * A forensic fact holding a short, such as a GeoIP routing type.
 */
public class ShortFact extends ObjectFact {

    public ShortFact(String name, short value) {
        // Boxes the primitive, so the value is never null.
        super(name, Short.valueOf(value));
    }

    public Short getValue() {
        return (Short) super.getValue();
    }
}
