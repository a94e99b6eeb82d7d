package com.rsa.csd.api.facts;

/**
 * A fact whose every path holds a {@link PrimitiveFact}, such as one row of facts returned for
 * an event affected by a case-management notification.
 */
public interface PrimitiveFactContainer extends Fact {
}
