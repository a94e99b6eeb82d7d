package com.rsa.csd.api.facts;

import com.rsa.csd.api.RsaException;

/**
 * Thrown when a fact cannot be read from, or written to, its serialized form.
 */
public class SerializationException extends RsaException {

    /**
     * Fixed, so serialized instances stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    public SerializationException(String message) {
        super(message);
    }
}
