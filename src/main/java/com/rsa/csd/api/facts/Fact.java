package com.rsa.csd.api.facts;

import java.util.Iterator;

/**
 * A tree of facts addressed by dotted paths such as <code>user.ip.current.value.address</code>.
 * <p>
 * An overlay ({@link #getOverlay()}) reads through to the fact it was taken from but keeps its
 * own writes apart, until {@link #commitOverlays()} on the underlying fact merges them in or
 * {@link #rollbackOverlays()} discards them.
 */
public interface Fact {

    /**
     * One fact met while iterating over {@link #getChildren(String, int)}.
     */
    interface FactTuple {
        /**
         * The definition of the fact's name, which holds its code, value kind and consumers.
         */
        FactName getName();

        /**
         * May be null for a path that was added with a null value to mark it present.
         */
        Object getValue();
    }

    /**
     * Stores value at path, replacing any value there. A null value marks the path as present.
     */
    void add(String path, Object value) throws PathException, AccessException;

    /**
     * Stores the given primitive fact at path, replacing any value there.
     *
     * @throws IllegalArgumentException if the path is malformed
     * @throws IllegalStateException if this overlay was rolled back
     */
    void setFact(String path, PrimitiveFact fact);

    /**
     * @return the fact at path, or null when there is none or the path is malformed
     */
    PrimitiveFact getFact(String path);

    /**
     * @return the fact at path; when there is none, null, or with create a fact with a null value
     *         added at path
     */
    PrimitiveFact getFactIfExist(String path, boolean create) throws PathException, AccessException;

    /**
     * @return the value of the fact at path (null for a fact added with a null value)
     * @throws NotFoundException when no fact is stored at path
     */
    Object getValue(String path) throws PathException, NotFoundException;

    /**
     * @return whether a fact is stored at path
     */
    boolean containsFact(String path);

    /**
     * @return whether a fact is stored at path, or at a path up to depth levels below it
     */
    boolean exists(String path, int depth);

    /**
     * Iterates over {@link FactTuple}s of every fact held, in path order, keeping only those whose
     * names pass the filter for the consumer: 1 keeps names visible to it, 2 names it needs, 8
     * names of primitive values; 0 keeps all.
     */
    Iterator getChildren(String consumer, int filter);

    /**
     * @return a new overlay on this fact
     */
    Fact getOverlay();

    /**
     * Merges what was written through the overlays of this fact (and their own overlays) into
     * this fact. The overlays stay in use, empty.
     */
    void commitOverlays();

    /**
     * Discards what was written through the overlays of this fact and closes them.
     */
    void rollbackOverlays();
}
