package com.rsa.csd.api;

/**
 * A single named fact with an optional value, as put on a session or returned by a policy.
 * Implemented by com.taldania.impl.ClientFactImpl.
 */
public interface ClientFact {

    /**
     * The name of the fact.
     */
    String getName();

    /**
     * True when a non-null value has been given.
     */
    boolean hasValue();

    /**
     * The value of the fact, or null when none has been given.
     */
    Object getValue();

    /**
     * Names the fact; a null name leaves the current one.
     */
    void setName(String name);

    /**
     * Sets the value of the fact.
     */
    void setValue(Object value);
}
