package com.rsa.csd.api.facts;

import com.rsa.csd.api.RSAScore;
import com.rsa.csd.api.forensic.facts.HistoryFact;

import java.util.Date;

/**
 * A binding: the device a user signed in from, or the user a device was used by (its user key).
 */
public class BindingFact extends HistoryFact {

    /**
     * Returned by getTypeCode. The history fact classes here each use their own letter: 'N', 'B',
     * 'L' and 'T'.
     */
    public static final char TYPE_CODE = 'N';

    public BindingFact(String id, boolean enrollment, Date timestamp, RSAScore risk) {
        // The id passed in is stored as the value, under the fixed name "unmapped.hist_binding".
        super("unmapped.hist_binding", id, enrollment, timestamp, risk);
    }

    public String getValue() {
        return (String) super.getValue();
    }

    protected char getTypeCode() {
        return TYPE_CODE;
    }
}
