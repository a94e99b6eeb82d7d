package com.rsa.csd.api.forensic.facts;

/**
 * A forensic fact with no value: its presence alone is the fact, such as a failed DNS lookup.
 */
public class AtomicFact extends ObjectFact {

    public AtomicFact(String name) {
        // A null value, so hasValue is always false.
        super(name, null);
    }
}
