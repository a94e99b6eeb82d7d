package com.rsa.csd.api.facts;

import com.rsa.csd.api.RsaException;

/**
 * Thrown when a fact path is malformed (null, empty, or with an empty segment between dots).
 */
public class PathException extends RsaException {

    /**
     * Fixed, so serialized instances stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    public PathException(String message) {
        super(message);
    }
}
