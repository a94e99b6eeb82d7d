/*
 * Builds and reads version-3 tokens whose encrypted payload is a checksummed map of the creation
 * time, the device generation and the device ID. The creation time comes from the request's
 * "timestamp" attribute when it parses, and from the current universal time otherwise. parse fills
 * deviceID and deviceGeneration. The inherited regenerate reads the generation back through
 * getDeviceGeneration, so it carries over into the new token.
 */
package com.rsa.csd.security.impl;

import com.taldania.dao.api.DeviceDAO;
import com.taldania.security.DeviceToken;
import com.taldania.utils.AlarmLogger;
import com.taldania.utils.DateTimeUtils;
import com.taldania.utils.Utils;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Used when adding a device generation and timestamp to the
 * token and encrypting these along with the device ID.
 */
public class DeviceTokenImplv3 extends DeviceTokenImplBase {

    /**
     * Set by build from its argument and by parse from the token. parse resets it to 0 first, so a
     * failed parse reports 0.
     */
    private int deviceGeneration = 0;
    
    DeviceTokenImplv3() {
        VERSION_NUMBER = 3;
        VERSION_HEADER =  "PMV" + VERSION_NUMBER;
    }

     /**
     * Returns the version number of this token implementation.
     * @return int version number of this token implementation
     */
    public int getVersionNumber() {
        return VERSION_NUMBER;
    }
    
    public void build(Map requestAttrs, String deviceIDString, int deviceGen, Map deviceInfo) {
        deviceGeneration = deviceGen;
        try {
            Map paramMap = new TreeMap();
            Date createDate = null;
            String createDateString = null;
            // requestAttrs may be null, in which case the creation time falls back to the current
            // time.
            if (requestAttrs != null) {
                createDateString = (String)requestAttrs.get("timestamp");
            }

            if (Utils.isNull(createDateString)) {
                logger.debug("No timestamp supplied, using the current time instead");
                createDate = new Date(Utils.getCurrentUniversalTime()); 
            } else { 
                 createDate = DateTimeUtils.fromDateString(createDateString);

                 // When fromDateString returns null, the build uses the current time instead of
                 // failing.
                 if (createDate == null) {
                     logger.error("Inalid time format: " + createDateString + " using the current time instead"); 
                    createDate = new Date(Utils.getCurrentUniversalTime()); 
                } 
            }

            // Stored as epoch milliseconds in decimal text; for example, 1000 ms after the epoch
            // becomes "1000".
            paramMap.put(CREATE_DATE, new Long(createDate.getTime()).toString());
            paramMap.put(DEVICE_GENERATION, Integer.toString(deviceGeneration));
            paramMap.put(DEVICE_ID, deviceIDString);

            String clearToken = Utils.encodeWithChecksum(paramMap, false);
            String partialToken = appCrypt.encrypt(clearToken, null);
            token = VERSION_HEADER + partialToken;

        } catch (Exception e) {
            logger.error("AppCrypt.encryptAndWrapV3 failed: " + e.getMessage(), e);
        }
    }

    public void parse(String tokenString) {
        token = tokenString;
        deviceID = DeviceDAO.INVALID_DEVICE_ID;
        // Reset before decoding, so any failure leaves generation 0 together with the invalid
        // device ID.
        deviceGeneration = 0;
        try {
            String cryptToken = tokenString.substring(DeviceToken.VERSION_HEADER_LEN);
            String clearToken = appCrypt.decrypt(cryptToken, null, null, true);
            Map paramMap = null;
            try {
                paramMap = Utils.decodeWithChecksum(clearToken, false);
                deviceID = (String) paramMap.get(DEVICE_ID);
                String deviceGenerationString = (String) paramMap.get(DEVICE_GENERATION);
                // A missing or non-numeric generation throws inside the inner try and raises a
                // protocol alarm, and by then deviceID has already been set from the map.
                deviceGeneration = Integer.parseInt(deviceGenerationString);
            } catch (Exception e) {
                String msg = "Got bogus device token - tampered or corrupt: " + token;
                logger.error(msg, e);
                AlarmLogger.alarmEvent(AlarmLogger.PROTOCOL, msg);
            }

        } catch (Exception e) {
            String msg = "Couldn't decrypt/unwrap device token: " + token + " with msg: " + e.getMessage();
            logger.error(msg, e);
            AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, msg);
        }
    }
    public int getDeviceGeneration() {
        return deviceGeneration;
    }    

}
