package com.rsa.csd.utils;

import java.io.ByteArrayOutputStream;

/**
 * Text encodings of binary data (keys, init vectors, cipher text, hashes, binary resources).
 * The base type picks the encoding:
 * <ul>
 * <li>0 (BASE64): Base64 with the standard alphabet and padding, on one line;</li>
 * <li>1 (BASE16): hexadecimal, two upper-case digits per byte;</li>
 * <li>2 (BASE32): Base32 with the standard upper-case alphabet, without padding.</li>
 * </ul>
 * Decoding hexadecimal accepts either case; decoding Base64 ignores line breaks.
 */
public final class Base64 {

    public static final int BASE64 = 0;

    public static final int BASE16 = 1;

    public static final int BASE32 = 2;

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private static final String BASE32_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    private Base64() {
    }

    /**
     * Encodes the bytes in the given base type.
     *
     * @throws IllegalArgumentException for an unknown base type
     */
    public static String encodeByteArray(byte[] bytes, int baseType) {
        switch (baseType) {
        case BASE64:
            // The standard encoder adds padding and never inserts line breaks.
            return java.util.Base64.getEncoder().encodeToString(bytes);
        case BASE16:
            return toHex(bytes);
        case BASE32:
            return toBase32(bytes);
        default:
            throw new IllegalArgumentException("Unknown base type: " + baseType);
        }
    }

    /**
     * Decodes text written by encodeByteArray with the same base type.
     *
     * @throws IllegalArgumentException for an unknown base type or text that is not in the
     *         encoding
     */
    public static byte[] decodeString(String text, int baseType) {
        switch (baseType) {
        case BASE64:
            // The MIME decoder skips characters outside the Base64 alphabet, line breaks included,
            // instead of rejecting them.
            return java.util.Base64.getMimeDecoder().decode(text);
        case BASE16:
            return fromHex(text);
        case BASE32:
            return fromBase32(text);
        default:
            throw new IllegalArgumentException("Unknown base type: " + baseType);
        }
    }

    /**
     * Encodes the bytes as Base64 (base type 0).
     */
    public static String byteArrayToBase64(byte[] bytes) {
        return encodeByteArray(bytes, BASE64);
    }

    /**
     * Decodes Base64 text (base type 0).
     */
    public static byte[] base64ToByteArray(String text) {
        return decodeString(text, BASE64);
    }

    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask undoes sign extension. (byte) 0xAB is -85, which shifts to -6, and masking
            // gives 10, which is 'A'.
            out[2 * i] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
            out[2 * i + 1] = HEX_DIGITS[bytes[i] & 0x0F];
        }
        return new String(out);
    }

    private static byte[] fromHex(String text) {
        // Odd lengths are rejected. Empty text gives an empty array.
        if (text.length() % 2 != 0) {
            throw new IllegalArgumentException("Hexadecimal text of odd length: " + text.length());
        }
        byte[] out = new byte[text.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit reads both upper- and lower-case hex digits.
            int high = Character.digit(text.charAt(2 * i), 16);
            int low = Character.digit(text.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hexadecimal digit at " + (2 * i));
            }
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }

    private static String toBase32(byte[] bytes) {
        // This is the exact output length, ceil(8n/5): 5 bytes make 40 bits and 8 chars, and 1
        // byte makes (8+4)/5 = 2 chars.
        StringBuilder out = new StringBuilder((bytes.length * 8 + 4) / 5);
        int buffer = 0;
        int bits = 0;
        for (int i = 0; i < bytes.length; i++) {
            // The mask keeps a negative byte from filling the high bits. The buffer is never
            // trimmed: old bits shift off the top, which does no harm because at most 12 low bits
            // are still unread.
            buffer = (buffer << 8) | (bytes[i] & 0xFF);
            bits += 8;
            while (bits >= 5) {
                out.append(BASE32_ALPHABET.charAt((buffer >> (bits - 5)) & 0x1F));
                bits -= 5;
            }
        }
        // Leftover bits are padded with zeros on the right, and no '=' is added. For example, 0xFF
        // gives 11111 ('7') and then 111 padded to 11100 = 28 ('4'), so the result is "74".
        if (bits > 0) {
            out.append(BASE32_ALPHABET.charAt((buffer << (5 - bits)) & 0x1F));
        }
        return out.toString();
    }

    private static byte[] fromBase32(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(text.length() * 5 / 8);
        int buffer = 0;
        int bits = 0;
        for (int i = 0; i < text.length(); i++) {
            // Lower-case letters are accepted. '=' padding is not in the alphabet and is rejected.
            int value = BASE32_ALPHABET.indexOf(Character.toUpperCase(text.charAt(i)));
            if (value < 0) {
                throw new IllegalArgumentException("Not a Base32 digit at " + i);
            }
            buffer = (buffer << 5) | value;
            bits += 5;
            // Fewer than 8 leftover bits at the end are dropped without checking they are zero.
            // For example, "74" holds 10 bits, which make one byte, 0xFF.
            if (bits >= 8) {
                out.write((buffer >> (bits - 8)) & 0xFF);
                bits -= 8;
            }
        }
        return out.toByteArray();
    }
}
