package com.taldania.forensic.offline;

import com.taldania.utils.Utils;

import java.util.HashMap;

/**
 * FactCode provides a mapping between a Fact name and its corresponding Fact Code.
 *
 */

public class FactCode {

    /**
     * The version is read once, when the class loads.
     */
    private static String version = Utils.getVersion();

    /**
     * The actual HashMap to map the factName to a String
     */
    private static HashMap map = new HashMap(256);

    static {
        // These are the preloaded codes. The map is static and shared, and putCode can add to it
        // or overwrite entries at runtime.
        map.put("engine.eventType", "ECT");
        map.put("transaction.current.action.type", "ECAT");
        map.put("engine.riskScore", "ECYRS");
        map.put("transaction.current.action.ruleId", "ECARID");
        map.put("transaction.current.event.current.transfer.mediumUsed", "MUD");
        map.put("predictor.cookieIpDifferentFromNorm", "CIPNN");
        map.put("transaction.current.event.current.channelIndicatorType", "CCIT");
    }


    /**
     * Look up the Fact Code for a Fact name.
     *
     * @param factName The Fact Lookup String
     * @return The Fact Code, or null if none is mapped
     */
    public static String getCode(String factName) {
        // The lookup is exact and case-sensitive, and returns null for an unmapped name.
        return (String) map.get(factName);
    }

    /**
     * Add a Fact and Fact Code to the map
     *
     * @param factName The Fact Lookup String
     * @param value The Value to recover upon Lookup
     */
    public static void putCode(String factName, String value) {
        // An existing factName has its code replaced.
        map.put(factName, value);
    }

    /**
     * Get the version
     *
     * @return The version
     */
    public static String getVersion() {
        return version;
    }

}
