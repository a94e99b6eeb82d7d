/*
 * Stand-in for the reverse-geocoding library's GeoLocation (another product's module, which
 * cannot be had): the place found for a pair of coordinates.
 */
package com.rsa.geotools;

/**
 * A place, by its ISO country code.
 */
public class GeoLocation {

    private final String countryCode;

    public GeoLocation(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
