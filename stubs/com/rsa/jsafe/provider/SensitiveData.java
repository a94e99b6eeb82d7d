/*
 * Stand-in for the crypto toolkit's SensitiveData helper (cannot be had): it wipes the key a
 * cipher holds once the caller is done with it.
 */
package com.rsa.jsafe.provider;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Clears key material out of JCE objects.
 */
public final class SensitiveData {

    private SensitiveData() {
    }

    /**
     * Re-keys the cipher with an all-zero key of its algorithm, so the caller's key no longer
     * lives in it. A cipher that cannot be re-keyed is left as it is.
     */
    public static void clear(Cipher cipher) {
        if (cipher == null) {
            return;
        }
        String algorithm = cipher.getAlgorithm();
        int slash = algorithm.indexOf('/');
        if (slash >= 0) {
            algorithm = algorithm.substring(0, slash);
        }
        int keyLength = algorithm.equalsIgnoreCase("DESede") || algorithm.equalsIgnoreCase("TripleDES") ? 24
                : algorithm.equalsIgnoreCase("DES") ? 8 : 16;
        try {
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[keyLength], algorithm));
        } catch (Exception e) {
            // nothing more can be done through the public API
        }
    }
}
