/*
 * Records the time zone string of a device print, unchanged, as a history fact named
 * "unmapped.hist_browser_timezone" with type code 'T'.
 */
package com.rsa.csd.api.facts;

import com.rsa.csd.api.RSAScore;
import com.rsa.csd.api.forensic.facts.HistoryFact;

import java.util.Date;

/**
 * The time zone offset a device print reports.
 */
public class BrowserTimezoneFact extends HistoryFact {

    public static final char TYPE_CODE = 'T';

    public BrowserTimezoneFact(String timeZone, boolean enrollment, Date timestamp, RSAScore risk) {
        super("unmapped.hist_browser_timezone", timeZone, enrollment, timestamp, risk);
    }

    /**
     * The cast expects the String stored by the constructor; a value of any other type would throw
     * ClassCastException.
     */
    public String getValue() {
        return (String) super.getValue();
    }

    protected char getTypeCode() {
        return TYPE_CODE;
    }
}
