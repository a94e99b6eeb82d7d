/*
 * Builds and reads version-1 tokens, in which only the device ID is encrypted with appCrypt and a
 * version header such as "PMV1" is prepended. parse strips DeviceToken.VERSION_HEADER_LEN
 * characters and decrypts the rest. On any failure it keeps the invalid device ID, logs the error
 * and raises a PassMark alarm.
 */
package com.rsa.csd.security.impl;

import com.taldania.dao.api.DeviceDAO;
import com.taldania.security.DeviceToken;
import com.taldania.utils.AlarmLogger;

import java.util.Map;

/**
 * Implementation that encrypts and wraps only the device ID.
 */
public class DeviceTokenImplv1 extends DeviceTokenImplBase {

    DeviceTokenImplv1() {
        VERSION_NUMBER = 1;
        VERSION_HEADER =  "PMV" + VERSION_NUMBER;
    }

    public void build(Map httpHeaders, String deviceIDString, int deviceGeneration, Map deviceInfo) {
        try {
            String partialToken = appCrypt.encrypt(deviceIDString, null);
            token = VERSION_HEADER + partialToken;

        } catch (Exception e) {
            // If encryption fails, token is not assigned and keeps its previous value.
            logger.error("AppCrypt.encryptAndWrapV1 failed: " + e.getMessage(), e);
        }
    }

    public void parse(String tokenString) {
        token = tokenString;
        deviceID = DeviceDAO.INVALID_DEVICE_ID;
        try {
            String wrappedDeviceID = tokenString.substring(DeviceToken.VERSION_HEADER_LEN);
            deviceID = appCrypt.decrypt(wrappedDeviceID, null, null, true);

        } catch (Exception e) {
            String msg = "Couldn't decrypt/unwrap device token V1: " + token;
            logger.error(msg);
            // The stack trace is logged only at debug level; the error log carries just the token
            // text.
            if (logger.isDebugEnabled()) {
                logger.debug(msg, e);
            }

            AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, msg);
        }
    }

     /**
     * Returns the version number of this token implementation.
     * @return int version number of this token implementation
     */
    public int getVersionNumber() {
        return VERSION_NUMBER;
    }

}
