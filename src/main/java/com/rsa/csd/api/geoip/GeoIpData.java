package com.rsa.csd.api.geoip;

import com.rsa.csd.api.forensic.ForensicFact;
import com.rsa.csd.api.forensic.facts.BooleanFact;
import com.rsa.csd.api.forensic.facts.DoubleFact;
import com.rsa.csd.api.forensic.facts.FloatFact;
import com.rsa.csd.api.forensic.facts.ObjectFact;
import com.rsa.csd.api.forensic.facts.ShortFact;
import com.rsa.csd.api.forensic.facts.StringFact;
import com.taldania.utils.Utils;
import com.taldania.utils.memdb.CoordinateColumn;

import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * The GeoIP record of an address: values under GeoIP keys such as <code>ip.location.city</code>,
 * <code>ip.isp</code> (the ISP's id) or <code>ip.network.routingtype</code> (a Short).
 * <p>
 * The text of a table entry is kept under the id's key plus ".text" (<code>ip.isp.text</code>);
 * when a provider stores only the id, the text is read from the provider's table (the key without
 * "ip.", such as "isp").
 */
public class GeoIpData {

    /**
     * The record given for an address the data does not hold; it may carry a country marker.
     */
    public static class GeoIpDataLabeledForNotFound extends GeoIpData {
    }

    private static final Logger logger = Logger.getLogger(GeoIpData.class);

    private static final String VERSION = "ip.version";
    private static final String COUNTRY = "ip.location.country";
    private static final String COUNTRY_CODE = "ip.location.country.code";
    private static final String CITY = "ip.location.city";
    private static final String LANGUAGE = "ip.location.language";
    private static final String ISP = "ip.isp";
    private static final String LATITUDE = "ip.location.coordinate.latitude";
    private static final String LONGITUDE = "ip.location.coordinate.longitude";
    private static final String TEXT = ".text";

    /** Serialized keys that are not GeoIP keys. */
    private static final String ADDRESS_KEY = "address";
    private static final String NOT_FOUND_KEY = "notFound";

    private static final double EARTH_RADIUS_KM = 6371.0;

    /**
     * TreeMap keeps the keys sorted, so toString lists them in a fixed order; null values are
     * never stored.
     */
    private final Map<String, Object> values = new TreeMap<String, Object>();

    /**
     * Kept apart from values, so it is serialized under its own key rather than as a typed value.
     */
    private String address;

    /**
     * @return the address the record was looked up for
     */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * @return the version of the data the record was read from, 0 when unknown
     */
    public int getVersionTag() {
        Object version = values.get(VERSION);
        // Any Number is accepted, so an Integer, Short or Long read back from the serialized form
        // all work.
        return version instanceof Number ? ((Number) version).intValue() : 0;
    }

    /**
     * @return the country code, or a marker such as "??" (unknown) or "++" (private address)
     */
    public String getCountry() {
        // Expects a String, as setCountry stores one.
        return (String) values.get(COUNTRY_CODE);
    }

    public void setCountry(String countryCode) {
        setValue(COUNTRY_CODE, countryCode);
    }

    public String getCountryName() {
        // Read as table text, so it may come from the provider when only the id is stored.
        return text(COUNTRY);
    }

    public String getCity() {
        return (String) values.get(CITY);
    }

    public void setCity(String city) {
        setValue(CITY, city);
    }

    public String getLanguage() {
        return (String) values.get(LANGUAGE);
    }

    /**
     * @return the ISP's name
     */
    public String getIsp() {
        // Read as table text, so it may come from the provider when only the id is stored.
        return text(ISP);
    }

    /**
     * @return the ISP's id in the data, as text
     */
    public String getIspID() {
        Object id = values.get(ISP);
        // The id as stored, whatever its number type; null when absent.
        return id == null ? null : id.toString();
    }

    public String getLatitude() {
        Object latitude = values.get(LATITUDE);
        // Returned as text; a value set through setLatitude keeps only float precision.
        return latitude == null ? null : latitude.toString();
    }

    public void setLatitude(float latitude) {
        // Stored as a Float, so getCoordinate reads it and the serialized form writes it with F.
        setValue(LATITUDE, Float.valueOf(latitude));
    }

    public String getLongitude() {
        Object longitude = values.get(LONGITUDE);
        return longitude == null ? null : longitude.toString();
    }

    public void setLongitude(float longitude) {
        setValue(LONGITUDE, Float.valueOf(longitude));
    }

    /**
     * @return the coordinates, or null when either is missing
     */
    public CoordinateColumn.Coordinate getCoordinate() {
        Object latitude = values.get(LATITUDE);
        Object longitude = values.get(LONGITUDE);
        // Both must be numbers; a record with only one of them gives no coordinate.
        if (!(latitude instanceof Number) || !(longitude instanceof Number)) {
            return null;
        }
        return new CoordinateColumn.Coordinate(((Number) latitude).floatValue(), ((Number) longitude).floatValue());
    }

    /**
     * @return the value under the key, null when the record has none
     * @throws GeoIPException when the text of a table entry cannot be read from the provider
     */
    public Object getValue(String key) throws GeoIPException {
        Object value = values.get(key);
        // Only keys ending in .text fall back to the provider, and only when the id is a number.
        if (value == null && key != null && key.endsWith(TEXT)) {
            Object id = values.get(key.substring(0, key.length() - TEXT.length()));
            if (id instanceof Number) {
                GeoIpProvider provider = GeoIpProviderFactory.getInstance();
                // Example: ip.isp.text gives the table isp.
                String table = key.substring("ip.".length(), key.length() - TEXT.length());
                // The text read is not stored, so every call asks the provider again.
                value = provider.idToString(table, ((Number) id).intValue());
            }
        }
        return value;
    }

    /**
     * Sets the value under the key; a null value removes it.
     */
    public void setValue(String key, Object value) {
        // Removing on null keeps nulls out of values, which typed() relies on.
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    /**
     * @return the value under the key as a fact of its type (a String as a StringFact, a Short as
     *         a ShortFact, ...), or null when the record has none
     */
    public ForensicFact getFact(String key) throws GeoIPException {
        Object value = getValue(key);
        if (value == null) {
            return null;
        } else if (value instanceof String) {
            return new StringFact(key, (String) value);
        } else if (value instanceof Short) {
            return new ShortFact(key, ((Short) value).shortValue());
        } else if (value instanceof Float) {
            return new FloatFact(key, ((Float) value).floatValue());
        } else if (value instanceof Double) {
            return new DoubleFact(key, ((Double) value).doubleValue());
        } else if (value instanceof Boolean) {
            return new BooleanFact(key, ((Boolean) value).booleanValue());
        }
        // Integer and Long values have no fact type of their own and become ObjectFacts.
        return new ObjectFact(key, value);
    }

    /**
     * @return the great-circle distance in kilometres to the other record, NaN when either has no
     *         coordinates
     */
    public double getDistance(GeoIpData other) {
        CoordinateColumn.Coordinate here = getCoordinate();
        // A null other gives NaN, as missing coordinates do.
        CoordinateColumn.Coordinate there = other == null ? null : other.getCoordinate();
        if (here == null || there == null) {
            return Double.NaN;
        }
        double lat1 = Math.toRadians(here.getLatitude());
        double lat2 = Math.toRadians(there.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(there.getLongitude() - here.getLongitude());
        // Haversine form; atan2 keeps it stable for very near and for antipodal points. Example:
        // one degree of latitude apart is about 111.2 km.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_KM * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * @return the record as "key=value" pairs, each value prefixed with a letter for its type
     */
    public String toSerializedString() {
        // A fresh map, so the address and marker keys are added without touching values.
        Map<String, String> map = new TreeMap<String, String>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            map.put(entry.getKey(), typed(entry.getValue()));
        }
        if (address != null) {
            // Written without a type letter; fromSerializedString removes it before untyping the
            // rest.
            map.put(ADDRESS_KEY, address);
        }
        // The subclass survives only as this marker; fromSerializedString rebuilds it from the
        // key.
        if (this instanceof GeoIpDataLabeledForNotFound) {
            map.put(NOT_FOUND_KEY, "true");
        }
        return Utils.encode(map, true);
    }

    /**
     * Reads a record written by {@link #toSerializedString()}, from offset on.
     */
    public static GeoIpData fromSerializedString(String encoded, int offset) throws GeoIPException {
        Map<String, String> map;
        try {
            // offset lets the record follow other text in the same string.
            map = Utils.decode(encoded.substring(offset), true);
        } catch (Exception e) {
            // The message holds the whole input, not just the part from offset.
            throw new GeoIPException("Unreadable GeoIP record: " + encoded, e);
        }
        // The marker picks the class, then is removed so it never lands in values.
        GeoIpData data = map.containsKey(NOT_FOUND_KEY) ? new GeoIpDataLabeledForNotFound() : new GeoIpData();
        map.remove(NOT_FOUND_KEY);
        // Removed before the loop, so the address is not parsed as a typed value.
        data.address = map.remove(ADDRESS_KEY);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Any malformed value aborts the whole record with GeoIPException.
            data.values.put(entry.getKey(), untyped(entry.getValue()));
        }
        return data;
    }

    public String toString() {
        return "GeoIpData[" + address + " " + values + "]";
    }

    /**
     * @return the text of a table entry: stored under key.text, or read from the provider
     */
    private String text(String key) {
        try {
            Object text = getValue(key + TEXT);
            return text == null ? null : text.toString();
        } catch (GeoIPException e) {
            // The failure is logged and taken as no text, so the getters never throw.
            logger.warn("Unable to read " + key + TEXT + " from the GeoIP data", e);
            return null;
        }
    }

    private static String typed(Object value) {
        // Types not listed fall to S and come back as Strings, so they do not round-trip.
        char type = value instanceof Integer ? 'I' : value instanceof Short ? 'H' : value instanceof Long ? 'L'
                : value instanceof Float ? 'F' : value instanceof Double ? 'D' : value instanceof Boolean ? 'B' : 'S';
        // Example: the Short 3 gives H3; the string abc gives Sabc.
        return type + value.toString();
    }

    private static Object untyped(String typed) throws GeoIPException {
        // An empty value has no type letter to read.
        if (typed.length() == 0) {
            throw new GeoIPException("Unreadable GeoIP value");
        }
        // Everything after the type letter; it may be empty for S.
        String value = typed.substring(1);
        try {
            switch (typed.charAt(0)) {
            case 'I':
                return Integer.valueOf(value);
            case 'H':
                return Short.valueOf(value);
            case 'L':
                return Long.valueOf(value);
            case 'F':
                return Float.valueOf(value);
            case 'D':
                return Double.valueOf(value);
            case 'B':
                // Any text other than true, ignoring case, gives false.
                return Boolean.valueOf(value);
            case 'S':
                return value;
            default:
                throw new GeoIPException("Unreadable GeoIP value: " + typed);
            }
        } catch (NumberFormatException e) {
            throw new GeoIPException("Unreadable GeoIP value: " + typed, e);
        }
    }
}
