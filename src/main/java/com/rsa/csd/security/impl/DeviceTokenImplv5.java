package com.rsa.csd.security.impl;

import com.taldania.dao.api.DeviceDAO;
import com.taldania.security.DeviceToken;
import com.taldania.utils.AlarmLogger;
import com.taldania.utils.Utils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Used when adding a device generation and timestamp to the
 * token and encrypting these along with the device ID.
 * The resulting token is URL encoded.
 */
public class DeviceTokenImplv5 extends DeviceTokenImplBase {

    private int deviceGeneration = 0;
    /**
     * Empty until build or parse. Parse sets it to null first and fills it only from a good token.
     */
    private String tokenCreateTime = "";
    
    DeviceTokenImplv5() {
       VERSION_NUMBER = 5;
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
            // The creation time is always the current time of the server
            
            createDate = new Date(Utils.getCurrentUniversalTime()); 
            // The same millisecond string is stored in the token and returned by
            // getTokenCreateTime.
            tokenCreateTime = new Long(createDate.getTime()).toString();

            paramMap.put(CREATE_DATE, tokenCreateTime); 
            paramMap.put(DEVICE_GENERATION, Integer.toString(deviceGeneration));
            paramMap.put(DEVICE_ID, deviceIDString);

            String clearToken = Utils.encodeWithChecksum(paramMap, false);
            String partialToken = appCrypt.encrypt(clearToken, null);
            // URL encode the token so reserved characters such as spaces are escaped
            token = URLEncoder.encode(VERSION_HEADER + partialToken,"UTF-8");

        } catch (Exception e) {
            logger.error("AppCrypt.encryptAndWrapV5 failed: " + e.getMessage(), e);
        }
    }

    public void parse(String tokenString) {
        token = tokenString;
        deviceID = DeviceDAO.INVALID_DEVICE_ID;
        deviceGeneration = 0;
        tokenCreateTime = null;
        try {
            // Decoded before the header length is applied. The decoded form replaces the stored
            // token, so later substring calls see the plain header.
            token = URLDecoder.decode(token,"UTF-8");
            String cryptToken = token.substring(DeviceToken.VERSION_HEADER_LEN);
            /* decrypt the device token, allowing backward compatible decryption
             * only if this implementation supports it
             */
            String clearToken = appCrypt.decrypt(cryptToken, null, null, isBackwardCompatibility());
            Map paramMap = null;
            try {
                paramMap = Utils.decodeWithChecksum(clearToken, false);
                deviceID = (String) paramMap.get(DEVICE_ID);
                String deviceGenerationString = (String) paramMap.get(DEVICE_GENERATION);
                deviceGeneration = Integer.parseInt(deviceGenerationString);
                // A missing CD leaves this null without raising an error.
                tokenCreateTime = (String) paramMap.get(CREATE_DATE);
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
    
    /**
     * Subclasses override this to turn off backward-compatible decryption.
     */
    protected boolean isBackwardCompatibility(){
        return true;
    }

    public int getDeviceGeneration() {
        return deviceGeneration;
    }
    
    public String getTokenCreateTime() {
        return tokenCreateTime;
    }
}
