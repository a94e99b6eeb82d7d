package com.rsa.csd.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.BitSet;
import java.util.Collection;
import java.util.Iterator;

import com.rsa.csd.common.api.IBloomFilter;

/**
 * A Bloom filter over the string forms of its elements. It is sized for an expected number of
 * elements with a number of bits per element; each element sets a fixed number of bits, chosen
 * by double hashing over the MD5 digest of its UTF-8 string. Filled once and then only read, it
 * may be shared between threads.
 *
 * @param <E> the element type
 */
public class BloomFilter<E> implements IBloomFilter<E> {

    private final BitSet bits;

    private final int bitCount;

    private final int hashCount;

    /**
     * @param bitsPerElement bits of the filter per expected element
     * @param expectedElements number of elements the filter is sized for (above 0)
     * @param hashCount number of bits each element sets
     */
    public BloomFilter(double bitsPerElement, int expectedElements, int hashCount) {
        // Rounded up, so 4.5 bits per element for 3 elements gives 14 bits. A product of 0 makes
        // every add and lookup fail with ArithmeticException on the modulus in positions.
        this.bitCount = (int) Math.ceil(bitsPerElement * expectedElements);
        this.hashCount = hashCount;
        // The BitSet size is only a starting capacity. The modulus in positions keeps every bit
        // index below bitCount.
        this.bits = new BitSet(bitCount);
    }

    public void addAll(Collection<? extends E> elements) {
        for (Iterator<? extends E> it = elements.iterator(); it.hasNext();) {
            int[] positions = positions(it.next());
            for (int i = 0; i < positions.length; i++) {
                bits.set(positions[i]);
            }
        }
    }

    public boolean contains(E element) {
        int[] positions = positions(element);
        for (int i = 0; i < positions.length; i++) {
            if (!bits.get(positions[i])) {
                // A single clear bit proves the element was never added. If every bit is set, the
                // element may still be absent, because other elements can set the same bits.
                return false;
            }
        }
        return true;
    }

    /**
     * The bits of an element: (h1 + i * h2) mod size for i = 0 .. hashCount-1, where h1 and h2
     * are the first two 32-bit words of the digest.
     */
    private int[] positions(E element) {
        byte[] digest;
        try {
            // Each call gets its own MessageDigest, because an instance keeps state between
            // updates. Concurrent contains calls therefore share nothing but the bits. A null
            // element hashes as the string "null".
            digest = MessageDigest.getInstance("MD5").digest(String.valueOf(element).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 is not available", e);
        }
        int h1 = word(digest, 0);
        int h2 = word(digest, 4);
        int[] positions = new int[hashCount];
        for (int i = 0; i < hashCount; i++) {
            // The sum is computed in long so that i * h2 cannot overflow int. The mask clears the
            // sign bit so the remainder falls in 0..bitCount-1. With h1 = 5, h2 = 3 and bitCount =
            // 7, the bits are 5, 1 and 4.
            positions[i] = (int) (((h1 + (long) i * h2) & 0x7FFFFFFFFFFFFFFFL) % bitCount);
        }
        return positions;
    }

    private static int word(byte[] bytes, int offset) {
        // Big-endian: the byte at offset is the most significant.
        return ((bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16)
                | ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF);
    }
}
