/*
 * Turns a JSON device geolocation report into a GeoLocationParserValue, using only the first entry
 * of the GeoLocationInfo array. Latitude, longitude and horizontal accuracy are range-checked; an
 * out-of-range value is logged and not set, while the rest of the entry is still read. The other
 * numeric fields are copied as read. Malformed JSON, a missing or empty array, or a first entry
 * that is not an object all yield null.
 */
package com.rsa.csd.impl;

import com.rsa.csd.api.GeoLocationParserProvider;
import com.rsa.csd.api.GeoLocationParserValue;
import com.rsa.csd.utils.JSONUtils;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class GeoLocationJSONParser implements GeoLocationParserProvider{

	protected static Logger logger = Logger.getLogger(GeoLocationJSONParser.class);

	protected static final String POSITIONS = "GeoLocationInfo";
	protected static final String LATITUDE = "Latitude";
	protected static final String LONGITUDE = "Longitude";
	protected static final String HORIZONTAL_ACCURACY = "HorizontalAccuracy";
	protected static final String ALTITUDE = "Altitude";
	protected static final String ALTITUDE_ACCURACY = "AltitudeAccuracy";
	protected static final String HEADING = "Heading";
	protected static final String SPEED = "Speed";
	protected static final String TIMESTAMP = "Timestamp";
	protected static final String STATUS_CODE = "Status";
	
	/**
	 * Inclusive bounds: a value equal to a limit is accepted, because only values strictly above
	 * or below it are rejected.
	 */
	protected static final int min_latitude = -90;
	protected static final int max_latitude = 90;
	protected static final int min_longitude = -180;
	protected static final int max_longitude = 180;
	protected static final int min_accuracy = 0;
	
	/*
	 * non-Javadoc 
	 * @see com.rsa.csd.api.GeoLocationParserProvider#parse(java.lang.String)
	 */
	@Override
	public Object parse(String value) {
		return parseGeoLocation(value);
	}
	
	/*
	 * non-Javadoc
	 * @see com.rsa.csd.api.GeoLocationParserProvider#parseGeoLocation(java.lang.String)
	 */
	@Override
	public GeoLocationParserValue parseGeoLocation(String value)
	{
		try{
			JSONParser parser = new JSONParser();
			
			Object obj = parser.parse(value);
			
			if (obj instanceof JSONObject){
				JSONObject jSONObject = (JSONObject)obj;
				logger.debug("Start parsing geolocation from JSON:" + jSONObject.toJSONString());
				if (jSONObject.get(POSITIONS) instanceof JSONArray){
					GeoLocationParserValue geoLocation = new GeoLocationParserValue();

					JSONArray jSONArray = (JSONArray)jSONObject.get(POSITIONS);

					// Only the first position is used; an empty array or an element that is
					// not an object is treated as invalid input.
					if (jSONArray.isEmpty() || !(jSONArray.get(0) instanceof JSONObject)) {
						logger.error("parsing error: invalid JSON");
						return null;
					}
					jSONObject = (JSONObject)jSONArray.get(0);
					//take only the 1st element 
					
					Double lat = JSONUtils.getDouble(jSONObject, LATITUDE);
					if (lat != null){
						// Example: a latitude of 95.0 exceeds 90, so it is logged and left unset,
						// and longitude and the other fields are still parsed.
						if (lat > max_latitude || lat < min_latitude) 
							logger.error("deviceRequest.geoLocation parsing error: latitude should be between " +min_latitude+ " and " + max_latitude);
						else
							geoLocation.setLatitude(lat);
					}
					
					Double lng = JSONUtils.getDouble(jSONObject, LONGITUDE);
					if (lng != null){
						if (lng > max_longitude || lng < min_longitude) 
							logger.error("deviceRequest.geoLocation parsing error: longitude should be between " +min_longitude+ " and " + max_longitude);
						else
							geoLocation.setLongitude(lng);
					}
					
					Integer hacc = JSONUtils.getInt(jSONObject, HORIZONTAL_ACCURACY);
					if (hacc != null){
						// Zero is accepted; only a negative accuracy is rejected.
						if (hacc < 0) 
							logger.error("deviceRequest.geoLocation parsing error: horizontalAccuracy should be greater than 0");
						else
							geoLocation.setHorizontalAccuracy(hacc);
					}

					// These fields have no range check; whatever JSONUtils returns for them,
					// including for an absent key, is stored as it is.
					geoLocation.setAltitude(JSONUtils.getInt(jSONObject, ALTITUDE));
					geoLocation.setAltitudeAccuracy(JSONUtils.getInt(jSONObject, ALTITUDE_ACCURACY));
					geoLocation.setHeading(JSONUtils.getInt(jSONObject, HEADING));
					geoLocation.setSpeed(JSONUtils.getInt(jSONObject, SPEED));
					geoLocation.setStatusCode(JSONUtils.getInt(jSONObject, STATUS_CODE));
					geoLocation.setTimeStamp(JSONUtils.getLong(jSONObject, TIMESTAMP));
				
					return geoLocation;
				} else {
					logger.error("parsing error: invalid JSON");
				}
			} else {
				logger.error("parsing error: invalid JSON");
			}
		} catch (ParseException e) {
			logger.error("parsing error: invalid JSON", e);
		}
		return null;
	}
}
