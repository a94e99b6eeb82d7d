/*
 * Holds a device's request attributes as string key-value pairs, kept either as an encoded string
 * or as a map, each derived lazily from the other. fromString stores only the string, and get or
 * toMap decodes it into the map. fromMap and the public constructor start with a map, and toString
 * encodes it once and caches it. processFingerprint splits a fingerprint string into key=value
 * pairs and stores the pairs whose keys pass isValidAttribute, logging the rest. Call get or toMap
 * before put on a string-built instance, and call toString only after the last put.
 */
package com.rsa.csd.api;

import com.taldania.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class PassMarkDeviceRequest {
	
	/**
	 * These are the attribute keys for the map; put and processFingerprint store a key only when
	 * isValidAttribute accepts it.
	 */
	public static final String ATTR_BINDING = "binding"; 
	public static final String ATTR_BROWSER_STRING = "browserString";
	public static final String ATTR_HTTP_ACCEPT = "http-accept" ;
	public static final String ATTR_HTTP_ACCEPT_LANG = "http-accept-lang";
	public static final String ATTR_HTTP_HEADER_REFERER = "http-referer";
	public static final String ATTR_HTTP_ACCEPT_CHARS = "http-accept-chars";
	public static final String ATTR_HTTP_ACCEPT_ENCODING = "http-accept-encoding";	
	public static final String ATTR_COOKIE_TOKEN = "cookieToken";
	public static final String ATTR_DEVICE_ID = "deviceID";
	public static final String ATTR_FINGER_PRINT_VERSION = "version";
	public static final String ATTR_FINGER_PRINT_BROWSER = "pm_fpua";
	public static final String ATTR_FINGER_PRINT_SCREEN = "pm_fpsc";
	public static final String ATTR_FINGER_PRINT_SOFTWARE = "pm_fpsw";
	public static final String ATTR_FINGER_PRINT_TIMEZONE = "pm_fptz";
	public static final String ATTR_FINGER_PRINT_LANGUAGE = "pm_fpln";
	public static final String ATTR_FINGER_PRINT_LANGUAGE_SYSTEM = "syslang";
	public static final String ATTR_FINGER_PRINT_LANGUAGE_BROWSER = "lang";
	public static final String ATTR_FINGER_PRINT_LANGUAGE_USER = "userlang";
	public static final String ATTR_FINGER_PRINT_JAVA = "pm_fpjv";
	public static final String ATTR_FINGER_PRINT_COOKIE = "pm_fpco";
	public static final String ATTR_FINGER_PRINT_SUPPRESSED = "pm_fpsp";
	public static final String ATTR_FINGER_PRINT = "pm_fp";
	public static final String ATTR_FINGER_PRINT_OS = "pm_os";
	public static final String ATTR_FINGER_PRINT_BROWSER_TYPE = "pm_br";
	public static final String ATTR_FINGER_PRINT_BROWSER_MAJOR_VERSION = "pm_brmjv";
	
	/**
	 * Both timeout keys are on the isValidAttribute whitelist.
	 */
	public static final String ATTR_INTERNAL_TIMEOUT = "pm_inpt";
	public static final String ATTR_EXTERNAL_TIMEOUT = "pm_expt";
	
	public static final String ATTR_FSO_TOKEN = "fsoToken";
	public static final String ATTR_IP_ADDRESS = "ipAddress";
	public static final String ATTR_TIMESTAMP = "timestamp";
	public static final String ATTR_DISABLE_CREDENTIAL = "disableCredential";
	public static final String ATTR_HARDWARE_ID = "hardwareId";
	public static final String ATTR_SIM_ID = "simId";
	public static final String ATTR_OTHER_ID = "otherId";
	public static final String ATTR_CHANNEL_INDICATOR_TYPE = "channelIndicatorType";
	public static final String ATTR_CLIENT_DEFINED_CHANNEL_INDICATOR = "clientDefinedChannelIndicator";
	public static final String ATTR_CLIENT_GEN_COOKIE = "clientGenCookie";
	public static final String ATTR_PHONE_AREA_CODE = "areaCode";
	public static final String ATTR_PHONE_NO = "phoneNumber";
	public static final String ATTR_PHONE_COUNTRY_CODE = "countryCode";
	public static final String ATTR_PHONE_EXTENSION_CODE = "extension";
	public static final String ATTR_WI_FI_MAC_ADDRESS = "wiFiMacAddress";
	public static final String ATTR_RSA_APPLICATION_KEY= "rsaApplicationkey";
	public static final String ATTR_WAP_CLIENT_ID= "wapClientID";
	public static final String ATTR_VENDOR_CLIENT_ID = "vendorClientID";
	public static final String ATTR_OS_ID ="osId";
	public static final String ATTR_DEVICE_PHONE_NUMBER = "devicePhoneId";
	public static final String ATTR_GEO_LOCATION_LONGITUDE = "geoLocationLongitude";
	public static final String ATTR_GEO_LOCATION_LATITUDE ="geoLocationLatitude";
	public static final String ATTR_GEO_LOCATION_HORIZONTAL_ACCURACY="geoLocationHorizontalAccuracy";
	public static final String ATTR_GEO_LOCATION_TIMESTAMP = "geoLocationTimestamp";
	public static final String ATTR_GEO_LOCATION_STATUS_CODE = "geoLocationStatusCode";
	public static final String ATTR_DOM_ELEMENTS_INPUTS = "domElementsInputs";
	public static final String ATTR_DOM_ELEMENTS_INPUTS_COUNT = "domElementsInputsCount";
	public static final String ATTR_DOM_ELEMENTS_FUNCTION_NAMES = "domElementsFunctionNames";
	public static final String ATTR_DOM_ELEMENTS_FUNCTION_COUNT = "domElementsFunctionCount";
	public static final String ATTR_DOM_ELEMENTS_IFRAMES = "domElementsIFRames";
	public static final String ATTR_DOM_ELEMENTS_IFRAMES_COUNT = "domElementsIFRamesCount";
	
	/**
	 * This key is still accepted by isValidAttribute, so put keeps storing it.
	 */
	@Deprecated
	public static final String ATTR_DOM_ELEMENTS_SCRIPTS = "domElementsScripts";
	public static final String ATTR_DOM_ELEMENTS_COLLECTION_STATUS = "domElements";
	public static final String ATTR_DOM_ELEMENTS_EXCLUDED_COUNT = "domElementsExcludedCount";
	public static final String ATTR_DOM_ELEMENTS_EXCLUDED_SIZE = "domElementsExcludedSize";
	public static final String ATTR_DOM_ELEMENTS_TRUNCATED = "domElementsTruncated";
	
	public static final String ATTR_PAGE_ID = "pageId";
	
	/**
	 * Both keys are whitelisted, so processFingerprint stores them like fingerprint keys.
	 */
	public static final String ATTR_JS_EVENTS_STATUS = "manVsMachineCollectionStatus";
	public static final String ATTR_JS_EVENTS_IS_AUTOMATED = "jsEventIsAutomated";
	
	public static final String ATTR_BROWSER_EVENT_REPORT_STATUS = "browserEventReportStatus";
	
	public static final String ATTR_MOBILE_DEVICE_EMULATOR="emulator";
	public static final String ATTR_MOBILE_DEVICE_COMPROMISED="compromised";


	public static final String ATTR_DEVICE_IDENTIFIER_PARAMS = "DEVICE_IDENTIFIER_PARAMS";
		
	/**
	 * Keeps the caller's map itself as the attribute store, so later puts write into that same
	 * map.
	 */
	public static final PassMarkDeviceRequest fromMap(Map<String,String> mapRep) {
		return new PassMarkDeviceRequest(mapRep);
	}
	
	/**
	 * Defers decoding: the string is kept as is until get or toMap asks for the map.
	 */
	public static final PassMarkDeviceRequest fromString(String stringRep) {
		return new PassMarkDeviceRequest(stringRep);
	}
	
	/**
	 * The assert checks for null only when assertions are enabled.
	 */
	private PassMarkDeviceRequest(String stringRep) {
		assert(stringRep != null );
		this.stringRep = stringRep ;
	}
	
	private PassMarkDeviceRequest(Map<String,String> mapRep) {
		assert(mapRep != null );
		this.attrMap = mapRep ;
	}

	/**
	 * Starts with an empty map, so put works at once and toString later encodes whatever was put.
	 */
	public PassMarkDeviceRequest(){
		this.attrMap = new HashMap<String,String>();
	}
	
	
	/**
	 * Reads the cookie token attribute, decoding the string form first if needed.
	 */
	public String getToken() { return get(ATTR_COOKIE_TOKEN); }

	/**
	 * Decodes on first use through buildMap, so a string-built instance can answer lookups; a
	 * missing key yields null.
	 */
	public String get(String attrName) { 
		
		buildMap();
		assert(attrMap != null );
		return attrMap.get(attrName); 
	}
	
	/**
	 * Keys rejected by isValidAttribute are dropped silently. attrMap is null on a string-built
	 * instance until get or toMap runs, so put, and therefore processFingerprint, must come after
	 * one of them.
	 */
	public void put (String key, String value){
		
		assert(attrMap != null );
		
		if (isValidAttribute (key) ){
			attrMap.put(key,value);
		}

	}
	
	/*if  this method is called the object's map has to be initialized*/
	public Map<String,String> toMap() {return buildMap();}

    /**
     * Splits the input on & into pairs and each pair on =. A valid key with no value is only
     * logged. A rejected key is logged at info unless isValidUnusedAttribute recognises it. Every
     * other pair goes into the map through put, so a later pair with the same key replaces an
     * earlier one.
     */
    public void processFingerprint(String deviceprint) {
        String[] devicePrintArray = deviceprint.split("[&]");
        for (int i=0;i<devicePrintArray.length;i++) {
            String devicePrintValue = devicePrintArray[i];
            // Pieces that Utils.isNull reports are skipped with a warning naming their position i.
            if(Utils.isNull(devicePrintValue)){
                logger.warn("Fingerprint pair is null at position: "+i);
                continue;
            }
            // subs[0] always exists because split returns at least one element; a piece like =x
            // gives an empty lhs, which the next check handles.
            String subs[] = devicePrintValue.split("[=]");
            String lhs = subs[0];
            if ( Utils.isNull(lhs) ) {
                logger.warn("The key in this fingerprint pair is null: "+devicePrintValue);
            } else {
                boolean isValidAttribute=isValidAttribute(lhs);
                // A valid key with nothing after the = lands here, because split drops trailing
                // empty strings: pm_fpua= splits into just pm_fpua.
                if (subs.length<2 && isValidAttribute) {
                    // A warning is logged only when the piece is exactly one of the bare screen,
                    // language or timezone keys; other valueless valid keys log at info.
                    if(devicePrintValue.equals("pm_fpsc") || devicePrintValue.equals("pm_fpln") || devicePrintValue.equals("pm_fptz")) {
                        logger.warn("This fingerprint pair is not valid: "+devicePrintValue);
                    } else {
                        logger.info("This fingerprint pair is not valid: "+devicePrintValue);
                    }
                } else if (isValidAttribute) {
                    String rhs = null;
                    //because it might have more than one "=" inside it
                    if(lhs.equals(PassMarkDeviceRequest.ATTR_FINGER_PRINT_SOFTWARE)) {
                        // Removing every occurrence of key= keeps any embedded = signs:
                        // pm_fpsw=a=b gives a=b, where the else branch would give only a.
                        rhs=devicePrintValue.replaceAll(PassMarkDeviceRequest.ATTR_FINGER_PRINT_SOFTWARE+"=", "");
                    } else  if (lhs.equals(PassMarkDeviceRequest.ATTR_FINGER_PRINT_LANGUAGE)) {
                        rhs=devicePrintValue.replaceAll(PassMarkDeviceRequest.ATTR_FINGER_PRINT_LANGUAGE+"=", "");
                    } else {
                       // For all other keys only the text between the first and second = is kept,
                       // so pm_fpua=x=y yields x.
                       rhs = subs[1];
                    }
                    put(lhs, rhs);
                } else {
                    //if it is not a valid attribute, don't save it in as a valid attribute
                    if (!isValidUnusedAttribute(lhs)) {
                        logger.info("The key in this fingerprint pair is not a valid attribute: "+devicePrintValue);
                    }
                }
            }
        }
    }

    /**
     * This is the whitelist of storable keys. It returns true only for a key equal to one of the
     * listed constants, and false for anything Utils.isNull reports or any other text; matching is
     * case-sensitive.
     */
    public static boolean isValidAttribute ( String attribute){
    	if ( Utils.isNull(attribute) ){ return false; }
    	if ( !attribute.equals(PassMarkDeviceRequest.ATTR_BINDING) &&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_BROWSER_STRING) &&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_COOKIE_TOKEN)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_DEVICE_ID)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_FINGER_PRINT_BROWSER) &&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_FINGER_PRINT_SCREEN) &&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_FINGER_PRINT_SOFTWARE) &&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_FINGER_PRINT_TIMEZONE) &&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_FINGER_PRINT_LANGUAGE) &&
    		!attribute.equals (PassMarkDeviceRequest.ATTR_FINGER_PRINT_LANGUAGE_USER)&&
    		!attribute.equals (PassMarkDeviceRequest.ATTR_FINGER_PRINT_LANGUAGE_BROWSER)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_FINGER_PRINT_LANGUAGE_SYSTEM) &&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_FINGER_PRINT_JAVA)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_FINGER_PRINT_COOKIE)&&
    		!attribute.equals (PassMarkDeviceRequest.ATTR_FINGER_PRINT_VERSION)&&
    		!attribute.equals (PassMarkDeviceRequest.ATTR_FINGER_PRINT)&&
    		
    		!attribute.equals(PassMarkDeviceRequest.ATTR_FSO_TOKEN)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_HTTP_ACCEPT)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_HTTP_ACCEPT_LANG)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_HTTP_HEADER_REFERER)&&
    		
    		!attribute.equals(PassMarkDeviceRequest.ATTR_TIMESTAMP)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_DISABLE_CREDENTIAL)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_IP_ADDRESS) &&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_OTHER_ID) &&
    		!attribute.equals (PassMarkDeviceRequest.ATTR_SIM_ID)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_HARDWARE_ID)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_CLIENT_DEFINED_CHANNEL_INDICATOR) &&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_CLIENT_GEN_COOKIE)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_PHONE_AREA_CODE)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_PHONE_NO)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_PHONE_COUNTRY_CODE)&&
    		!attribute.equals( PassMarkDeviceRequest.ATTR_PHONE_EXTENSION_CODE)&&
    		!attribute.equals( PassMarkDeviceRequest.ATTR_CHANNEL_INDICATOR_TYPE)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_WI_FI_MAC_ADDRESS)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_RSA_APPLICATION_KEY)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_WAP_CLIENT_ID)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_VENDOR_CLIENT_ID)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_OS_ID)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_DEVICE_PHONE_NUMBER)&&
    		
    		!attribute.equals(PassMarkDeviceRequest.ATTR_GEO_LOCATION_STATUS_CODE)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_GEO_LOCATION_HORIZONTAL_ACCURACY)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_GEO_LOCATION_LATITUDE)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_GEO_LOCATION_LONGITUDE)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_GEO_LOCATION_TIMESTAMP)&&
    	
    		!attribute.equals(PassMarkDeviceRequest.ATTR_DOM_ELEMENTS_INPUTS)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_DOM_ELEMENTS_INPUTS_COUNT)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_DOM_ELEMENTS_FUNCTION_NAMES)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_DOM_ELEMENTS_FUNCTION_COUNT)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_DOM_ELEMENTS_IFRAMES)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_DOM_ELEMENTS_IFRAMES_COUNT)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_DOM_ELEMENTS_SCRIPTS)&&	
    		!attribute.equals(PassMarkDeviceRequest.ATTR_DOM_ELEMENTS_COLLECTION_STATUS)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_DOM_ELEMENTS_EXCLUDED_COUNT)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_DOM_ELEMENTS_EXCLUDED_SIZE)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_DOM_ELEMENTS_TRUNCATED)&&
   
    		!attribute.equals(PassMarkDeviceRequest.ATTR_FINGER_PRINT_BROWSER_TYPE)&&
    		!attribute.equals (PassMarkDeviceRequest.ATTR_FINGER_PRINT_BROWSER_MAJOR_VERSION)&&
    		!attribute.equals (PassMarkDeviceRequest.ATTR_FINGER_PRINT_OS)&&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_PAGE_ID) &&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_JS_EVENTS_STATUS) &&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_JS_EVENTS_IS_AUTOMATED)&&
    		
    		!attribute.equals(PassMarkDeviceRequest.ATTR_EXTERNAL_TIMEOUT) &&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_INTERNAL_TIMEOUT) &&
    		
    		!attribute.equals(PassMarkDeviceRequest.ATTR_DEVICE_IDENTIFIER_PARAMS) &&
    		
    		!attribute.equals(PassMarkDeviceRequest.ATTR_MOBILE_DEVICE_COMPROMISED) &&
    		!attribute.equals(PassMarkDeviceRequest.ATTR_MOBILE_DEVICE_EMULATOR) &&
    		
    		!attribute.equals(PassMarkDeviceRequest.ATTR_BROWSER_EVENT_REPORT_STATUS)){
    		return false; 
    	}
    	return true;
    	
    }
    
    /*this method initializes the member attrMap*/
    private Map<String,String> buildMap() {
    	       	
    	// Decodes only when no map exists yet, so a map from fromMap, from the constructor or from
    	// an earlier call is reused and never rebuilt from the string.
    	if ( attrMap == null ) {
    		assert(stringRep != null);
             try { 
				// A decode failure is swallowed and leaves an empty map, so every later get
				// returns null instead of throwing.
				attrMap = Utils.decode(stringRep, false);
			} catch (Exception e) {
				attrMap = new HashMap<String, String>();
			}
    	}
    	return attrMap;
    }
 
    /**
     * Lists fingerprint keys that are recognised but never stored; a match only makes
     * processFingerprint skip its info log for that pair.
     */
    private static boolean isValidUnusedAttribute(String attribute){
    	if (StringUtils.isEmpty(attribute))return false;
    	if(attribute.equals("pm_fpan") ||
    	   attribute.equals("pm_fpacn") ||
    	   attribute.equals("pm_fpol") ||
    	   attribute.equals("pm_fposp") ||
    	   attribute.equals("pm_fpup") ||
    	   attribute.equals("pm_fpsaw") ||
    	   attribute.equals("pm_fpspd") ||
    	   attribute.equals("pm_fpsbd") ||
    	   attribute.equals("pm_fpsdx") ||
    	   attribute.equals("pm_fpsdy") ||
    	   attribute.equals("pm_fpslx") ||
    	   attribute.equals("pm_fpsly") ||
    	   attribute.equals("pm_fpsfse") ||
    	   attribute.equals("pm_fpsui") ||
    	   attribute.equals("pm_fpasw")){
    		return true;
    	}else {return false;}
    }
    
    /**
     * Encodes the map on the first call and caches the string, so puts made afterward do not
     * change what later calls return.
     */
    public String toString() {
		if ( stringRep == null) {
			assert(attrMap != null);
			stringRep = Utils.encode(attrMap, false);
		}
		return stringRep;
	}
    
    /**
     * At least one of stringRep and attrMap is set after construction, and whichever is null is
     * filled from the other on demand.
     */
    private String stringRep ;
    private Map<String,String> attrMap;
    private static Logger logger = Logger.getLogger(PassMarkDeviceRequest.class);

}
