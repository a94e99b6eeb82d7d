package com.rsa.csd.api.forensic.facts.calculator;

import com.rsa.csd.api.forensic.latlonrisk.LatLonRiskAnalyzer;

import java.util.Map;

/**
 * The risk of a location by the lat/lon model: the LatLonRiskAnalyzer the analyzer cached under
 * one key, applied to the latitude and longitude cached under two others.
 */
public abstract class GeoLocRiskPredictor extends AbstractPredictor {

    private final String analyzerKey;
    private final String latKey;
    private final String lonKey;

    protected GeoLocRiskPredictor(String analyzerKey, String latKey, String lonKey) {
        super(NUMERIC);
        this.analyzerKey = analyzerKey;
        this.latKey = latKey;
        this.lonKey = lonKey;
    }

    protected Object compute(Map internalMap) {
        Object analyzer = internalMap.get(analyzerKey);
        Double lat = number(internalMap.get(latKey));
        Double lon = number(internalMap.get(lonKey));
        // A missing coordinate, or an analyzer that is not a LatLonRiskAnalyzer, gives the default
        // instead of a risk.
        if (!(analyzer instanceof LatLonRiskAnalyzer) || lat == null || lon == null) {
            return null;
        }
        // Latitude goes first, then longitude.
        return new Double(((LatLonRiskAnalyzer) analyzer).getRisk(lat.doubleValue(), lon.doubleValue()));
    }
}
