package com.rsa.csd.utils;

/**
 * SHA-256 digests of strings (UTF-8), as text. Used for masked user ids, hashed IPs and the
 * eFraud network values.
 */
public final class SHA2 {

    private SHA2() {
    }

    /**
     * The digest of the text, encoded as by Base64.encodeByteArray with the given encoding (0
     * Base64, 1 hexadecimal, 2 Base32), keeping only the first reduceBytes bytes of the digest
     * when reduceBytes is above 0 (and below the digest length).
     */
    public static String SHA2Encoded(String text, int encoding, int reduceBytes) {
        // SHA-256 gives 32 bytes, so any reduceBytes from 1 to 31 shortens the digest.
        return SHA1.encode(SHA1.digest("SHA-256", text), encoding, reduceBytes);
    }

    /**
     * The digest of the text as upper-case hexadecimal.
     */
    public static String hash(String text) {
        return SHA2Encoded(text, Base64.BASE16, 0);
    }
}
