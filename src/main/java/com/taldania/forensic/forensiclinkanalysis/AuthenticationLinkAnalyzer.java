/*
 * Answers lookups against named lists of semicolon-separated records shaped as
 * key;severity;recency. addLists installs the map of lists, and findElement picks the first record
 * in a named list that contains the searched text. riskLinkCheck and recencyLinkCheck hand that
 * record to getSeverity or getRecency, which return its second or third field.
 */
package com.taldania.forensic.forensiclinkanalysis;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class AuthenticationLinkAnalyzer
        implements LinkAnalyzer {
    String DELIMETER = ";";
    /**
     * Number of leading fields skipped before the severity field, so 1 selects the second field.
     */
    int SEVERITY = 1;
    int RECENCY = 2;
    HashMap lists;

    public void addLists(HashMap listTypes) {
        lists = listTypes;
    }

    public double riskLinkCheck(String name, String element) {
        String line = findElement(name, element);

        return getSeverity(line);
    }

    public String recencyLinkCheck(String name, String element) {
        String line = findElement(name, element);

        return getRecency(line);
    }

    public double getSeverity(String line) {
        if (line != null) {
            StringTokenizer tmp = new StringTokenizer(line, DELIMETER);
            for (int i = 0; i < SEVERITY; i++) {
                tmp.nextToken();
            }
            return Double.parseDouble(tmp.nextToken());
        } else {
            return 0.0d;
        }

    }

    public String getRecency(String line) {
        if (line != null) {
            StringTokenizer tmp = new StringTokenizer(line, DELIMETER);
            for (int i = 0; i < RECENCY; i++) {
                tmp.nextToken();
            }
            return tmp.nextToken();
        } else {
            return null;
        }
    }

    public List getList(String name) {
        return (List) lists.get(name);
    }

    /**
     * Matches by substring anywhere in the record, so the first hit in list order wins; name must
     * be a key of the installed map.
     */
    public String findElement(String name, String item) {
        String ret = null;

        Iterator it = getList(name).iterator();
        while (it.hasNext()) {
            String tmp = (String) it.next();

            if (tmp.indexOf(item) != -1) {
                ret = tmp;
                break;
            }
        }
        return ret;
    }
}
