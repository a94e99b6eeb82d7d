package com.rsa.csd.dao.hibernate.domain;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Superclass of the persistent value classes: two instances are equal when all their non-static,
 * non-transient fields are equal, compared by reflection. Bindings.PK relies on this to compare
 * the user of two keys.
 */
public abstract class EqualsObjectHelper
{
    @Override
    public boolean equals(Object obj)
    {
        // Null or an unrelated class gives false; superclass fields are compared too, each through
        // its own equals.
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    /**
     * Built from the same fields as equals, so it changes when a field changes; an instance must
     * not be changed while it is held in a hash-based collection.
     */
    @Override
    public int hashCode()
    {
        return HashCodeBuilder.reflectionHashCode(this);
    }
}
