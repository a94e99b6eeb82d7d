/*
 * Accumulates a trace of name=value pairs joined by '&' and answers lookups on it. Each append
 * invalidates a lazily built name-to-value map, which getElement rebuilds on its next use.
 * getElementsWithName instead rescans the whole trace on each call so that it can return repeated
 * names. The buffer is created on the first append; until then lookups return null and toString
 * returns an empty string.
 */
package com.taldania.forensic.logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ForensicLogData {

    private static Pattern ampPattern = Pattern.compile("&");
    private static Pattern equalsPattern = Pattern.compile("=");

    /**
     * Stays null until the first append, and the null checks in the readers depend on this.
     */
    private StringBuffer trace = null;
    private int INIT_SIZE = 1024;

    private Map entryMap = null;
    /**
     * False whenever the trace has changed since entryMap was last built.
     */
    private boolean entryMapValid = false;

    private void initBuffer() {
        trace = null;
        trace = new StringBuffer(INIT_SIZE);
    }

    public void append(String name, String value) {

        if (trace == null) {
            initBuffer();
        }

        // Each pair is prefixed with '&', so the trace begins with an empty element that the
        // parsers skip.
        trace.append("&" + name + "=" + value);
        entryMapValid = false;
    }

    public void append(String data) {

        if (trace == null) {
            initBuffer();
        }

        // Raw data is added with no separator, so it joins the last pair's value unless it begins
        // with '&'.
        trace.append(data);
        entryMapValid = false;
    }

    public String getAll() {
        return new String(trace);
    }

    public String toString() {
        if (trace == null) {
            return "";
        }
        return getAll();
    }

    public void clear() {
        if (trace == null) {
            return;
        }
        initBuffer();
        entryMapValid = false;
    }

    public String getElement(String name) {
        if (trace == null) {
            return null;
        }
        return getValue(name);
    }

    private String getValue(String name) {

        if (!entryMapValid) {
            populateEntryMap();
        }

        // For a repeated name the map holds the last value: after RULE=scoreExists and then
        // RULE=userBoundLowRisk, this returns userBoundLowRisk.
        return (String) entryMap.get(name);
    }

    private synchronized void populateEntryMap() {

        if (trace == null) {
            return;
        }

        entryMap = null;
        entryMap = new HashMap(41);

        String[] elements = ampPattern.split(trace.toString());

        for (int i = 0; i < elements.length; i++) {
            String[] pairs = equalsPattern.split(elements[i]);
            // An element is kept only when splitting on '=' yields exactly two parts: "a=b=c"
            // yields three, and "a=" yields one because split drops trailing empty strings.
            if (pairs.length == 2) {
                entryMap.put(pairs[0], pairs[1]);
            }
        }

        entryMapValid = true;
    }

    /**
     * Returns every value for the name in append order, where getElement gives only the last one;
     * the list is empty when nothing matches.
     */
    public List getElementsWithName(String name) {

        if (trace == null) {
            return null;
        }

        ArrayList outList = new ArrayList(5);

        String[] elements = ampPattern.split(trace.toString());

        for (int i = 0; i < elements.length; i++) {

            String[] pairs = equalsPattern.split(elements[i]);

            if (pairs.length == 2 && pairs[0].equals(name)) {
                outList.add(pairs[1]);
            }
        }

        return outList;
    }

    /**
     * Demonstrates appending raw and paired data, single and repeated lookups, and clearing and
     * then rebuilding the trace.
     */
    public static void main(String args[]) throws Exception {

        ForensicLogData test = new ForensicLogData();
        test.append(
                "&EVENT=SESSION_SIGNIN&ip=127.0.0.1&IPCC=++&TZ=-8&VN=2.2.0&HUAS=M&UAS=M&FPSC=N&FPSO=N&UPER=true&OBE=a@b.com&OBP=1234567890&DAD=N&DAH=N&dev.id=102&UID=E24762BF3BD56C56F77D145AA5ED6A276CAFE358&USB=false&USW=false&USG=false&IPW=false&IPB=false&IPG=false&CCB=false&CCW=false&CCG=false&DNB=0,0.0&FIP=null&IPAN=N&IPDNR=N&IPUNR=N&FNMD=-1.0,5000.0&HNMD=0.0,0.0&SPY=0.0,0.0&HR=U&CR=0.0&CHTC=0.0,0.0&RS=5000.00&SC=9.98&NS=NaN"
        );

        System.out.println(test.getAll());
        test.append("ACTION", "ALLOW");
        test.append("RULE", "scoreExists");
        test.append("RULE", "userBoundLowRisk");
        System.out.println(test.getAll());

        System.out.println(test.getAll());
        String ruleElement = test.getElement("RULE");
        String actionElement = test.getElement("ACTION");
        String spyElement = test.getElement("SPY");
        String nonElement = test.getElement("PASSMARKIUM");
        System.out.println(ruleElement + "  " + actionElement + "  " + spyElement + " " + nonElement);

        ArrayList outlist = (ArrayList) test.getElementsWithName("RULE");
        for (int i = 0; i < outlist.size(); i++) {
            System.out.println(outlist.get(i));
        }
        // Clearing replaces the buffer, so only data appended after this point is seen below.
        test.clear();
        test.append(
                "&EVENT=SESSION_SIGNIN&ip=127.0.0.1&IPCC=++&TZ=-8&VN=2.2.0&HUAS=M&UAS=M&FPSC=N&FPSO=N&UPER=true&OBE=a@b.com&OBP=1234567890&DAD=N&DAH=N&dev.id=102&UID=E24762BF3BD56C56F77D145AA5ED6A276CAFE358&USB=false&USW=false&USG=false&IPW=false&IPB=false&IPG=false&CCB=false&CCW=false&CCG=false&DNB=0,0.0&FIP=null&IPAN=N&IPDNR=N&IPUNR=N&FNMD=-1.0,5000.0&HNMD=0.0,0.0&SPY=0.0,0.0&HR=U&CR=0.0&CHTC=0.0,0.0&RS=5000.00&SC=9.98&NS=NaN"
        );

        test.append("RULE", "scoreExists");
        test.append("RULE", "userDeviceNotBound");
        test.append("ACTION", "ALLOW");

        outlist = (ArrayList) test.getElementsWithName("RULE");
        for (int i = 0; i < outlist.size(); i++) {
            System.out.println(outlist.get(i));
        }
    }
}
