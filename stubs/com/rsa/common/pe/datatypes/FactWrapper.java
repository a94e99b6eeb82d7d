/*
 * Stand-in for the policy engine module's FactWrapper (another product's module, which cannot be
 * had): the facts of an event as the policy rules read them, by path.
 */
package com.rsa.common.pe.datatypes;

/**
 * Facts by path, e.g. "engine.eventType".
 */
public interface FactWrapper {

    /**
     * @return the value at the path, or null when there is none
     */
    Object getValue(String path);
}
