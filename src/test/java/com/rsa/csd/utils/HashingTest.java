package com.rsa.csd.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Encodings and digests as the crypt engines, device tokens, message codes and masked ids use
 * them, and Bloom filter membership as the eFraud network lookup uses it.
 */
public class HashingTest {

    /**
     * Base type 0 is Base64 and 1 is hexadecimal: the crypt engines' 16-digit IVs decode to the
     * 8 bytes a DESede IV needs, and keys written by one type read back with it.
     */
    @Test
    public void baseTypesRoundTrip() {
        byte[] iv = Base64.decodeString("D17CA7CD3876EF19", 1);
        assertEquals(8, iv.length);
        assertEquals("D17CA7CD3876EF19", Base64.encodeByteArray(iv, 1));
        assertEquals(16, Base64.decodeString("617975d52389c04a43e5b274c2f38ed9", 1).length);
        byte[] bytes = { 0, -1, 127, -128, 42 };
        assertArrayEquals(bytes, Base64.decodeString(Base64.encodeByteArray(bytes, 0), 0));
        assertArrayEquals(bytes, Base64.base64ToByteArray(Base64.byteArrayToBase64(bytes)));
        assertEquals("AP9/gCo=", Base64.byteArrayToBase64(bytes));
        assertArrayEquals(bytes, Base64.decodeString(Base64.encodeByteArray(bytes, 2), 2));
    }

    /**
     * Digest values: SHA1.hash is the hex digest (a device token splits on spaces), the short
     * hash keeps SHORT_HASH_REDUCTION bytes, a message code hash is upper-case Base32 of 6 bytes.
     */
    @Test
    public void digestsAsCallersUseThem() {
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", SHA1.hash("abc"));
        assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD", SHA2.hash("abc"));
        assertEquals(SHA1.hash("abc").substring(0, 2 * SHA1.SHORT_HASH_REDUCTION),
                SHA1.SHA1Encoded("abc", 1, SHA1.SHORT_HASH_REDUCTION));
        assertEquals(SHA2.hash("abc"), SHA2.SHA2Encoded("abc", 1, 0));
        String code = SHA1.SHA1Encoded("user@mail.example" + "seed", 2, 6);
        assertEquals("AGVC4ZKKUI", code);
        assertEquals(code, code.toUpperCase());
    }

    /**
     * Every added value is found; values never added are not (none of a thousand, at 32 bits per
     * element and 13 hashes).
     */
    @Test
    public void bloomFilterMembership() {
        List<String> added = new ArrayList<String>();
        for (int i = 0; i < 300; i++) {
            added.add("IP" + "10.0." + (i / 256) + "." + (i % 256));
        }
        BloomFilter<String> filter = new BloomFilter<String>(32.0, added.size(), 13);
        filter.addAll(added);
        for (String value : added) {
            assertTrue(value, filter.contains(value));
        }
        for (int i = 0; i < 1000; i++) {
            assertFalse(filter.contains("IP" + "172.16." + (i / 256) + "." + (i % 256)));
        }
    }
}
