/*
 * Stand-in for the reverse-geocoding library's exception (another product's module, which
 * cannot be had): coordinates that cannot be looked up.
 */
package com.rsa.geotools;

/**
 * The coordinates could not be reverse geocoded.
 */
public class ReverseGeoCodingException extends Exception {

    private static final long serialVersionUID = 1L;

    public ReverseGeoCodingException(String message) {
        super(message);
    }
}
