package com.rsa.csd.api.facts;

/**
 * A single value stored at one path of a fact tree. The type constants name the kind of value
 * a primitive fact holds, for implementations that record it.
 */
public interface PrimitiveFact {

    /**
     * These numbers are the recorded codes; changing one changes the meaning of codes already
     * recorded.
     */
    int STRING = 1;
    int INT = 2;
    int BOOLEAN = 3;
    int DATE = 4;

    /**
     * @return the value held, which may be null for a fact that only marks a path as present
     */
    Object getValue();
}
