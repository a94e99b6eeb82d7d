package com.rsa.csd.api;

/**
 * What every device of the API offers: its identifier.
 */
public interface RsaDeviceBase {

    /**
     * The device's identifier, as stored with its bindings.
     */
    String getDeviceID();
}
