/*
 * Models user account statuses as a fixed set of constant instances, each carrying a long name, a
 * switch number and a one-letter short code. The private constructor registers each instance in
 * two static maps, keyed by long name and by short code, which fromLongValue and fromShortValue
 * read. fromValue and fromString instead walk an if-chain and throw on anything unknown. The maps
 * are declared above the constants, so Java's textual static initialization order creates them
 * before the constants are built.
 */
package com.taldania.api;

import com.taldania.utils.Utils;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"rawtypes"})
public class UserStatus {
    private static final Map stringValueMap = new HashMap();
    private static final Map shortNameMap = new HashMap();
    private String stringVal;
    private int intVal;
    private String shortVal;

    public static final String _NOTENROLLED_String = "NOTENROLLED";
    public static final String _UNVERIFIED_String = "UNVERIFIED";
    public static final String _VERIFIED_String = "VERIFIED";
    // The DELETED status is spelled "DELETE", so "DELETED" matches no status in any lookup.
    public static final String _DELETED_String = "DELETE";
    public static final String _LOCKOUT_String = "LOCKOUT";
    public static final String _UNLOCKED_String = "UNLOCKED";

    public static String _NOTENROLLED = new String("NOTENROLLED");
    public static String _UNVERIFIED = new String("UNVERIFIED");
    public static String _VERIFIED = new String("VERIFIED");
    public static String _DELETED = new String("DELETE");
    public static String _LOCKOUT = new String("LOCKOUT");
    public static String _UNLOCKED = new String("UNLOCKED");

    // These are the values returned by getSwitchValue, so callers can switch on a status's int.
    public static final int UNVERIFIED_CASE = 1;
    public static final int VERIFIED_CASE = 2;
    public static final int LOCKOUT_CASE = 3;
    public static final int UNLOCKED_CASE = 4;
    public static final int DELETED_CASE = 5;
    public static final int NOTENROLLED_CASE = 6;

    private UserStatus(String stringVal, int intVal, String shortVal) {
        this.stringVal = stringVal;
        this.intVal = intVal;
        this.shortVal = shortVal;
        if (stringValueMap != null) {
            stringValueMap.put(stringVal, this);
        }
        if (shortNameMap != null) {
            shortNameMap.put(shortVal, this);
        }
    }

    public String toString() {
        return stringVal;
    }

    public String getValue() {
        return stringVal;
    }

    // Matches with equals against each constant's own string. Null or an unknown value such as
    // "DELETED" throws IllegalStateException with the value in the message.
    public static UserStatus fromValue(String value) throws IllegalStateException {
        if (NOTENROLLED.stringVal.equals(value)) {
            return NOTENROLLED;
        } else if (UNVERIFIED.stringVal.equals(value)) {
            return UNVERIFIED;
        } else if (VERIFIED.stringVal.equals(value)) {
            return VERIFIED;
        } else if (DELETED.stringVal.equals(value)) {
            return DELETED;
        } else if (LOCKOUT.stringVal.equals(value)) {
            return LOCKOUT;
        } else if (UNLOCKED.stringVal.equals(value)) {
            return UNLOCKED;
        } else {
            throw new IllegalStateException("Invalid UserStatus: " + value);
        }

    }

    // Gives the same outcome as fromValue, because the _String constants hold the same text as the
    // instances' long values; only the compared strings differ.
    public static UserStatus fromString(String value) throws IllegalStateException {
        if (_NOTENROLLED_String.equals(value)) {
            return NOTENROLLED;
        } else if (_UNVERIFIED_String.equals(value)) {
            return UNVERIFIED;
        } else if (_VERIFIED_String.equals(value)) {
            return VERIFIED;
        } else if (_DELETED_String.equals(value)) {
            return DELETED;
        } else if (_LOCKOUT_String.equals(value)) {
            return LOCKOUT;
        } else if (_UNLOCKED_String.equals(value)) {
            return UNLOCKED;
        } else {
            throw new IllegalStateException("Invalid UserStatus: " + value);
        }

    }

    // Returns null both when Utils.isNull accepts the input and when no status has that long name,
    // so callers cannot tell the two cases apart.
    public static UserStatus fromLongValue(String stringRep) {
        if (Utils.isNull(stringRep)) {
            return null;
        } else {
            return (UserStatus) stringValueMap.get(stringRep);
        }
    }

    // The short codes are N unverified, Y verified, L lockout, U unlocked, D deleted and C not
    // enrolled; an unknown code returns null.
    public static UserStatus fromShortValue(String shortStringRep) {
        if (Utils.isNull(shortStringRep)) {
            return null;
        } else {
            return (UserStatus) shortNameMap.get(shortStringRep);
        }
    }

    public int getSwitchValue() {
        return intVal;
    }

    public String getShortName() {
        return shortVal;
    }

    // Builds an instance holding only the long name. It is not put in either map, its short name
    // is null and its switch value is 0, which matches no case constant.
    public UserStatus(String stringVal) {
        this.stringVal = stringVal;
    }

    public static final UserStatus UNVERIFIED = new UserStatus(_UNVERIFIED, UNVERIFIED_CASE, "N");
    public static final UserStatus VERIFIED = new UserStatus(_VERIFIED, VERIFIED_CASE, "Y");
    public static final UserStatus LOCKOUT = new UserStatus(_LOCKOUT, LOCKOUT_CASE, "L");
    public static final UserStatus UNLOCKED = new UserStatus(_UNLOCKED, UNLOCKED_CASE, "U");
    public static final UserStatus DELETED = new UserStatus(_DELETED, DELETED_CASE, "D");
    public static final UserStatus NOTENROLLED = new UserStatus(_NOTENROLLED, NOTENROLLED_CASE, "C");
}
