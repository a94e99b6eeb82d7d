/*
 * Stores a user name, binding and session-check flags and a creation time as string attributes of
 * a SecureToken. A token is either built fresh with the current time or read back from its string
 * form, and the typed getters parse the stored strings on each call.
 */
package com.taldania.security;

import com.taldania.utils.AlarmLogger;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Token with a user name, binding and session flags and a timestamp,
 * used to authorize viewing of a passmark image.
 */
public class ViewImageToken extends SecureToken {


    public String getUserName() {
        return get(USER_NAME_ATTR);
    }

    public boolean getRequireBinding() {
        // Boolean.valueOf gives false for a missing attribute or any text other than true,
        // ignoring case; getCheckSession behaves the same way.
        return Boolean.valueOf(get(REQUIRE_BINDING_ATTR));
    }

    public boolean getCheckSession() {
        return Boolean.valueOf(get(CHECK_SESSION_ATTR));
    }

    public long getTimestamp() {
        // Throws NumberFormatException when the attribute is missing or not a number.
        return Long.parseLong(get(TIMESTAMP_ATTR));
    }

    /**
     * Creates a token stamped with the current time.
     */
    public static ViewImageToken create(
        String userName, boolean requireBinding, boolean checkSession) {
        return new ViewImageToken(userName, requireBinding, checkSession);
    }

    /**
     * Reads token not validating timestamp.
     */
    public static ViewImageToken create(String stringToken) {
        return new ViewImageToken(stringToken);
    }

    private ViewImageToken(
        String userNameArg, boolean requireBindingArg, boolean checkSessionArg) {
        setUserName(userNameArg);
        setRequireBinding(requireBindingArg);
        setCheckSession(checkSessionArg);
        // Milliseconds since the epoch.
        setTimestamp(new Date().getTime());
    }

    private ViewImageToken(String stringTokenArg) {
        // A token that can't be interpreted is logged and raised as a protocol alarm, but the
        // object is still constructed and returned, so its attributes may be missing.
        if (!setStringToken(stringTokenArg)) {
            String msg = "ViewImageToken couldn't interpret token: " + stringTokenArg;
            logger.error(msg);
            AlarmLogger.alarmEvent(AlarmLogger.PROTOCOL, msg);
        }
    }


    private void setTimestamp(long timestamp) {
        put(TIMESTAMP_ATTR, Long.toString(timestamp));
    }

    private void setUserName(String userName) {
        put(USER_NAME_ATTR, userName);
    }

    private void setRequireBinding(boolean requireBinding) {
        put(REQUIRE_BINDING_ATTR, Boolean.toString(requireBinding));
    }

    private void setCheckSession(boolean checkSession) {
        put(CHECK_SESSION_ATTR, Boolean.toString(checkSession));
    }

    /**
     * Single-letter keys under which each attribute is stored with put and read with get.
     */
    private static final String USER_NAME_ATTR = "U";
    private static final String REQUIRE_BINDING_ATTR = "B";
    private static final String CHECK_SESSION_ATTR = "S";
    private static final String TIMESTAMP_ATTR = "T";

    private static Logger logger = Logger.getLogger(ViewImageToken.class);
}
