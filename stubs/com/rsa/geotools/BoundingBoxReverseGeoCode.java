/*
 * Stand-in for the reverse-geocoding library's geocoder (another product's module, which cannot
 * be had): a reverse geocoder over configured country bounding boxes (set on the
 * GeoLocationUtilsFactory bean as its reverseGeoCode).
 */
package com.rsa.geotools;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the country whose box holds the point; where boxes overlap, the smallest box wins.
 */
public class BoundingBoxReverseGeoCode implements IReverseGeoCode {

    /** country code -> {minLatitude, minLongitude, maxLatitude, maxLongitude} */
    private final Map<String, double[]> boxes = new HashMap<String, double[]>();

    /**
     * @param countryBoxes country code to "minLatitude,minLongitude,maxLatitude,maxLongitude"
     */
    public void setCountryBoxes(Map<String, String> countryBoxes) {
        boxes.clear();
        for (Map.Entry<String, String> entry : countryBoxes.entrySet()) {
            String[] parts = entry.getValue().split(",");
            if (parts.length != 4) {
                throw new IllegalArgumentException("Bad box for " + entry.getKey() + ": " + entry.getValue());
            }
            double[] box = new double[4];
            for (int i = 0; i < 4; i++) {
                box[i] = Double.parseDouble(parts[i].trim());
            }
            boxes.put(entry.getKey(), box);
        }
    }

    public GeoLocation reverseGeoCode(String longitude, String latitude) throws ReverseGeoCodingException {
        double lng;
        double lat;
        try {
            lng = Double.parseDouble(longitude.trim());
            lat = Double.parseDouble(latitude.trim());
        } catch (RuntimeException e) {
            throw new ReverseGeoCodingException("Not coordinates: " + longitude + ", " + latitude);
        }
        if (lat < -90 || lat > 90 || lng < -180 || lng > 180) {
            throw new ReverseGeoCodingException("Coordinates out of range: " + longitude + ", " + latitude);
        }
        String found = null;
        double foundArea = Double.MAX_VALUE;
        for (Map.Entry<String, double[]> entry : boxes.entrySet()) {
            double[] box = entry.getValue();
            if (lat >= box[0] && lng >= box[1] && lat <= box[2] && lng <= box[3]) {
                double area = (box[2] - box[0]) * (box[3] - box[1]);
                if (area < foundArea) {
                    found = entry.getKey();
                    foundArea = area;
                }
            }
        }
        return found == null ? null : new GeoLocation(found);
    }
}
