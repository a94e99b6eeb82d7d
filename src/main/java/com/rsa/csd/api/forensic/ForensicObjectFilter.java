package com.rsa.csd.api.forensic;

/**
 * Selects, and may replace, the objects of a fact set.
 */
public interface ForensicObjectFilter {

    /**
     * @return the object to keep in place of obj, or null to leave it out
     */
    Object filter(Object obj);
}
