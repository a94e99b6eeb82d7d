package com.rsa.csd.forensic.inspectors;

import com.rsa.csd.api.facts.Fact;

/**
 * A generic interface to inspect a fact list.
 * 
 */

public interface FactInspector {
    /**
     * Inspect a fact list
     * 
     * @param fact
     *            fact list to be inspected
     * @param data
     *            data to be inspected into the fact list
     * @return true if inspecting is done
     */
    public boolean inspect (Fact fact, Object data);
}
