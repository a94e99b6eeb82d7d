/*
 * Stand-in for the credential plug-in SDK (ACSP), which cannot be had: the host's request
 * context, set up by AcspWrapper before each plug-in call, with its property maps.
 */
package com.rsa.acsp;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Mutable request context. The property maps copy what they are given, so a plug-in changes
 * only the context's own maps; the host reads them back after the call.
 */
public class RequestContextImpl implements RequestContext {

    private UserImpl user;
    private Locale locale;
    private String sessionId;
    private String transactionId;
    private PropertyMapImpl sessionData = new PropertyMapImpl(null);
    private PropertyMapWithBinariesImpl acspUserData = new PropertyMapWithBinariesImpl(null, null);

    public UserImpl getUser() {
        return user;
    }

    public void setUser(UserImpl user) {
        this.user = user;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public PropertyMap sessionData() {
        return sessionData;
    }

    public void setSessionData(PropertyMapImpl sessionData) {
        this.sessionData = sessionData;
    }

    public PropertyMapWithBinaries userData() {
        return acspUserData;
    }

    public void setAcspUserData(PropertyMapWithBinariesImpl acspUserData) {
        this.acspUserData = acspUserData;
    }

    /**
     * String properties over a copy of the given map (none given: empty).
     */
    public static class PropertyMapImpl implements PropertyMap {
        private final Map<String, String> stringData;

        public PropertyMapImpl(Map<String, String> stringData) {
            this.stringData = stringData == null ? new HashMap<String, String>()
                    : new HashMap<String, String>(stringData);
        }

        public Map<String, String> getStringData() {
            return stringData;
        }

        public String getStringValue(String key) {
            return stringData.get(key);
        }

        public void addStringValue(String key, String value) {
            stringData.put(key, value);
        }
    }

    /**
     * String and binary properties over copies of the given maps.
     */
    public static class PropertyMapWithBinariesImpl extends PropertyMapImpl implements PropertyMapWithBinaries {
        private final Map<String, byte[]> binaryData;

        public PropertyMapWithBinariesImpl(Map<String, String> stringData, Map<String, byte[]> binaryData) {
            super(stringData);
            this.binaryData = binaryData == null ? new HashMap<String, byte[]>()
                    : new HashMap<String, byte[]>(binaryData);
        }

        public Map<String, byte[]> getBinaryData() {
            return binaryData;
        }

        public byte[] getBinaryValue(String key) {
            return binaryData.get(key);
        }

        public void addBinaryValue(String key, byte[] value) {
            binaryData.put(key, value);
        }
    }
}
