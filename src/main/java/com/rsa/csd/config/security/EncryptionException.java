package com.rsa.csd.config.security;

/**
 * Checked exception for a failure to encrypt or decrypt a stored value.
 */
public class EncryptionException extends Exception {

    /**
     * Passing only a cause makes the message the cause's toString, so the failure stays readable.
     */
    private static final long serialVersionUID = 1L;

    public EncryptionException(String message) {
        super(message);
    }

    public EncryptionException(String message, Throwable cause) {
        super(message, cause);
    }

    public EncryptionException(Throwable cause) {
        super(cause);
    }
}
