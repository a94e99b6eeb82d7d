package com.rsa.csd.security;

import com.rsa.csd.api.RSAScore;

import java.util.Map;

/**
 * Read side of a device token. An instance holds the fields from one parsed token.
 */
public interface DeviceTokenReader {
    /**
     * Score how closely the supplied headers match the device token.
     * @param Map containing an HTTP headers and values
     * @return RSAScore number between 0 and 1 depending on how closely the supplied headers match what was
     * used to construct the device token
     */
    public RSAScore headerMatchScore(Map httpHeaders);

    /**
     * Get device identifier parsed out of the device token.
     */
    public String getDeviceID();

    /***
     * Check whether the device token needs to be regenerated based on it's version or AppCrypt key used to generate
     * it's hash.
     * @return a bollean value true/false indicating whether the token needs to be regenerated.
     */
    public boolean needsRegeneration();

    /**
     * Regenerate this device token to use the current AppCrypt encryption key and header hashing algorithm.
     * @param the current HTTP headers you want to use to generate the token
     * @return new DeviceToken using the current AppCrypt key and the current algorithm used to hash the headers.
     */
    public DeviceTokenWriter regenerate(Map httpHeaders);
    
    /**
     * Retrieves device token create time.
     * 
     * @return Device token creation timestamp
     */
    public String getTokenCreateTime();
    
    /**
     * Device generation carried in the token. Versions that do not store it report 0.
     */
    public int getDeviceGeneration();

}
