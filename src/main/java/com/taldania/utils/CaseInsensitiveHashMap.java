/*
 * Keeps values under keys whose ASCII capitals A–Z have been lowered, so put, get and containsKey
 * treat "Color" and "COLOR" as the same key. If the map is built with a key set, the keys are also
 * recorded as given, and keySet returns them. Otherwise keySet returns the lowered keys. Loading
 * from Properties goes through put, and can log an error for names that collide once lowered.
 */
package com.taldania.utils;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * <P>
 * When read in a properties file, client/server communications are case
 * insensitive. During a client display, the retrieval of properties should be
 * case insensitive. Use a hash map so lookup is fast.
 * </P>
 */
public class CaseInsensitiveHashMap {


    /**
     * Keys here are always the lowered form made by toLowerCase.
     */
    private HashMap m_hashMap = new HashMap();
    /**
     * Holds keys as the caller gave them, or is null when the map was built without a key set.
     */
    private Set m_keySet = null;

    public CaseInsensitiveHashMap() {
    }

    public CaseInsensitiveHashMap(boolean hasKeySet) {
        if (hasKeySet)
            m_keySet = new HashSet();
    }

    /**
     * Loads the properties with duplicate reporting on, and without an original-case key set.
     */
    public CaseInsensitiveHashMap(Properties properties) {
        putAll(properties, true);
    }

    public CaseInsensitiveHashMap(Properties properties, boolean hasKeySet) {
        m_keySet = new HashSet();
        putAll(properties, true);
    }
    

    /**
     * Returns the value previously stored under the lowered key. The key set keeps every spelling,
     * so putting "Key" and then "KEY" leaves one value but two entries in keySet.
     */
    public Object put(String key, Object value) {
        Object oldValue = m_hashMap.put(toLowerCase(key), value);
        if (m_keySet != null)
            m_keySet.add(key);

        return oldValue;
    }

    public void putAll(Properties properties) {
        putAll(properties, false);
    }

    /**
     * Properties cannot hold the same name twice, so a duplicate here means names that differ only
     * in case, or a key already put earlier. The later value replaces the earlier one, and an
     * error is logged only when reportDuplicates is true.
     */
    public void putAll(Properties properties, boolean reportDuplicates) {
        Enumeration enumeration = properties.propertyNames();
        String key;
        String value;
        Object oldValue;

        while (enumeration.hasMoreElements()) {
            key = (String)enumeration.nextElement();
            value = properties.getProperty(key);
            oldValue = put(key, value);
            if (reportDuplicates && (oldValue != null))
                Logger.getLogger(CaseInsensitiveHashMap.class).error(key + " appears "
                                + "multiple times in property file");
                
        }
    }

    public Object get(String key) {
        return m_hashMap.get(toLowerCase(key));
    }

    /**
     * Adds 32 ('a' - 'A') to characters in A–Z only, so "ÉTAT" becomes "État". A null key throws
     * NullPointerException at toCharArray.
     */
    private static String toLowerCase(String original) {
        char[] array = original.toCharArray();
        int count = array.length;

        for (int i = 0; i < count; i++) {
            char c = array[i];
            if (c >= 'A' && c <= 'Z')
                array[i] += ('a' - 'A');
        }

        return new String(array);
    }

    /**
     * A key mapped to a null value is reported as absent.
     */
    public boolean containsKey(String key) {
        return (get(key) != null);
    }

    public Set keySet() {
        return (m_keySet == null ? m_hashMap.keySet() : m_keySet);
    }

    public String toString() {
        return m_hashMap.toString(); 
    }
}
