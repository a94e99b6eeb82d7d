package com.rsa.csd.api.facts;

import com.rsa.csd.api.RsaException;

/**
 * Thrown when the fact name definitions could not be loaded.
 */
public class InitializationException extends RsaException {

    private static final long serialVersionUID = 1L;

    public InitializationException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause when loading the definitions fails.
     */
    public InitializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
