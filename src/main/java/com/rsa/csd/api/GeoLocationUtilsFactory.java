package com.rsa.csd.api;

import com.rsa.geotools.IReverseGeoCode;

/**
 * Holds the shared geolocation helpers: the reverse geocoder and the
 * geolocation parser provider.
 * 
 */
public class GeoLocationUtilsFactory {

	/**
	 * Static, set through instance setters, so the last instance configured wins for all callers;
	 * the getters give null until a setter has been called.
	 */
	private static GeoLocationParserProvider parserProvider;
	private static IReverseGeoCode reverseGeoCode;

    /**
     * @return the reverseGeoCode
     */
    public static IReverseGeoCode getReverseGeoCode() {
        return reverseGeoCode;
    }

    /**
     * @param reverseGeoCode the reverseGeoCode to set
     */
    public void setReverseGeoCode(IReverseGeoCode reverseGeoCode) {
        GeoLocationUtilsFactory.reverseGeoCode = reverseGeoCode;
    }

	/** 
	 * @return the parserProvider
	 */
	@Deprecated
	public static GeoLocationParserProvider getParserProvider() {
		return parserProvider;
	}

	/**
	 * @param parserProvider the parserProvider to set
	 */
	@Deprecated
	public void setParserProvider(
			GeoLocationParserProvider parserProvider) {
		GeoLocationUtilsFactory.parserProvider = parserProvider;
	}
}
