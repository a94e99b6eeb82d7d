package com.rsa.csd.common.api;

import java.util.Collection;

/**
 * A set that answers membership with no false negatives and a small rate of false positives.
 *
 * @param <E> the element type
 */
public interface IBloomFilter<E> {

    /**
     * Adds every element of the collection.
     */
    void addAll(Collection<? extends E> elements);

    /**
     * False when the element was certainly never added; true when it probably was.
     */
    boolean contains(E element);
}
