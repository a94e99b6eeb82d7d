package com.taldania.impl;

import com.taldania.utils.Utils;
import com.rsa.csd.api.IPHistory;
import com.rsa.csd.api.RSAScore;
import com.rsa.csd.api.geoip.GeoIpData;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * IPHistoryImpl implementation of the IPHistory object
 * 
 */
public class IPHistoryImpl implements IPHistory {

    /**
     * Create a new history entry based on a Geo-Location
     * @param gip the Geo-Location for this history entry
     */
    public IPHistoryImpl(GeoIpData gip) {
        this(gip, System.currentTimeMillis());
    }
    
    /**
     * Create a new history entry based on a Geo-Location 
     * and specific time.
     * @param gip the Geo-Location for this history entry
     * @param now the current system time
     */
    public IPHistoryImpl(GeoIpData gip, long now) {
        isp = gip.getIsp();
        country = gip.getCountry();
        locality = gip.getCity();
        // A missing latitude leaves the field at 0.0; Float.parseFloat would throw on null.
        if (gip.getLatitude() != null) { //sometimes Latitude is null, causing a crash
            latitude = Float.parseFloat(gip.getLatitude());
        }
        if (gip.getLongitude() != null) { //sometimes Longitude is null, causing a crash
            longitude = Float.parseFloat(gip.getLongitude());
        }
        // Set only when both coordinates are present, so getDistance returns NaN otherwise.
        hasCoords = gip.getLatitude() != null && gip.getLongitude() != null;
        
        count = 1;
        lastAccess = now;
        firstAccess = now;
        risk = new RSAScore(0);
        // Velocity is stored in hundredths, so 100 means one access in the current weekly window.
        weeklyVelocity = 100;
    }
    
    /**
     * Add an access event to this IPHistory entry.
     */
    public void addAccessEvent() {
        addAccessEvent(System.currentTimeMillis());
    }
    
    /**
     * Adds a new access event given a current timestamp.
     * @param now the current time
     */
    public void addAccessEvent(long now) {
        // first check when our last access was
        float sinceLast = now - lastAccess;
        
        // fraction of a week remaining since the last access (0 once a week or more has passed)
        float weeklyDecay = (sinceLast < MILLIS_IN_WEEK) ? (1.0f - (sinceLast/((float) MILLIS_IN_WEEK))) : 0.0f;
        
        // decay the previous velocity and add this access, kept in hundredths
        weeklyVelocity = (int) ((((weeklyVelocity/100f) * (weeklyDecay)) + 1f) * 100f); 

        // update the last access time
        lastAccess = now;
        
        // increment the count
        count++;
    }
    
    /**
     * Gets the access count from this object.
     * @return the number of accesses from this IP 
     */
    public int getCount() {
        return count;
    }


    /**
     * Gets the country from this object.
     * @return the country associated with this history entry 
     */
    public String getCountry() {
        return country;
    }

    /**
     * Gets the first access object.
     * @return the first access timestamp
     */
    public long getFirstAccess() {
        return firstAccess;
    }

    /**
     * Gets the ISP from this object.
     * @return the ISP associated with this history entry 
     */
    public String getISP() {
        return isp;
    }

    /**
     * Gets the last access object.
     * @return the last access timestamp
     */
    public long getLastAccess() {
        return lastAccess;
    }

    /**
     * Gets the locality from this object.
     * @return the locality associated with this history entry 
     */
    public String getLocality() {
        return locality;
    }

    /**
     * Gets the latitude from this object.
     * @return the latitude associated with this history entry 
     */
    public float getLatitude() {
        return latitude;
    }
    /**
     * Gets the longitude from this object.
     * @return the longitude associated with this history entry 
     */
    public float getLongitude() {
        return longitude;
    }
    
    @Override
    public double getDistance(GeoIpData other) {
        if (hasCoords) {
            GeoIpData here = new GeoIpData();
            here.setLatitude(latitude);
            here.setLongitude(longitude);
            return here.getDistance(other);
        } else {
            // NaN signals no usable coordinates; callers check it with Double.isNaN, as a
            // comparison with NaN is always false.
            return Double.NaN;
        }
    }
    
    /**
     * Gets the risk level from this object.
     * @return the risk level from this history entry
     */
    public RSAScore getRisk() {
        return risk;
    }
    
    /**
     * Gets the weeklyVelocity score for this access.
     * @return the weekly access velocity for this IP
     */
    public int getWeeklyVelocity() {
        return weeklyVelocity;
    }
    
    /**
     * Tests if this history record can be considered a match for the passed in
     * Geo-Location.
     * @param gip the current IP proper
     * @return true if the GeoIpData is for the same ISP, same country
     * and same locality, false otherwise
     */
    @Override
    public boolean matches(GeoIpData gip) {
        // NULL can never match 
        if (gip == null) {
            return false;
        }

        if (!stringMatch(isp,gip.getIsp())) {
            return false;
        }

        if (!stringMatch(country,gip.getCountry())) {
            return false;
        }

        if (!stringMatch(locality,gip.getCity())) {
            return false;
        }
        
        return true;
    }
    
    /**
     * A match on ISP, country and city wins; otherwise the entry matches only when the distance is
     * known and within the tolerance.
     */
    public boolean matches(GeoIpData gip, double distanceTolerance) {
        if (matches(gip)) {
            return true;
        }
        
        double distance = getDistance(gip);
        if (Double.isNaN(distance) || (distance > distanceTolerance)) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Does a string tests between the passed in values
     * @param val1 String to compare to
     * @param val2 String to compare
     * @return true if the strings are the same 
     */
    private boolean stringMatch(String val1, String val2) {

        // undefined can never be a match
        if (Utils.isNull(val1)) {
            // Two missing values are not a match, so an entry without an ISP, country or city
            // never matches on strings.
            return false;
        }

        if (Utils.isNull(val2)) {
            return false;
        }
                
        // only case left is 2 values that are not null
        return val1.equals(val2);
    }
    
    /**
     * No default construction from outside this class.
     */    
    private IPHistoryImpl() {
    }
    
    
    /**
     * Initialize the data based on a string definition.
     * @param from the string to recreate from
     */
    private IPHistoryImpl(String from) {
        if (Utils.isNull(from)) { 
            return;
        }

        try {
            // we have a string to convert
            Map valueMap = null;

            // Parse failures below are caught and logged, leaving a partially filled object with
            // defaults such as a null risk.
            valueMap = Utils.decode(from,true);
            if (valueMap == null || valueMap.isEmpty()) {
                return;
            }

            // now extract all of our data
            isp = ((String) valueMap.get(ATTR_ISP));
            country = ((String) valueMap.get(ATTR_COUNTRY));
            locality = ((String) valueMap.get(ATTR_LOCALITY));
            String latString = ((String) valueMap.get(ATTR_LATITUDE));
            String lonString = ((String) valueMap.get(ATTR_LONGITUDE));
            // Coordinates are kept only when both are present.
            if (null == latString || null == lonString) {
                hasCoords = false;
            } else {
                hasCoords = true;
                latitude = Float.parseFloat(latString);
                longitude = Float.parseFloat(lonString);
            }
            count = Integer.parseInt((String) valueMap.get(ATTR_COUNT));
            firstAccess = Long.parseLong((String)valueMap.get(ATTR_FIRST_ACCESS));
            lastAccess = Long.parseLong((String)valueMap.get(ATTR_LAST_ACCESS));
            risk = new RSAScore(Integer.parseInt((String)valueMap.get(ATTR_RISK)));
            weeklyVelocity = Integer.parseInt((String)valueMap.get(ATTR_WEEKLY_VELOCITY));
        } catch (Exception e) {
            logger.error("Couldn't create an IPHistory object from : "  + from + " since: " + e.getMessage());
        }
    }

    /**
     * Create an IPHistoryImpl from the given string using the supplied version.
     * @param version the version of the string format
     * @param from the string to create from
     */
    public static IPHistory fromExternalString(int version, String from) {
        // The version is not used; every stored string is decoded the same way.
        return new IPHistoryImpl(from);
    }
    
    /**
     * Encodes this history entry into its external string form.
     */
    public String toExternalString() {
        Map valueMap = new HashMap(8);

        valueMap.put(ATTR_ISP,isp);
        valueMap.put(ATTR_COUNTRY,country);
        valueMap.put(ATTR_LOCALITY,locality);

        // Coordinates are written only when known, so a round trip keeps hasCoords false.
        if (hasCoords) {
            valueMap.put(ATTR_LATITUDE,""+latitude);
            valueMap.put(ATTR_LONGITUDE,""+longitude);
        }
        
        valueMap.put(ATTR_COUNT , Integer.toString(count));
        valueMap.put(ATTR_FIRST_ACCESS , Long.toString(firstAccess));
        valueMap.put(ATTR_LAST_ACCESS , Long.toString(lastAccess));
        // A null risk, as after a failed decode, is written as the default score of 0.
        valueMap.put(ATTR_RISK , Integer.toString(risk == null ? 0 : risk.getScore())); 
        
        valueMap.put(ATTR_WEEKLY_VELOCITY ,  Integer.toString(weeklyVelocity)); 

        return Utils.encode(valueMap,true);
    }

    /**
     * Attributes of the IPHistory entry
     */
    private String isp;
    private String country;
    private String locality;
    private float latitude;
    private float longitude;
    private boolean hasCoords;
    private int count;
    private long firstAccess;
    private long lastAccess;
    private RSAScore risk;
    private int weeklyVelocity;
    
    private static final String ATTR_ISP = "I";
    private static final String ATTR_COUNTRY = "C";
    private static final String ATTR_LOCALITY = "L";
    private static final String ATTR_LATITUDE = "LA";
    private static final String ATTR_LONGITUDE = "LO";
    private static final String ATTR_COUNT = "CO";
    private static final String ATTR_FIRST_ACCESS = "AF";
    private static final String ATTR_LAST_ACCESS = "AL";
    private static final String ATTR_RISK = "R";
    private static final String ATTR_WEEKLY_VELOCITY = "VW";
    
    private static final long MILLIS_IN_DAY = 24*60*60*1000;
    private static final long MILLIS_IN_WEEK = 7*(MILLIS_IN_DAY);
    /**
     * Not used by the shown code.
     */
    private static final long MILLIS_IN_MONTH = 30*(MILLIS_IN_DAY);
    
    /**
     * The logger for this object
     */
    private static final Logger logger = Logger.getLogger(IPHistoryImpl.class);


}
