package com.rsa.csd.api.forensic.facts;

import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.RSAScore;
import com.rsa.csd.api.facts.BindingFact;
import com.rsa.csd.api.facts.BoundGeoIpFact;
import com.rsa.csd.api.facts.BrowserLanguageFact;
import com.rsa.csd.api.facts.BrowserTimezoneFact;
import com.rsa.csd.api.facts.ScreenSettingsHashFact;
import com.rsa.csd.api.facts.SourceGeoIpFact;
import com.rsa.csd.api.facts.UserAgentHashFact;
import com.rsa.csd.api.geoip.GeoIPException;
import com.rsa.csd.api.geoip.GeoIpData;

import java.util.Date;

/**
 * One value in an access history, with the accesses that showed it: how many, the first and the
 * last, the risk of the last and whether the first was an enrollment. Two history facts of the
 * same class and name are the same entry when their values are equal, and their hash code is that
 * of the value, so analyzers can compare it with a current value.
 */
public abstract class HistoryFact extends ObjectFact {

    /**
     * Separates the seven serialized fields. Only the value, which comes last, may contain it,
     * because reading splits into at most seven parts.
     */
    private static final char SEPARATOR = ',';

    /**
     * The fact given for a name with no history.
     */
    private static class Unknown extends HistoryFact {
        Unknown(String name) {
            // A null value with epoch times and no score; it is never serialized.
            super(name, null, false, new Date(0), RSAScore.NO_SCORE);
        }

        public boolean isUnknown() {
            return true;
        }

        protected char getTypeCode() {
            // Throwing here stops toSerializedString from writing a fact that fromSerializedString
            // has no type for.
            throw new UnsupportedOperationException("an unknown history fact is not stored");
        }
    }

    private final boolean enrollment;
    private Date firstAccess;
    private Date lastAccess;
    /**
     * A new fact stands for one access; fromSerializedString overwrites this with the stored
     * count.
     */
    private int count = 1;
    private RSAScore risk;

    protected HistoryFact(String name, Object value, boolean enrollment, Date timestamp, RSAScore risk) {
        super(name, value);
        this.enrollment = enrollment;
        // First and last start equal; addAccess only widens the span between them.
        this.firstAccess = timestamp;
        this.lastAccess = timestamp;
        this.risk = risk;
    }

    /**
     * @return a fact with no value, standing for a name with no history
     */
    public static HistoryFact unknown(String name) {
        return new Unknown(name);
    }

    /**
     * @return whether this fact stands for a name with no history
     */
    public boolean isUnknown() {
        return false;
    }

    public boolean isEnrollment() {
        return enrollment;
    }

    public Date getFirstAccess() {
        return firstAccess;
    }

    public Date getLastAccess() {
        return lastAccess;
    }

    public int getCount() {
        return count;
    }

    /**
     * @return the risk of the last access
     */
    public RSAScore getRisk() {
        return risk;
    }

    /**
     * Counts the accesses of another fact with the same value into this one.
     */
    public void addAccess(HistoryFact access) {
        // Adds the other fact's whole count, not one, so merging merged entries keeps every
        // access. Example: counts 3 and 2 give 5.
        count += access.count;
        // The first access only ever moves earlier.
        if (access.firstAccess.before(firstAccess)) {
            firstAccess = access.firstAccess;
        }
        // On an equal last time the added access wins, and its risk replaces this one's.
        if (!access.lastAccess.before(lastAccess)) {
            lastAccess = access.lastAccess;
            risk = access.risk;
        }
    }

    /**
     * @return the letter that marks the class in the serialized form
     */
    protected abstract char getTypeCode();

    /**
     * @return the value as the serialized form holds it
     */
    protected String valueToString() {
        // Throws on a null value; subclasses override it where the value has its own text form.
        return getValue().toString();
    }

    /**
     * @return "type,first,last,count,risk,enrollment,value", the times in milliseconds
     */
    public String toSerializedString() {
        StringBuilder sb = new StringBuilder();
        // Example: a screen settings hash of 12345, seen 3 times between 1000 and 5000 ms with
        // score 200 and enrolled, gives "C,1000,5000,3,200,1,12345".
        sb.append(getTypeCode()).append(SEPARATOR).append(firstAccess.getTime()).append(SEPARATOR)
                .append(lastAccess.getTime()).append(SEPARATOR).append(count).append(SEPARATOR)
                .append(risk.getScore()).append(SEPARATOR).append(enrollment ? '1' : '0').append(SEPARATOR)
                .append(valueToString());
        return sb.toString();
    }

    /**
     * Reads a fact written by {@link #toSerializedString()}.
     */
    public static HistoryFact fromSerializedString(String serialized) throws PassMarkException {
        // The limit of 7 keeps any further commas inside the value field whole.
        String[] parts = serialized.split(String.valueOf(SEPARATOR), 7);
        // Fewer than seven fields, or a type code longer than one letter, fails here rather than
        // with an index error below.
        if (parts.length != 7 || parts[0].length() != 1) {
            throw new PassMarkException("Unreadable history fact: " + serialized);
        }
        try {
            Date first = new Date(Long.parseLong(parts[1]));
            Date last = new Date(Long.parseLong(parts[2]));
            int count = Integer.parseInt(parts[3]);
            RSAScore risk = new RSAScore(Integer.parseInt(parts[4]));
            // Anything other than "1" reads as not an enrollment.
            boolean enrollment = "1".equals(parts[5]);
            String value = parts[6];
            HistoryFact fact;
            // The constructors take the first access as their time; count and last access are set
            // after the switch.
            switch (parts[0].charAt(0)) {
            case SourceGeoIpFact.TYPE_CODE:
                fact = new SourceGeoIpFact(GeoIpData.fromSerializedString(value, 0), enrollment, first, risk);
                break;
            case BoundGeoIpFact.TYPE_CODE:
                fact = new BoundGeoIpFact(GeoIpData.fromSerializedString(value, 0), enrollment, first, risk);
                break;
            case BrowserLanguageFact.TYPE_CODE:
                fact = new BrowserLanguageFact(value, enrollment, first, risk);
                break;
            case BrowserTimezoneFact.TYPE_CODE:
                fact = new BrowserTimezoneFact(value, enrollment, first, risk);
                break;
            case ScreenSettingsHashFact.TYPE_CODE:
                fact = new ScreenSettingsHashFact(Integer.parseInt(value), enrollment, first, risk);
                break;
            case UserAgentHashFact.TYPE_CODE:
                fact = new UserAgentHashFact(Integer.parseInt(value), enrollment, first, risk);
                break;
            case BindingFact.TYPE_CODE:
                fact = new BindingFact(value, enrollment, first, risk);
                break;
            default:
                throw new PassMarkException("Unknown history fact type: " + serialized);
            }
            // Set directly, because each constructor starts with a count of one and the first time
            // as the last.
            fact.count = count;
            fact.lastAccess = last;
            return fact;
        } catch (NumberFormatException e) {
            throw new PassMarkException("Unreadable history fact: " + serialized, e);
        } catch (GeoIPException e) {
            throw new PassMarkException("Unreadable history fact: " + serialized, e);
        }
    }

    /**
     * @return whether the values are the same for the history
     */
    protected boolean sameValue(Object value) {
        // Subclasses narrow this; GeoIpHistoryFact compares only some of its value's fields.
        return getValue() == null ? value == null : getValue().equals(value);
    }

    /**
     * @return the hash code of the value, matching {@link #sameValue(Object)}
     */
    protected int valueHashCode() {
        return getValue() == null ? 0 : getValue().hashCode();
    }

    public boolean equals(Object obj) {
        // An exact class match, so two fact types with equal values are never equal.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        HistoryFact other = (HistoryFact) obj;
        // Name and value decide equality; times, count, risk and enrollment do not.
        return getName().equals(other.getName()) && sameValue(other.getValue());
    }

    public int hashCode() {
        // The name is left out, which stays consistent with equals, since equal facts have equal
        // values.
        return valueHashCode();
    }
}
