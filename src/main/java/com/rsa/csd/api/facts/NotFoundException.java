package com.rsa.csd.api.facts;

import com.rsa.csd.api.RsaException;

/**
 * Thrown when a fact, or a fact name definition, does not exist.
 */
public class NotFoundException extends RsaException {

    /**
     * Fixed, so serialized instances stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    public NotFoundException(String message) {
        super(message);
    }
}
