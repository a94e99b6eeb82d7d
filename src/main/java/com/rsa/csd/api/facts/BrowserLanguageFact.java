package com.rsa.csd.api.facts;

import com.rsa.csd.api.RSAScore;
import com.rsa.csd.api.forensic.facts.HistoryFact;

import java.util.Date;
import java.util.Locale;

/**
 * The browser language of a device print, in lower case with '-' between language and country:
 * from "lang=en_US|userlang=..." or "en-US" alike it keeps "en-us".
 */
public class BrowserLanguageFact extends HistoryFact {

    public static final char TYPE_CODE = 'L';

    public BrowserLanguageFact(String language, boolean enrollment, Date timestamp, RSAScore risk) {
        super("unmapped.hist_browser_language", normalize(language), enrollment, timestamp, risk);
    }

    public String getValue() {
        return (String) super.getValue();
    }

    protected char getTypeCode() {
        return TYPE_CODE;
    }

    /**
     * @return the value of the "lang" pair of a language list, or the whole text, in lower case
     *         with "_" turned into "-"
     */
    private static String normalize(String language) {
        // A null language throws NullPointerException at the split.
        String browserLanguage = language;
        // split takes a regular expression. The bar is escaped because a bare "|" would split
        // between every character.
        for (String pair : language.split("\\|")) {
            if (pair.startsWith("lang=")) {
                // The first pair starting with "lang=" wins. "userlang=" does not match, so
                // "userlang=fr|lang=en_US" gives "en-us".
                browserLanguage = pair.substring("lang=".length());
                break;
            }
        }
        // Lower-casing with Locale.ENGLISH keeps the result independent of the default locale.
        // Under Turkish rules "I" would become a dotless i.
        return browserLanguage.trim().toLowerCase(Locale.ENGLISH).replace('_', '-');
    }
}
