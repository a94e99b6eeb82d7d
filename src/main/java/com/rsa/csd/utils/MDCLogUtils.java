/*
 * Puts named values into the log4j mapped diagnostic context and clears that context; the tag
 * constants name the keys callers pass in.
 */
package com.rsa.csd.utils;

import java.util.Hashtable;

import org.apache.log4j.MDC;

public class MDCLogUtils {

	public static final String	SESSIONID_TAG		= "sesstag";
	public static final String	CLIENTSESSIONID_TAG	= "clntsessid";
	public static final String	RSAUSERNAME_TAG		= "usertag";
	public static final String	RSAORGNAME_TAG		= "orgtag";
	public static final String	RSADEVICEID_TAG		= "deviceidtag";
	public static final String	RSATRANSID_TAG		= "txidtag";
	public static final String	RSAIP_TAG			= "iptag";
	public static final String	RSAHASHEDIP_TAG		= "hashediptag";
	public static final String	RSAEVENTID_TAG		= "eventidtag";
	public static final String	RSAEVENTTYPE_TAG	= "eventtypetag";
	public static final String	RSATRANSTYPE_TAG	= "txtypetag";

	public static void setLogContext(String contextName, String contextValue) {

		// Calls with a null value, or with a name that fails Utils.isNotNull, are ignored.
		if (com.taldania.utils.Utils.isNotNull(contextName) && contextValue != null) {

			if (contextName.equals(RSAUSERNAME_TAG)) {
				contextValue = com.taldania.utils.Utils.maskUserId(contextValue);
			}

			// An IP tag also stores a SHA2 hash under the hashed IP key, and the plain IP is still
			// stored below.
			if(contextName.equals(RSAIP_TAG)){
				MDC.put(RSAHASHEDIP_TAG, SHA2.SHA2Encoded(contextValue, 0, 0));
			}

			// Callers cannot set the hashed IP tag directly; only the IP branch above writes it.
			if(contextName.equals(RSAHASHEDIP_TAG)){
				return;
			}

			MDC.put(contextName, contextValue);
		}
	}

	public static void clearLogContext() {
		Hashtable mdcCtx = MDC.getContext();
		if (mdcCtx != null)
			mdcCtx.clear();
	}
}
