package com.rsa.csd.api.facts;

import com.rsa.csd.api.RSAScore;
import com.rsa.csd.api.forensic.facts.HistoryFact;

import java.util.Date;

/**
 * The screen settings of a device print. The history keeps only the hash code of the
 * text, so this fact's hash code is that of the text it was made from.
 */
public class ScreenSettingsHashFact extends HistoryFact {

    /**
     * The first field of the serialized form; it must differ from the other history type codes,
     * since fromSerializedString switches on it.
     */
    public static final char TYPE_CODE = 'C';

    public ScreenSettingsHashFact(String screenSettings, boolean enrollment, Date timestamp, RSAScore risk) {
        // Only String.hashCode is kept, so two texts with the same hash count as one entry. A null
        // text throws.
        this(screenSettings.hashCode(), enrollment, timestamp, risk);
    }

    /**
     * @param hash the hash code of the text, as read back from a history
     */
    public ScreenSettingsHashFact(int hash, boolean enrollment, Date timestamp, RSAScore risk) {
        super("unmapped.hist_screen_settings_hash", Integer.valueOf(hash), enrollment, timestamp, risk);
    }

    public Integer getValue() {
        return (Integer) super.getValue();
    }

    protected char getTypeCode() {
        return TYPE_CODE;
    }
}
