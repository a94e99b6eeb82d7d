package com.rsa.csd.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digests of strings (UTF-8), as text. Used for device tokens, short hashes of request
 * headers, masked user ids and message codes.
 */
public final class SHA1 {

    /**
     * Number of digest bytes kept for a short hash.
     */
    public static final int SHORT_HASH_REDUCTION = 8;

    private SHA1() {
    }

    /**
     * The digest of the text, encoded as by Base64.encodeByteArray with the given encoding (0
     * Base64, 1 hexadecimal, 2 Base32), keeping only the first reduceBytes bytes of the digest
     * when reduceBytes is above 0 (and below the digest length).
     */
    public static String SHA1Encoded(String text, int encoding, int reduceBytes) {
        return encode(digest("SHA-1", text), encoding, reduceBytes);
    }

    /**
     * The digest of the text as upper-case hexadecimal.
     */
    public static String hash(String text) {
        return SHA1Encoded(text, Base64.BASE16, 0);
    }

    /**
     * The digest of the text's UTF-8 bytes with the named algorithm, which every Java platform
     * provides.
     */
    static byte[] digest(String algorithm, String text) {
        try {
            // Each call gets its own MessageDigest, so concurrent callers share no digest state.
            // Null text throws NullPointerException.
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(algorithm + " is not available", e);
        }
    }

    /**
     * Cuts the digest to reduceBytes bytes (when 0 &lt; reduceBytes &lt; length) and encodes it.
     */
    static String encode(byte[] digest, int encoding, int reduceBytes) {
        byte[] kept = digest;
        // A reduceBytes of 0, a negative value, or one at or above the digest length keeps the
        // whole digest.
        if (reduceBytes > 0 && reduceBytes < digest.length) {
            kept = new byte[reduceBytes];
            System.arraycopy(digest, 0, kept, 0, reduceBytes);
        }
        return Base64.encodeByteArray(kept, encoding);
    }
}
