package com.rsa.csd.api.facts;

import com.rsa.csd.api.RsaException;

/**
 * Thrown when a fact cannot be written: the overlay it belongs to was rolled back, or the fact is locked against renaming.
 */
public class AccessException extends RsaException {

    /**
     * Serialized instances stay readable only while this value is unchanged.
     */
    private static final long serialVersionUID = 1L;

    public AccessException(String message) {
        super(message);
    }
}
