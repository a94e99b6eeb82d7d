package com.rsa.csd.security;

/**
 * Write side of a device token, holding the string produced by one build.
 */
public interface DeviceTokenWriter {
    /**
     * Get generated token
     */
    public String getToken();

}
