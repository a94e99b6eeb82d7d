/*
 * Stand-in for the policy engine module's FactContainerWrapper (another product's module, which
 * cannot be had): the project's fact container seen as a FactWrapper.
 */
package com.rsa.common.pe.datatypes;

import com.rsa.csd.facts.FactContainer;

/**
 * Reads values out of a FactContainer; a path that is absent or malformed reads as null.
 */
public class FactContainerWrapper implements FactWrapper {

    private final FactContainer factContainer;

    public FactContainerWrapper(FactContainer factContainer) {
        this.factContainer = factContainer;
    }

    public Object getValue(String path) {
        try {
            return factContainer.getValue(path);
        } catch (Exception e) {
            return null;
        }
    }
}
