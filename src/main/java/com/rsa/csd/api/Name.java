package com.rsa.csd.api;

import java.io.Serializable;

/**
 * What UserName, OrgName and GroupName share: a name that may be null, which toString() returns as given.
 * Two names are equal when they are of the same kind and their strings are equal (case-sensitive) or both null.
 */
abstract class Name implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    Name(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass rather than instanceof, so a UserName and an OrgName with the same text stay
        // unequal.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        String other = ((Name) obj).name;
        return (name == null) ? other == null : name.equals(other);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null name hashes to 0.
        return (name == null) ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
