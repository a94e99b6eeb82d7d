/*
 * Holds one shared analyzer per key, built at class load; only "analyze" is registered, so any
 * other key yields null.
 */
package com.taldania.forensic.forensiclinkanalysis;

import java.util.HashMap;

public class LinkAnalyzerFactory {
    protected static HashMap instances = new HashMap();

    static {
        instances.put("analyze", new AuthenticationLinkAnalyzer());
    }

    public static LinkAnalyzer getAnalyzer(String className) {
        return (LinkAnalyzer) instances.get(className);
    }
}
