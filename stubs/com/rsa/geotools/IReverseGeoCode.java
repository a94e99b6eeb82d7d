/*
 * Stand-in for the reverse-geocoding library's interface (another product's module, which cannot
 * be had): coordinates to a place.
 */
package com.rsa.geotools;

/**
 * A reverse geocoder.
 */
public interface IReverseGeoCode {

    /**
     * @param longitude decimal degrees, as text
     * @param latitude decimal degrees, as text
     * @return the place at the coordinates, or null when none is known there
     * @throws ReverseGeoCodingException when the coordinates are not valid
     */
    GeoLocation reverseGeoCode(String longitude, String latitude) throws ReverseGeoCodingException;
}
