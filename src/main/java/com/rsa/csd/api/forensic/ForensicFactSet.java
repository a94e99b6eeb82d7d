package com.rsa.csd.api.forensic;

import java.util.List;

/**
 * A set of forensic facts, at most one per name.
 */
public interface ForensicFactSet {

    /**
     * Check this before getFact, which is not defined here for a missing name.
     */
    boolean hasFact(String factName);

    ForensicFact getFact(String factName);

    /**
     * Adds the fact, replacing one of the same name.
     */
    void putFact(ForensicFact fact);

    void removeFact(String factName);

    /**
     * @return the contents of the set, as implemented (the passive set returns its map entries)
     */
    List getFacts();

    /**
     * @return the objects the filter returns for the contents of the set, without the nulls
     */
    List getFacts(ForensicObjectFilter filter);

    /**
     * Adds every fact of the list; other objects are skipped.
     */
    void addFacts(List objects);
}
