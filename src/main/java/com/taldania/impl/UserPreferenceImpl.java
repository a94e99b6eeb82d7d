/*
 * Keeps a user's preferences in a map that is decoded from and encoded to a string with Utils and
 * merged from another instance, and exposes one checked option stored under key "O".
 */
package com.taldania.impl;

import com.taldania.api.UserPreference;
import com.taldania.utils.Utils;
import com.rsa.csd.api.PassMarkException;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class UserPreferenceImpl implements UserPreference {
    public UserPreferenceImpl() {
    }

    public UserPreferenceImpl(String userInfo) throws PassMarkException {
        fromString(userInfo);
    }

    public void mergeUserPreferences(UserPreference newUserPreference) {
        // The argument must be a UserPreferenceImpl or the cast fails; its entries overwrite
        // existing ones with the same key.
        Map newPreferencesMap = ((UserPreferenceImpl) newUserPreference).getPreferencesMap();
        if (newPreferencesMap != null) {
            preferencesMap.putAll(newPreferencesMap);
        }
    }

    public void fromString(String stringRepresentation) throws PassMarkException {
        if (Utils.isNotNull(stringRepresentation)) {
            try {
                // The decoded map replaces the current one; a string Utils treats as null leaves
                // the map untouched.
                preferencesMap = Utils.decode(stringRepresentation);
            } catch (Exception e) {
                throw new PassMarkException(e);
            }
        }
    }

    public String toStringValue() {
        String stringRepresentation = Utils.encode(preferencesMap);
        if (Utils.isNotNull(stringRepresentation)) {
            // A non-null encoding gets a trailing "&"; a null one is returned as is.
            stringRepresentation = stringRepresentation + "&";
        }
        return stringRepresentation;
    }

    public String toString() {
        return preferencesMap.toString();
    }

    public String getMilter() {
        return (String)preferencesMap.get("O");
    }

    public void setMilter(String milterOption) throws PassMarkException {
        // Checks run in order: empty input, then an "I" anywhere, then anything other than exactly
        // "P" or "N"; so "PI" is unsupported and "X" is invalid.
        if (Utils.isNull(milterOption)) {
            throw new PassMarkException("Milter option cannot be empty.");
        } else if(milterOption.indexOf("I")!=-1) {
            throw new PassMarkException("Unsupported milter option: I in "+milterOption);
        } else if (!milterOption.equals("P") && !milterOption.equals("N")) {
            throw new PassMarkException("Invalid milter option: " + milterOption);
        }
        preferencesMap.put("O", milterOption);
    }


    /**
     * Returns the live map, so changes made through it change this object.
     */
    public Map getPreferencesMap() {
        return preferencesMap;
    }

    public void setPreferencesMap(Map preferencesMap) {
        this.preferencesMap = preferencesMap;
    }

    private Map preferencesMap = new HashMap();

    private static Logger logger = Logger.getLogger(UserPreferenceImpl.class);
}
