package com.rsa.csd.utils;

public class Site {
	
	private static int siteID;
	
	/**
	 * Stores the given id in the class-wide static field.
	 */
	public Site(int siteID) {
		// Each new instance overwrites the one shared value, so the last id constructed applies to
		// all callers.
		Site.siteID = siteID;
	}

	public static int getSiteID() {
		return siteID;
	}
}
