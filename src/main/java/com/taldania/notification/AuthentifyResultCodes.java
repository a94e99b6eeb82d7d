/*
 * Names the integer result codes that notification code compares against, so callers can test
 * results by name rather than by literal value. No two constants share a value, so each code maps
 * back to exactly one name.
 */
package com.taldania.notification;

/**
 * Holds only public static final int compile-time constants, which are inlined into the classes
 * that use them. Changing a value therefore means recompiling every class that reads it.
 */
public class AuthentifyResultCodes {
	/**
	 * This is the only constant with value zero.
	 */
	public static final int VC_CONFIRMATION_SUCCESS 		= 0;
	public static final int VC_RES_TIMEOUT 					= 45;
	/**
	 * From here the codes fall into numeric bands by prefix. VC_PROV_ codes are in the 1000s and
	 * VC_SYSTEM_ codes run from 2120 to 2540. The phone, unreachable, session-end, recording and
	 * lookup groups lie between 3101 and 3622.
	 */
	public static final int VC_PROV_OVERLOAD			    = 1010;
	public static final int VC_PROV_ERROR				    = 1020;
	public static final int VC_SYSTEM_DECRYPT			    = 2120;
	public static final int VC_SYSTEM_INVALID_PARAM		    = 2140;
	public static final int VC_SYSTEM_TSOID 			    = 2142;
	public static final int VC_SYSTEM_XML				    = 2510;
	public static final int VC_SYSTEM_PASSWORD			    = 2520;
	public static final int VC_SYSTEM_CLNT_CERT			    = 2530;
	public static final int VC_SYSTEM_TEID				    = 2540;
	public static final int VC_INVALID_PHONE_COUNTRY	    = 3101;
	public static final int VC_INVALID_PHONE_AREA		    = 3102;
	public static final int VC_INVALID_PHONE_AREA_EXCH	    = 3103;
	public static final int VC_INVALID_PHONE_NUMBER		    = 3104;
	public static final int VC_UNREACHABLE_UNASSIGNED	    = 3110;
	public static final int VC_UNREACHABLE_BLOCKED		    = 3111;
	public static final int VC_UNREACHABLE_CONGESTION	    = 3120;
	public static final int VC_UNREACHABLE_NETWORK_PROB     = 3130;
	public static final int VC_UNREACHABLE_SPECIAL_TONE     = 3150;
	public static final int VC_UNREACHABLE_LINE_BUSY	    = 3210;
	public static final int VC_UNREACHABLE_FAX_ANSWERED     = 3220;
	public static final int VC_UNREACHABLE_NO_ANSWER	    = 3230;
	public static final int VC_UNREACHABLE_CALL_FORWARDING	= 3250;
	public static final int VC_SESSION_END_DISCONNECTED	    = 3320;
	public static final int VC_SESSION_END_MALFUNCTION		= 3325;
	public static final int VC_SESSION_END_NO_SOUND			= 3330;
	public static final int VC_SESSION_END_NO_AFFIRMATION	= 3340;
	public static final int VC_SESSION_END_TOO_MANY_HELPS	= 3350;
	public static final int VC_SESSION_END_MAX_RETRIES		= 3360;
	public static final int VC_CONFIRMATION_NUM_FAILURE		= 3420;
	public static final int VC_CHALLENGE_FAILED_VOICEPRINT  = 3450;
	public static final int VC_RECORDING_ERR_NOVOICE_HEARD	= 3510;
	public static final int VC_RECORDING_ERR_TOO_SHORT		= 3520;
	public static final int VC_LOOKUP_ERR_DATA_PROV_ERR		= 3610;
	public static final int VC_LOOKUP_ERR_REACH_DATA_PROV_ERR  = 3612;
	public static final int VC_LOOKUP_ERR_NO_DATA_PROV      = 3614;
	public static final int VC_LOOKUP_ERR_NUMBER_NOT_FOUND	= 3620;
	public static final int VC_LOOKUP_ERR_INVALID_NUMBER	= 3622;
	public static final int VC_SESSION_IN_PROGRESS          = 7000;
	/**
	 * The values are not in ascending order: 15 comes after 7000, and 45 sits near the top. Look a
	 * code up by its value or name, not by its position in the list.
	 */
	public static final int VC_RES_ERROR                    = 15;

}
