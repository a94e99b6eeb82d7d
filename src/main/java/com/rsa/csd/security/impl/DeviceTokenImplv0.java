/*
 * Builds and checks unencrypted device tokens of the form "<SHA1 hash> v1.0 <deviceID>", where the
 * hash covers a fixed prefix followed by the device ID. Both build and parse set the inherited
 * token field, and parse sets deviceID only when the recomputed hash matches.
 */
package com.rsa.csd.security.impl;

import com.taldania.dao.api.DeviceDAO;
import com.rsa.csd.utils.SHA1;

import java.util.Map;

/**
 * Implementation that keeps the device ID in clear text, protected by a SHA1 hash.
 *
 * @see DeviceTokenWriter, DeviceTokenReader.
 */
public class DeviceTokenImplv0 extends DeviceTokenImplBase {

    private final String HASH_CONST_DATA = "PassMark v1.0 ";
    
    DeviceTokenImplv0() {
        VERSION_NUMBER = 0;
    }

    public void build(Map httpHeaders, String deviceIDParam, int deviceGeneration, Map deviceInfo) {

        String sPMID = deviceIDParam;
        String hash = HASH_CONST_DATA + sPMID; 
        try {
            hash = SHA1.hash(hash);
        } catch (Exception e) {
            logger.error("Exception caught", e);
        }

        // devicetoken = <SHA1 of "HASH_CONST_DATA<deviceID>"> v1.0 <deviceID>
        token = hash + " v1.0 " + sPMID;
    }

    public void parse(String tokenString) {
        token = tokenString;
        // Starts from the invalid ID, so a malformed or mismatched token leaves the device
        // unidentified.
        deviceID = DeviceDAO.INVALID_DEVICE_ID;
        String[] fields = tokenString.split(" ");
        // Exactly three space-separated fields are required, so a device ID that contains a space
        // splits into more fields and is rejected.
        if (fields.length == 3) {
            String tokenHashVal = fields[0];
            String tokenDeviceID = fields[2]; 
            String hashTestBase = HASH_CONST_DATA + tokenDeviceID;
            String hashTest = SHA1.hash(hashTestBase);
            if (tokenHashVal.equals(hashTest)) {
                deviceID = tokenDeviceID;
            } else {
                logger.warn("Corrupt device token: " + token);
            }
        }
    }

    public int getVersionNumber() {
        return VERSION_NUMBER;
    }
}
