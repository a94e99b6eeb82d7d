/*
 * Stand-in for the credential plug-in SDK (ACSP), which cannot be had: what a plug-in sees of the
 * current call: the user, locale, ids, the session data kept with the challenge's notification
 * and the user's persistent plug-in data.
 */
package com.rsa.acsp;

import java.util.Locale;
import java.util.Map;

/**
 * The context of one plug-in call.
 */
public interface RequestContext {

    UserImpl getUser();

    Locale getLocale();

    String getSessionId();

    String getTransactionId();

    /**
     * @return the data kept from challenge to authenticate (stored with the notification)
     */
    PropertyMap sessionData();

    /**
     * @return the user's persistent data for this plug-in
     */
    PropertyMapWithBinaries userData();

    /**
     * String properties.
     */
    interface PropertyMap {
        /** @return the live map of string properties */
        Map<String, String> getStringData();

        String getStringValue(String key);

        void addStringValue(String key, String value);
    }

    /**
     * String and binary properties.
     */
    interface PropertyMapWithBinaries extends PropertyMap {
        /** @return the live map of binary properties */
        Map<String, byte[]> getBinaryData();

        byte[] getBinaryValue(String key);

        void addBinaryValue(String key, byte[] value);
    }
}
