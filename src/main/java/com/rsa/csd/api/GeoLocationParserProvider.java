/*
 * Plug-in contract that parses a geolocation string into a GeoLocationParserValue.
 */
package com.rsa.csd.api;

import com.rsa.csd.utils.ParserProvider;

public interface GeoLocationParserProvider extends ParserProvider {
    public GeoLocationParserValue parseGeoLocation(String geolocationString);
}
