package com.rsa.csd.api;

import java.io.Serializable;

/**
 * The name of a org. The name may be null; toString() returns it as given.
 */
public class OrgName implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    public OrgName(String name) {
        this.name = name;
    }

    /**
     * Two names are equal when their strings are equal (case-sensitive) or both are null.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OrgName)) {
            return false;
        }
        String other = ((OrgName) obj).name;
        return (name == null) ? other == null : name.equals(other);
    }

    @Override
    public int hashCode() {
        return (name == null) ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
