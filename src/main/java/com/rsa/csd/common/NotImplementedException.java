package com.rsa.csd.common;

/**
 * Thrown by an operation that the class does not offer.
 */
public class NotImplementedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NotImplementedException() {
        // Unchecked, so callers need not declare it; the message is fixed.
        super("Not implemented");
    }
}
