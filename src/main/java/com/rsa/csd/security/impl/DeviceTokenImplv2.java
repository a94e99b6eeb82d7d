/*
 * Builds and reads version-2 tokens whose encrypted payload is a checksummed map of the device ID,
 * a SHA1 hash of selected request headers and the creation time. parse decrypts and decodes that
 * map, keeping the header hash in headersFromToken. headerMatchScore then compares that stored
 * hash with a hash of the current request's headers. headerMatchScore therefore reflects a token
 * only after parse has run on the same instance.
 */
package com.rsa.csd.security.impl;

import com.taldania.dao.api.DeviceDAO;
import com.taldania.security.DeviceToken;
import com.taldania.utils.AlarmLogger;
import com.taldania.utils.Utils;
import com.rsa.csd.api.RSAScore;
import com.rsa.csd.utils.SHA1;

import java.util.Map;
import java.util.TreeMap;

/**
 * Implementation that adds an HTTP headers hash to the encrypted token.
 */
public class DeviceTokenImplv2 extends DeviceTokenImplBase {

    /**
     * The values of these headers are concatenated in this order before hashing, so changing the
     * list makes existing tokens fail the header match.
     */
    private final String[] HEADERS_TO_HASH = { "browserString" };
    /**
     * Set only when parse decodes the map. It stays null otherwise, which makes headerMatchScore
     * return the minimum score.
     */
    private String headersFromToken = null;

    DeviceTokenImplv2() {
        VERSION_NUMBER = 2;
        VERSION_HEADER =  "PMV" + VERSION_NUMBER;
    }

     /**
     * Returns the version number of this token implementation.
     * @return int version number of this token implementation
     */
    public int getVersionNumber() {
        return VERSION_NUMBER;
    }

    public void build(Map httpHeaders, String deviceIDString, int deviceGeneration, Map deviceInfo) {
        try {
            // A TreeMap keeps the keys sorted (CD, DI, UH), so the entries are encoded in a fixed
            // order.
            Map paramMap = new TreeMap();
            paramMap.put(DEVICE_ID, deviceIDString);
            String headerHash = headersHash(httpHeaders);
            paramMap.put(HTTP_HEADERS_HASH, headerHash);
            paramMap.put(CREATE_DATE, Long.toString(System.currentTimeMillis()));

            String clearToken = Utils.encodeWithChecksum(paramMap, false);
            String partialToken = appCrypt.encrypt(clearToken, null);
            token = VERSION_HEADER + partialToken;

        } catch (Exception e) {
            logger.error("AppCrypt.encryptAndWrapV2 failed: " + e.getMessage(), e);
        }
    }

    public void parse(String tokenString) {
        token = tokenString;
        deviceID = DeviceDAO.INVALID_DEVICE_ID;
        try {
            // Strips the fixed-length version header before decryption.
            String cryptToken = tokenString.substring(DeviceToken.VERSION_HEADER_LEN);
            String clearToken = appCrypt.decrypt(cryptToken, null, null, true);
            Map paramMap = null;
            // A decode failure raises a protocol alarm, kept apart from decryption failures, which
            // raise a PassMark alarm.
            try {
                paramMap = Utils.decodeWithChecksum(clearToken, false);
                deviceID = (String) paramMap.get(DEVICE_ID);
                headersFromToken = (String) paramMap.get(HTTP_HEADERS_HASH);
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

    public RSAScore headerMatchScore(Map httpHeaders) {
        boolean match = false;
        String headersFromRequest = headersHash(httpHeaders);
        // Both hashes must pass the Utils.isNull check; otherwise match stays false and the
        // minimum score is returned.
        if (!Utils.isNull(headersFromRequest) && !Utils.isNull(headersFromToken)) {
            match = headersFromToken.equals(headersFromRequest);
        }
        return match ? RSAScore.MAX_SCORE : RSAScore.MIN_SCORE;
    }

    private String headersHash(Map httpHeaders) {

        if (httpHeaders == null) {
            return "";
        }

        StringBuffer headerBuf = new StringBuffer(256);
        for (int i = 0; i < HEADERS_TO_HASH.length; i++) {
            String headerName = HEADERS_TO_HASH[i];
            String headerVal = (String) httpHeaders.get(headerName);
            // A missing header only triggers a warning. StringBuffer.append then adds the text
            // "null", and the hash is still computed.
            if (Utils.isNull(headerVal)) {
                logger.warn("No HTTP header value for " + headerName);
            }
            headerBuf.append(headerVal);
        }
        return SHA1.hash(headerBuf.toString());
    }

}
