package com.rsa.csd.api;

/**
 * Checked exception of the Rsa API (sessions, transactions, credential managers).
 */
public class RsaException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Unrelated to PassMarkException, so catching one does not catch the other.
     */
    public RsaException(String message) {
        super(message);
    }

    public RsaException(Throwable cause) {
        super(cause);
    }

    public RsaException(String message, Throwable cause) {
        super(message, cause);
    }
}
