package com.rsa.csd.impl.parser;

import com.rsa.csd.api.event.attribute.device.GeoLocation;
import com.rsa.csd.api.event.attribute.device.MobileDevice;
import com.rsa.csd.api.parser.MobileSDKJSONParserProvider;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Parses the JSON data collected by the mobile SDK into the mobile device it came with.
 * <p>
 * Each value is found under the name of its MobileDevice property with a capital first letter
 * ("SimId", "Timezone", "OtherId", "HardwareId", "WiFiMacAddress", "WapClientID", "VendorClientID",
 * "OsId", "RsaApplicationkey", "Compromised", "Emulator", "PhoneNumber"); the geolocation comes as
 * the first position of the "GeoLocationInfo" array, with the element names of GeoLocation
 * ("Latitude", "Longitude", "HorizontalAccuracy", "Altitude", "AltitudeAccuracy", "Heading",
 * "Speed", "Timestamp", "Status"), as in the page's geolocation JSON.
 * <p>
 * A value found in the JSON replaces the device's own; the others are kept. Input that is not a
 * JSON object is logged and leaves the device as it was, without throwing.
 */
public class MobileSDKJSONParser implements MobileSDKJSONParserProvider {

	/**
	 * One logger for every instance of the class.
	 */
	protected static Logger logger = Logger.getLogger(MobileSDKJSONParser.class);

	protected static final String SIM_ID = "SimId";
	protected static final String TIMEZONE = "Timezone";
	protected static final String OTHER_ID = "OtherId";
	protected static final String HARDWARE_ID = "HardwareId";
	protected static final String WIFI_MAC_ADDRESS = "WiFiMacAddress";
	protected static final String WAP_CLIENT_ID = "WapClientID";
	protected static final String VENDOR_CLIENT_ID = "VendorClientID";
	protected static final String OS_ID = "OsId";
	protected static final String RSA_APPLICATION_KEY = "RsaApplicationkey";
	protected static final String COMPROMISED = "Compromised";
	protected static final String EMULATOR = "Emulator";
	protected static final String PHONE_NUMBER = "PhoneNumber";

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

	private static final String INVALID_JSON = "mobileSdkData parsing error: invalid JSON";

	/** the device the parsed values go into */
	private MobileDevice mobileDevice;

	/**
	 * @param mobileDevice the device the SDK data came with; the parsed values are set on it
	 */
	public MobileSDKJSONParser(MobileDevice mobileDevice) {
		// The parser keeps this one device and writes into it on every call, so repeated calls add
		// to the same object.
		this.mobileDevice = mobileDevice;
	}

	/*
	 * non-Javadoc
	 * @see com.rsa.csd.utils.ParserProvider#parse(java.lang.String)
	 */
	@Override
	public Object parse(String value) {
		// Returns the same device object as parseMobileSDK.
		return parseMobileSDK(value);
	}

	/*
	 * non-Javadoc
	 * @see com.rsa.csd.api.parser.MobileSDKJSONParserProvider#parseMobileSDK(java.lang.String)
	 */
	@Override
	public MobileDevice parseMobileSDK(String json) {
		try {
			// A JSON null parses to a null object and is logged as invalid, like any other input
			// that is not an object.
			Object obj = new JSONParser().parse(json);
			// Valid JSON that is an array or a bare value still fails this test, so it is logged
			// as invalid and the device is left unchanged.
			if (obj instanceof JSONObject) {
				JSONObject jSONObject = (JSONObject) obj;
				// The check keeps the whole object from being turned into text when debug is off.
				if (logger.isDebugEnabled()) {
					logger.debug("Start parsing mobile SDK data from JSON:" + jSONObject.toJSONString());
				}
				// A key given as JSON null reads as missing, so the device keeps its own value. A
				// number or boolean arrives as text, e.g. "Compromised": true sets "true".
				String val = getString(jSONObject, SIM_ID);
				if (val != null) mobileDevice.setSimId(val);
				val = getString(jSONObject, TIMEZONE);
				if (val != null) mobileDevice.setTimezone(val);
				val = getString(jSONObject, OTHER_ID);
				if (val != null) mobileDevice.setOtherId(val);
				val = getString(jSONObject, HARDWARE_ID);
				if (val != null) mobileDevice.setHardwareId(val);
				val = getString(jSONObject, WIFI_MAC_ADDRESS);
				if (val != null) mobileDevice.setWiFiMacAddress(val);
				val = getString(jSONObject, WAP_CLIENT_ID);
				if (val != null) mobileDevice.setWapClientID(val);
				val = getString(jSONObject, VENDOR_CLIENT_ID);
				if (val != null) mobileDevice.setVendorClientID(val);
				val = getString(jSONObject, OS_ID);
				if (val != null) mobileDevice.setOsId(val);
				val = getString(jSONObject, RSA_APPLICATION_KEY);
				if (val != null) mobileDevice.setRsaApplicationkey(val);
				val = getString(jSONObject, COMPROMISED);
				if (val != null) mobileDevice.setCompromised(val);
				val = getString(jSONObject, EMULATOR);
				if (val != null) mobileDevice.setEmulator(val);
				val = getString(jSONObject, PHONE_NUMBER);
				if (val != null) mobileDevice.setPhoneNumber(val);

				// The geolocation is replaced whole, never merged with the device's.
				GeoLocation geoLocation = parseGeoLocation(jSONObject);
				if (geoLocation != null) mobileDevice.setGeoLocation(geoLocation);
			} else {
				logger.error(INVALID_JSON);
			}
		} catch (ParseException e) {
			// The parse fails before any setter runs, so a parse error leaves the device
			// untouched.
			logger.error(INVALID_JSON, e);
		}
		// The same device is returned whether the parse succeeded or failed.
		return mobileDevice;
	}

	/**
	 * Reads the first position of the GeoLocationInfo array; null when there is none.
	 */
	private GeoLocation parseGeoLocation(JSONObject json) {
		Object positions = json.get(POSITIONS);
		// Only the first position counts. A missing or empty array, or a first element that is not
		// an object, gives null and keeps the device's geolocation.
		if (!(positions instanceof JSONArray) || ((JSONArray) positions).isEmpty()
				|| !(((JSONArray) positions).get(0) instanceof JSONObject)) {
			return null;
		}
		JSONObject position = (JSONObject) ((JSONArray) positions).get(0);
		// The GeoLocation setters unbox their argument, so only values present are set.
		GeoLocation geoLocation = new GeoLocation();
		// A position with none of these keys still gives an empty GeoLocation, and that one
		// replaces the device's.
		Double d = getDouble(position, LATITUDE);
		if (d != null) geoLocation.setLatitude(d);
		d = getDouble(position, LONGITUDE);
		if (d != null) geoLocation.setLongitude(d);
		d = getDouble(position, HORIZONTAL_ACCURACY);
		if (d != null) geoLocation.setHorizontalAccuracy(d);
		d = getDouble(position, ALTITUDE);
		if (d != null) geoLocation.setAltitude(d);
		d = getDouble(position, ALTITUDE_ACCURACY);
		if (d != null) geoLocation.setAltitudeAccuracy(d);
		d = getDouble(position, HEADING);
		if (d != null) geoLocation.setHeading(d);
		d = getDouble(position, SPEED);
		if (d != null) geoLocation.setSpeed(d);
		Object n = position.get(TIMESTAMP);
		// longValue truncates a fractional timestamp, e.g. 1234.9 becomes 1234.
		if (n instanceof Number) geoLocation.setTimestamp(Long.valueOf(((Number) n).longValue()));
		n = position.get(STATUS_CODE);
		// intValue keeps only the low 32 bits, so 4294967297 becomes 1.
		if (n instanceof Number) geoLocation.setStatusCode(Integer.valueOf(((Number) n).intValue()));
		return geoLocation;
	}

	/**
	 * The number under the key, integral or not; null when it is missing or not a number.
	 */
	private static Double getDouble(JSONObject json, String key) {
		Object value = json.get(key);
		// Integral JSON numbers are widened here, e.g. 12 becomes 12.0.
		return (value instanceof Number) ? Double.valueOf(((Number) value).doubleValue()) : null;
	}

	/**
	 * The value under the key as text (numbers and booleans too); null when it is missing.
	 */
	private static String getString(JSONObject json, String key) {
		Object value = json.get(key);
		// A nested object or array is returned as its toString text.
		return (value == null) ? null : value.toString();
	}
}
