package com.rsa.csd.api.forensic;

/**
 * A named value handed to the forensic analyzers in a {@link ForensicFactSet}.
 */
public interface ForensicFact {

    String getName();

    /**
     * @return whether the fact holds a value
     */
    boolean hasValue();

    /**
     * In the implementations here, null exactly when hasValue is false.
     */
    Object getValue();
}
