package com.rsa.csd.api.forensic.facts;

import com.rsa.csd.api.forensic.ForensicFact;

/**
 * A forensic fact holding any object; the typed facts of this package narrow its value.
 */
public class ObjectFact implements ForensicFact {

    private final String name;
    private final Object value;

    public ObjectFact(String name, Object value) {
        this.name = name;
        // Both fields are final, but a mutable value can still change underneath.
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public boolean hasValue() {
        return value != null;
    }

    public Object getValue() {
        return value;
    }

    public String toString() {
        // A null value shows as "null".
        return name + "=" + value;
    }
}
