package com.rsa.csd.api;

/**
 * Thrown when a session has outlived the timeout of the credential (ACSP) it was opened for.
 */
public class TimeOutException extends PassMarkException {

    private static final long serialVersionUID = 1L;

    /**
     * A PassMarkException, so handlers of PassMarkException also catch timeouts.
     */
    public TimeOutException(String message) {
        super(message);
    }
}
