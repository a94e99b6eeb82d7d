package com.taldania.dao.api;

import java.io.Serializable;
import java.util.Date;

/**
 * One key seed: the seed a key is made from, the init vector used with it, and the two-character
 * short name that prefixes every value encrypted with the key. The seed is kept encrypted in the
 * database (see KeySeedValueWrapper); every field has a getter and a setter because the wrapper
 * copies the value through its bean properties.
 */
public class KeySeedValue implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Category of a default key: ROTATED keys are replaced once they are older than the configured
     * key lifetime, the FIXED key is kept.
     */
    public enum Category {
        ROTATED, FIXED
    }

    /**
     * Characters a generated short name is made of; the reserved names of the master and
     * backward-compatible keys ("&@", "&&") can never be generated.
     */
    private static final String SHORT_NAME_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private int id;
    private String shortName;
    private String longName;
    private String seed;
    private String initVector;
    /**
     * A char field, so it holds '\0' until set.
     */
    private char type;
    private Date created;

    /**
     * Gives the short name that follows the given one: the last character is advanced, with a
     * carry into the first ("AZ" is followed by "BA"), and "ZZ" wraps round to "AA". A null name,
     * or one that is not two letters of A-Z, is followed by "AA".
     *
     * @param shortName the short name of the previous key, or null if there is none
     * @return the next short name
     */
    public static String getNextShortName(String shortName) {
        // This also covers the empty string and names longer than two characters.
        if (shortName == null || shortName.length() != 2) {
            return "AA";
        }
        // Lower-case letters and the characters of "&@" or "&&" are not in SHORT_NAME_CHARS, so
        // indexOf gives -1 and the result is "AA".
        int first = SHORT_NAME_CHARS.indexOf(shortName.charAt(0));
        int second = SHORT_NAME_CHARS.indexOf(shortName.charAt(1));
        if (first < 0 || second < 0) {
            return "AA";
        }
        // Names count as two base-26 digits, taken modulo 26*26 = 676. "AZ": 0*26+25+1 = 26,
        // giving "BA"; "ZZ": 25*26+25+1 = 676, which wraps to 0, giving "AA".
        int next = (first * SHORT_NAME_CHARS.length() + second + 1) % (SHORT_NAME_CHARS.length() * SHORT_NAME_CHARS.length());
        return "" + SHORT_NAME_CHARS.charAt(next / SHORT_NAME_CHARS.length()) + SHORT_NAME_CHARS.charAt(next % SHORT_NAME_CHARS.length());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public String getSeed() {
        return seed;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public String getInitVector() {
        return initVector;
    }

    public void setInitVector(String initVector) {
        this.initVector = initVector;
    }

    public char getType() {
        return type;
    }

    public void setType(char type) {
        this.type = type;
    }

    public Date getCreated() {
        return created;
    }

    /**
     * The Date is kept and returned as is, not copied, so changing it elsewhere changes this key.
     */
    public void setCreated(Date created) {
        this.created = created;
    }
}
