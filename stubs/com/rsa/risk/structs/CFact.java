/*
 * Stand-in for the closed risk engine's primitive fact (another product's module, which cannot
 * be had): a typed value for a fact container.
 */
package com.rsa.risk.structs;

import com.rsa.csd.api.facts.PrimitiveFact;

/**
 * A value with its PrimitiveFact type (STRING, INT, BOOLEAN or DATE).
 */
public class CFact implements PrimitiveFact {

    private final int type;
    private final Object value;

    public CFact(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
