package com.rsa.csd.utils;

/**
 * Text form of a client-defined (custom) fact in a risk-engine slot: the custom fact's index and
 * its value, joined by SEPARATOR.
 */
public final class CustomDefinedFactHelper {

    private static final String SEPARATOR = ":";

    private CustomDefinedFactHelper() {
    }

    /**
     * "index:value".
     */
    public static String toString(String index, String value) {
        // Neither part is escaped, so "3" and "a:b" give "3:a:b". Null parts appear as "null".
        return index + SEPARATOR + value;
    }
}
