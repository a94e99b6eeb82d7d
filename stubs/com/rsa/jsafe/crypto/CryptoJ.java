/*
 * Stand-in for the crypto toolkit's CryptoJ entry class (cannot be had): it hands out the
 * toolkit's entropy source, here the JDK's default SecureRandom.
 */
package com.rsa.jsafe.crypto;

import java.security.SecureRandom;

/**
 * Toolkit-wide services.
 */
public final class CryptoJ {

    private static final SecureRandom SEEDER = new SecureRandom();

    private CryptoJ() {
    }

    /**
     * @return the random source used to draw seeds for the toolkit's PRNGs
     */
    public static SecureRandom getSeeder() {
        return SEEDER;
    }
}
