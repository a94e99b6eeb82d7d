/*
 * Shared outcome codes (m, n, u, o) and same/diff model codes for the device-print classes.
 * ComponentModel.update picks its map by the same and diff codes. Component.getBucketNames
 * prefixes bin names with m: and n:, the letters of the match and mismatch codes.
 */
package com.taldania.forensic.deviceprintBN;

public class Constants {
	
	public static String match = "m", mismatch = "n", unknown = "u", allother = "o", notApplicable = "NOTAPPLICABLE";
	public static String same = "S", diff = "D"; 
	
	// ComponentDeviant
	public static String modelUas = "Uas";
    public static String modelSoftwareFingerPrint = "SoftwareFingerPrint";

    // ComponentBrowser
    public static String modelScreen = "Screen";

    // ComponentLocale
    public static String modelLanguage = "Language";

    // ComponentPlugin
    public static String modelBrowserPlugin = "BrowserPlugin";

    // ComponentIP
    public static String modelIpGeoCity = "IpGeoCity";
    public static String modelIpISP = "IpISP";

	public static String event_bucket_separator = ":";
	
	
	public static String data_not_applicable = "NOTAPPLICABLE";
}
