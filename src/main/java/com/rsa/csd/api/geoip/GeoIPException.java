package com.rsa.csd.api.geoip;

/**
 * Thrown when a GeoIP value cannot be read from the provider's data.
 */
public class GeoIPException extends Exception {

    /**
     * Exception is Serializable, so the version is fixed here.
     */
    private static final long serialVersionUID = 1L;

    public GeoIPException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying parse or provider failure as the cause.
     */
    public GeoIPException(String message, Throwable cause) {
        super(message, cause);
    }
}
