/*
 * Contract for checking items against named lists: install the lists first, then query severity,
 * recency or the matching record.
 */
package com.taldania.forensic.forensiclinkanalysis;

import java.util.HashMap;

public interface LinkAnalyzer {
    public void addLists(HashMap listTypes);

    public double riskLinkCheck(String name, String element);

    public String recencyLinkCheck(String name, String element);

    public String findElement(String name, String item);
}
