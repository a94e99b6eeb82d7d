package com.rsa.csd.utils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Typed reads from json-simple objects. Each getter returns null when the key is missing or its
 * value is not of the expected JSON type; numbers of either JSON form (integer or decimal) are
 * converted to the requested Java type.
 */
public final class JSONUtils {

    private JSONUtils() {
    }

    public static Double getDouble(JSONObject json, String key) {
        Object value = json.get(key);
        // json-simple reads integers as Long and decimals as Double. Either one converts here.
        return (value instanceof Number) ? Double.valueOf(((Number) value).doubleValue()) : null;
    }

    public static Integer getInt(JSONObject json, String key) {
        Object value = json.get(key);
        // intValue drops the fraction, so 2.7 gives 2. Longs outside the int range wrap around.
        return (value instanceof Number) ? Integer.valueOf(((Number) value).intValue()) : null;
    }

    public static Long getLong(JSONObject json, String key) {
        Object value = json.get(key);
        return (value instanceof Number) ? Long.valueOf(((Number) value).longValue()) : null;
    }

    public static Boolean getBoolean(JSONObject json, String key) {
        Object value = json.get(key);
        // Only JSON booleans count; the string "true" gives null.
        return (value instanceof Boolean) ? (Boolean) value : null;
    }

    public static JSONArray getArray(JSONObject json, String key) {
        Object value = json.get(key);
        return (value instanceof JSONArray) ? (JSONArray) value : null;
    }

    /**
     * The array's elements as strings; null when the array is null or holds anything but
     * strings.
     */
    public static String[] toStringArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        String[] strings = new String[array.size()];
        for (int i = 0; i < strings.length; i++) {
            Object element = array.get(i);
            // A null element also gives null for the whole array, not a partial result.
            if (!(element instanceof String)) {
                return null;
            }
            strings[i] = (String) element;
        }
        return strings;
    }
}
