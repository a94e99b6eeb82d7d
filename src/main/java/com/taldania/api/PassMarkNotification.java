/*
 * Declares the contract for a single notification, the string keys used for its template bindings,
 * and two nested constant classes, Status and ReasonCode. Each constant class works like an
 * enumeration: a private constructor builds every instance once, at class initialization, and
 * files it in two static lookup maps, one by integer value and one by string name. Callers turn
 * stored or transmitted codes back into shared instances through fromValue and fromRep, and
 * readResolve does the same for deserialized copies, so instances can be compared with ==. The
 * interface's mutators declare PassMarkException, so status changes, binding updates and channel
 * assignment can all fail and must be handled by the caller.
 */
package com.taldania.api;

import com.taldania.dao.api.NotificationValue;
import com.taldania.notification.Channel;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkUser;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.mcf.acsp.oob.IOOBAdditionalInfo;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.RequestEntity;

/**
 * Implementations carry status, reason, bindings and transport content for one notification. The
 * getters here declare no checked exception, while every setter and createNotification declares
 * PassMarkException.
 */
public interface PassMarkNotification
{
    
	/**
	 * Interface fields are implicitly public, static and final, so this and the keys below are
	 * compile-time string constants shared by every implementation.
	 */
	public static final String NOTIFICATION_ID_KEY = "NOTIFICATION_ID"; 
	
	/**
	 * NO_OP key indicates whether the processing engine should ignore if the
	 * notification has already been sent.
	 */
	public static final String NO_OP_KEY = "NO_OP";
         
    /**
     * The IN_USE key is used as a lock.  When present the notification is in use 
     */
    public static final String IN_USE = "IN_USE";
    
    /**
     * Key used for channel bindings for ping.
     */
    public static final String NOTIFICATION_PING_KEY = "PING";
    /**
     * The key strings do not follow one pattern: most drop the _KEY suffix of the constant name
     * (CHANNEL_TYPE_KEY is "CHANNEL_TYPE"), but ORG_KEY keeps it. Always look keys up through the
     * constants rather than retyping the text.
     */
    public static final String NOTIFICATION_PING_URL = "PING_URL";  
    public static final String COLLECTION_FLOW_KEY = "COLLECTION_FLOW";
    public static final String CHANNEL_TYPE_KEY    = "CHANNEL_TYPE";
    public static final String MESSAGE_TYPE_KEY    = "MESSAGE_TYPE";
    public static final String TO_ADDRESS_KEY      = "TO_ADDRESS";
    public static final String ORG_KEY             = "ORG_KEY";
    public static final String LOCALE_KEY          = "LOCALE";
    public static final String TEMPLATE_NAME_KEY   = "TEMPLATE_NAME";
    public static final String TO_NAME_KEY         = "TO_NAME";
    public static final String USER_PHRASE_KEY     = "USER_PHRASE";
    public static final String FROM_ADDRESS_KEY    = "FROM_ADDRESS";
    public static final String FROM_NAME_KEY       = "FROM_NAME";
    public static final String CSS_FILE_KEY        = "CSS_FILE";
    public static final String LOGO_FILE_KEY       = "LOGO_FILE";
    public static final String SESSION_KEY          = "SESSION";
    public static final String SUBJECT_KEY          = "SUBJECT";
    public static final String TOKEN_KEY            = "TOKEN";
    public static final String PAYEE_NAME_KEY       = "PAYEE_NAME";
    public static final String PAYEE_ACCOUNT_KEY    = "PAYEE_ACCOUNT";
    public static final String EXPIRATION_PERIOD_KEY = "EXPIRATION_PERIOD";
    public static final String RETURN_URL_KEY       = "RETURN_URL";
    public static final String ONETIME_URL_KEY      = "ONETIME_URL";
    public static final String AUTH_SUCCESS_MESSAGE_KEY      = "AUTH_SUCCESS_MESSAGE";
    public static final String AUTH_FAIL_MESSAGE_KEY         = "AUTH_FAIL_MESSAGE";
    public static final String TEID = "TEID";
    public static final String REPLYTO = "REPLYTO";

    /**
     * Notification statuses
     */
    public static final class Status implements Serializable
    {    
        /**
         * Numeric code used as the valueMap key and as the only field readResolve consults. The
         * shown constants use 0 through 12 with no gaps or repeats, so each number maps to exactly
         * one instance.
         */
        private final int value;
        
        /**
         * Text returned by toString and used as the repMap key. It carries the "Status." prefix,
         * so fromRep("CREATED") returns null and only fromRep("Status.CREATED") finds the
         * constant.
         */
        private final String rep;
        
        /**
         * Set only by the constructor. Ten constants pass true; CREATED, PINGED and UNSENT pass
         * false.
         */
        private boolean isFinal;
        
        /**
         * Raw map from boxed Integer to Status. It is declared above the constants on purpose:
         * static fields initialize in textual order, so the map exists before the first
         * constructor call stores into it. Moving it below the constants would make class
         * initialization fail with a NullPointerException.
         */
        private static final Map valueMap = new HashMap();
        
        /**
         * Raw map from the rep string to Status; it must also stay above the constants for the
         * same initialization-order reason.
         */
        private static final Map repMap = new HashMap();
        
        /**
         * Private, so the constant fields below are the only instances ever registered. A second
         * instance with a repeated value or rep would silently replace the earlier map entry, and
         * lookups would then return the later one.
         */
        private Status(int value, String rep, boolean isFinal)
        {
            this.value = value;
            this.rep = rep;
            this.isFinal = isFinal;
            // The boxed key is compared by Integer.equals, so a later lookup with a fresh new
            // Integer of the same number finds this entry.
            valueMap.put(new Integer(value), this);
            repMap.put(rep, this);
        }
        
        /**
         * Serialization calls this after reading a Status and substitutes the registered constant
         * for the new copy, which keeps == comparisons valid across a round trip. A stream value
         * this class does not register yields null.
         */
        private Status readResolve() throws ObjectStreamException
        {
            // Reuses the public lookup, so deserialization and callers resolve codes the same way.
            return fromValue(value);
        }
        
        public int getValue()
        {
            return value;
        }
        
        public boolean isFinal()
        {
            return isFinal;
        }
        
        /**
         * Direct map lookup. For example, fromValue(2) gives VERIFIED, while fromValue(13) or any
         * negative number gives null, so callers must handle a missing result.
         */
        public static Status fromValue(final int value)
        {
            return (Status) valueMap.get(new Integer(value));
        }
        
        /**
         * Exact, case-sensitive match on the full rep string; a null or unknown string gives null.
         */
        public static Status fromRep(final String rep)
        {
            return (Status) repMap.get(rep);
        }
        
        public String toString()
        {
            return rep;
        }
               
        /**
         * Each constant is paired with a _VALUE int, so switch statements can use the int form and
         * then map back through fromValue.
         */
        public static final int CREATED_VALUE = 0;
        public static final Status CREATED = 
        							new Status(CREATED_VALUE, "Status.CREATED", false);
        public static final int PINGED_VALUE = 1;
        public static final Status PINGED = 
        							new Status(PINGED_VALUE, "Status.PINGED", false);
        public static final int VERIFIED_VALUE = 2;
        public static final Status VERIFIED = 
        							new Status(VERIFIED_VALUE, "Status.VERIFIED", true);
        public static final int DENIED_VALUE = 3;
        public static final Status DENIED = 
        							new Status(DENIED_VALUE, "Status.DENIED", true);
        public static final int UNREACHABLE_VALUE = 4;
        public static final Status UNREACHABLE = 
        							new Status(UNREACHABLE_VALUE, "Status.UNREACHABLE", true);
        public static final int NOT_SUPPORTED_VALUE = 5;
        public static final Status NOT_SUPPORTED = 
        							new Status(NOT_SUPPORTED_VALUE, "Status.NOT_SUPPORTED", true);
        public static final int SYSTEM_ERROR_VALUE = 6;
        public static final Status SYSTEM_ERROR = 
        							new Status(SYSTEM_ERROR_VALUE, "Status.SYSTEM_ERROR", true);
        public static final int UNSENT_VALUE = 7;
        public static final Status UNSENT = 
        							new Status(UNSENT_VALUE, "Status.UNSENT", false);
        public static final int CANCELLED_VALUE = 8;
        public static final Status CANCELLED =
        							new Status(CANCELLED_VALUE, "Status.CANCELLED", true);
        public static final int EXPIRED_VALUE = 9;
        public static final Status EXPIRED = 
        							new Status(EXPIRED_VALUE, "Status.EXPIRED", true);
        public static final int TRANSMITTED_VALUE = 10;
        public static final Status TRANSMITTED = 
        	                        new Status(TRANSMITTED_VALUE, "Status.TRANSMITTED", true);
        public static final int CHALLENGE_SUCCESS_VALUE = 11;
        public static final Status CHALLENGE_SUCCESS = 
                                    new Status(CHALLENGE_SUCCESS_VALUE, "Status.CHALLENGE_SUCCESS", true);
        public static final int CHALLENGE_FAILED_VALUE = 12;
        public static final Status CHALLENGE_FAILED =
                                    new Status(CHALLENGE_FAILED_VALUE, "Status.CHALLENGE_FAILED", true);
    }
    
    /**
     * Notification Reason Codes
     */
    public static final class ReasonCode implements Serializable
    {   
        /**
         * Numeric reason code: the valueMap key and the only field readResolve uses to recover the
         * shared instance.
         */
        private final int value;
        
        /**
         * Display text and repMap key. It is usually "Reason." plus the constant name, but NONE is
         * plain "NONE" and a few constants differ from their names.
         */
        private final String rep;
        
        /**
         * Declared before the constants so it is initialized before any constructor stores into
         * it; the same textual-order rule as in Status applies.
         */
        private static final Map valueMap = new HashMap();
        
        private static final Map repMap = new HashMap();
        
        /**
         * Registers the instance in both maps. As with Status, a repeated value or rep would
         * overwrite the earlier entry without error.
         */
        private ReasonCode(int value, String rep)
        {
            this.value = value;
            this.rep = rep;
            valueMap.put(new Integer(value), this);               
            repMap.put(rep, this);
        }
        
        /**
         * Maps a deserialized copy back to the registered constant through fromValue; a code
         * unknown here comes back as null.
         */
        private ReasonCode readResolve() throws ObjectStreamException
        {
            return fromValue(value);
        }
        
        public int getValue()
        {
            return value;
        }
        
        /**
         * The codes are sparse, so many numbers miss. For example, fromValue(45) gives TIMEOUT,
         * but fromValue(1) gives null because UNKNOWN uses 18.
         */
        public static ReasonCode fromValue(final int value)
        {
            return (ReasonCode) valueMap.get(new Integer(value));
        }
        
        /**
         * Needs the exact rep text, including any prefix; for instance fromRep("NONE") finds NONE,
         * but fromRep("Reason.NONE") returns null.
         */
        public static ReasonCode fromRep(final String rep)
        {
            return (ReasonCode) repMap.get(rep);
        }
              
        public String toString()
        {
            return rep;
        }
        
        /**
         * The codes are not ordered by declaration and not contiguous: the list mixes small
         * numbers, 18, 45 to 52, two negatives and four-digit ranges. Nothing may assume ordering
         * or ranges beyond what fromValue finds.
         */
        public static final int NONE_VALUE = 0;
        public static final ReasonCode NONE = new ReasonCode(NONE_VALUE, "NONE");
        public static final int UNKNOWN_VALUE = 18;
        public static final ReasonCode UNKNOWN = new ReasonCode(UNKNOWN_VALUE, "Reason.UNKNOWN");
        public static final int OPERATOR_REQUEST_VALUE = 2;
        public static final ReasonCode OPERATOR_REQUEST = new ReasonCode(OPERATOR_REQUEST_VALUE, "Reason.OPERATOR_REQUEST");
        public static final int HANGUP_VALUE = 3;
        public static final ReasonCode HANGUP = new ReasonCode(HANGUP_VALUE, "Reason.HANGUP");
        public static final int UNCLEAR_SPEECH_VALUE = 4;
        /**
         * The int constant is named UNCLEAR_SPEECH_VALUE, while the instance and its rep use
         * NOT_SPEAKING_CLEARLY; lookups by rep need "Reason.NOT_SPEAKING_CLEARLY".
         */
        public static final ReasonCode NOT_SPEAKING_CLEARLY = new ReasonCode(UNCLEAR_SPEECH_VALUE, "Reason.NOT_SPEAKING_CLEARLY");
        public static final int CONFIG_ERROR_VALUE = 12;
        public static final ReasonCode CONFIG_ERROR = new ReasonCode(CONFIG_ERROR_VALUE, "Reason.CONFIG_ERROR");
        public static final int TIMEOUT_VALUE = 45;
        public static final ReasonCode TIMEOUT = new ReasonCode(TIMEOUT_VALUE, "Reason.TIMEOUT");
        public static final int PROVIDER_ERROR_VALUE = 46;
        public static final ReasonCode PROVIDER_ERROR = new ReasonCode(PROVIDER_ERROR_VALUE, "Reason.PROVIDER_ERROR");
        
        public static final int PHONE_BUSY_VALUE = 50;
        public static final ReasonCode PHONE_BUSY = new ReasonCode(PHONE_BUSY_VALUE, "Reason.PHONE_BUSY");
        public static final int PHONE_NO_ANSWER_VALUE = 51;
        public static final ReasonCode PHONE_NO_ANSWER = new ReasonCode(PHONE_NO_ANSWER_VALUE, "Reason.PHONE_NO_ANSWER");
        public static final int CALL_FORWARDED_VALUE = 52;
        public static final ReasonCode CALL_FORWARDED = new ReasonCode(CALL_FORWARDED_VALUE, "Reason.CALL_FORWARDED");
        
        /**
         * Negative codes are registered like any other, so fromValue(-3) returns
         * NO_AVAILABLE_PORTS.
         */
        public static final int NO_AVAILABLE_PORTS_VALUE = -3;
        public static final ReasonCode NO_AVAILABLE_PORTS = new ReasonCode(NO_AVAILABLE_PORTS_VALUE, "Reason.NO_AVAILABLE_PORTS");
        
        public static final int CONFIGURATION_PROBLEM_VALUE = -5;
        public static final ReasonCode CONFIGURATION_PROBLEM = new ReasonCode(CONFIGURATION_PROBLEM_VALUE, "Reason.CONFIGURATION_PROBLEM");
        
        /**
         * Provider Exceptions
         */
        //Temporarily Unavailable at provider
        public static final int PROV_SYSTEM_OVERLOAD_VALUE = 1010;
        /**
         * Provider codes sit in the 1000s, apart from PROVIDER_ERROR at 46, which is a separate
         * constant with its own rep.
         */
        public static final ReasonCode PROV_SYSTEM_OVERLOAD = new ReasonCode(PROV_SYSTEM_OVERLOAD_VALUE, "Reason.PROV_SYSTEM_OVERLOAD");
        
        //Provider Error
        public static final int PROV_SYSTEM_ERROR_VALUE = 1020;
        public static final ReasonCode PROV_SYSTEM_ERROR = new ReasonCode(PROV_SYSTEM_ERROR_VALUE, "Reason.PROV_SYSTEM_ERROR");
        
        /**
    	 * SMS Gateway Errors
    	 */
        // Unable to decrypt
        public static final int UNABLE_TO_DECRYPT_VALUE = 2120;
        /**
         * The SMS gateway codes take values 2120 to 2540; fromValue matches only these exact
         * numbers, not the range between them.
         */
        public static final ReasonCode UNABLE_TO_DECRYPT = new ReasonCode(UNABLE_TO_DECRYPT_VALUE, "Reason.UNABLE_TO_DECRYPT");
        
        // Invalid Auth Params
        public static final int INVALID_AUTH_PARAMS_VALUE = 2140;
        public static final ReasonCode INVALID_AUTH_PARAMS = new ReasonCode(INVALID_AUTH_PARAMS_VALUE, "Reason.INVALID_AUTH_PARAMS");
        
        // Invalid TSOID
        public static final int INVALID_TSOID_VALUE = 2142;
        public static final ReasonCode INVALID_TSOID = new ReasonCode(INVALID_TSOID_VALUE, "Reason.INVALID_TSOID");
        
        // Invalid XML 
        public static final int INVALID_XML_VALUE = 2510;
        public static final ReasonCode INVALID_XML = new ReasonCode(INVALID_XML_VALUE, "Reason.INVALID_XML");
                        
        // Invalid Username/Password 
        public static final int INVALID_PASSWORD_VALUE = 2520;
        public static final ReasonCode INVALID_PASSWORD = new ReasonCode(INVALID_PASSWORD_VALUE, "Reason.INVALID_PASSWORD");

        // Invalid Client Certificate
        public static final int INVALID_CLNT_CERT_VALUE = 2530;
        public static final ReasonCode INVALID_CLNT_CERT = new ReasonCode(INVALID_CLNT_CERT_VALUE, "Reason.INVALID_CLNT_CERT");
        
        // Invalid Teid
        public static final int INVALID_TEID_VALUE = 2540;
        public static final ReasonCode INVALID_TEID = new ReasonCode(INVALID_TEID_VALUE, "Reason.INVALID_TEID");

        
        
        /**
    	 * Phone Gateway Errors
    	 */
        /**
         * Telco Errors
         */
    	public static final int INVALID_COUNTRY_CODE_VALUE = 3101;
        /**
         * The phone gateway telco codes run from 3101 to 3220 with gaps, for example 3105 to 3109
         * are unregistered.
         */
        public static final ReasonCode INVALID_COUNTRY_CODE = new ReasonCode(INVALID_COUNTRY_CODE_VALUE, "Reason.INVALID_COUNTRY_CODE");
        
        public static final int INVALID_AREA_CODE_VALUE = 3102;
        public static final ReasonCode INVALID_AREA_CODE = new ReasonCode(INVALID_AREA_CODE_VALUE, "Reason.INVALID_AREA_CODE");
    
        public static final int INVALID_AREA_EXCH_CODE_VALUE = 3103;
        public static final ReasonCode INVALID_AREA_EXCH_CODE = new ReasonCode(INVALID_AREA_EXCH_CODE_VALUE, "Reason.INVALID_AREA_EXCH_CODE");
        
        public static final int INVALID_PHONE_NUMBER_VALUE = 3104;
        public static final ReasonCode INVALID_PHONE_NUMBER = new ReasonCode(INVALID_PHONE_NUMBER_VALUE, "Reason.INVALID_PHONE_NUMBER");
        
        public static final int UNASSIGNED_NUMBER_VALUE = 3110;
        public static final ReasonCode UNASSIGNED_NUMBER = new ReasonCode(UNASSIGNED_NUMBER_VALUE, "Reason.UNASSIGNED_NUMBER");
        
        public static final int BLOCKED_NUMBER_VALUE = 3111;
        public static final ReasonCode BLOCKED_NUMBER = new ReasonCode(BLOCKED_NUMBER_VALUE, "Reason.BLOCKED_NUMBER");
        
        public static final int NETWORK_CONGESTION_VALUE = 3120;
        public static final ReasonCode NETWORK_CONGESTION = new ReasonCode(NETWORK_CONGESTION_VALUE, "Reason.NETWORK_CONGESTION");
        
        public static final int NETWORK_CONN_FAILURE_VALUE = 3130;
        public static final ReasonCode NETWORK_CONN_FAILURE = new ReasonCode(NETWORK_CONN_FAILURE_VALUE, "Reason.NETWORK_CONN_FAILURE");
        
        public static final int SPECIAL_INFO_TONE_VALUE = 3150;
        public static final ReasonCode SPECIAL_INFO_TONE = new ReasonCode(SPECIAL_INFO_TONE_VALUE, "Reason.SPECIAL_INFO_TONE");
    
        public static final int FAX_ANSWERED_VALUE = 3220;
        public static final ReasonCode FAX_ANSWERED = new ReasonCode(FAX_ANSWERED_VALUE, "Reason.FAX_ANSWERED");
        
        /**
         * Internal Errors
         */
        public static final int PHONE_MALFUNCTION_VALUE = 3325;
        /**
         * The internal error codes occupy 3325 to 3520; each is a separate exact key in valueMap.
         */
        public static final ReasonCode PHONE_MALFUNCTION = new ReasonCode(PHONE_MALFUNCTION_VALUE, "Reason.PHONE_MALFUNCTION");
        
        public static final int NO_SOUND_DETECTED_VALUE = 3330;
        public static final ReasonCode NO_SOUND_DETECTED = new ReasonCode(NO_SOUND_DETECTED_VALUE, "Reason.NO_SOUND_DETECTED");
        
        public static final int NO_AFFIRMATION_VALUE = 3340;
        public static final ReasonCode NO_AFFIRMATION = new ReasonCode(NO_AFFIRMATION_VALUE, "Reason.NO_AFFIRMATION");
        
        public static final int TOO_MANY_HELPS_VALUE = 3350;
        public static final ReasonCode TOO_MANY_HELPS = new ReasonCode(TOO_MANY_HELPS_VALUE, "Reason.TOO_MANY_HELPS");
        
        public static final int REACHED_MAX_RETRIES_VALUE = 3360;
        public static final ReasonCode REACHED_MAX_RETRIES = new ReasonCode(REACHED_MAX_RETRIES_VALUE, "Reason.REACHED_MAX_RETRIES");
       
        public static final int CONFIRMATION_NUM_FAILURE_VALUE = 3420;
        public static final ReasonCode CONFIRMATION_NUM_FAILURE = new ReasonCode(CONFIRMATION_NUM_FAILURE_VALUE, "Reason.CONFIRMATION_NUM_FAILURE");
        
        public static final int VOICEPRINT_NOT_VERIFIED_VALUE = 3450;
        public static final ReasonCode VOICEPRINT_NOT_VERIFIED = new ReasonCode(VOICEPRINT_NOT_VERIFIED_VALUE, "Reason.VOICEPRINT_NOT_VERIFIED");
        
        public static final int NO_VOICE_HEARD_VALUE = 3510;
        public static final ReasonCode NO_VOICE_HEARD = new ReasonCode(NO_VOICE_HEARD_VALUE, "Reason.NO_VOICE_HEARD");
            
        public static final int RECORDING_TOO_SHORT_VALUE = 3520;
        public static final ReasonCode RECORDING_TOO_SHORT = new ReasonCode(RECORDING_TOO_SHORT_VALUE, "Reason.RECORDING_TOO_SHORT");
        
        /**
         * Data Provider Errors
         */
        public static final int DATA_PROVIDER_ERROR_VALUE = 3610;
        /**
         * The data provider codes occupy 3610 to 3622 in steps of two or more, so odd neighbours
         * such as 3611 resolve to null.
         */
        public static final ReasonCode DATA_PROVIDER_ERROR = new ReasonCode(DATA_PROVIDER_ERROR_VALUE, "Reason.DATA_PROVIDER_ERROR");
        
        public static final int UNABLE_TO_REACH_DATA_PROV_VALUE = 3612;
        public static final ReasonCode UNABLE_TO_REACH_DATA_PROV = new ReasonCode(UNABLE_TO_REACH_DATA_PROV_VALUE, "Reason.UNABLE_TO_REACH_DATA_PROV");
        
        public static final int NO_DATA_PROV_VALUE = 3614;
        public static final ReasonCode NO_DATA_PROV = new ReasonCode(NO_DATA_PROV_VALUE, "Reason.NO_DATA_PROV");
        
        public static final int NUMBER_NOT_FOUND_VALUE = 3620;
        public static final ReasonCode NUMBER_NOT_FOUND = new ReasonCode(NUMBER_NOT_FOUND_VALUE, "Reason.NUMBER_NOT_FOUND");
        
        public static final int INVALID_NUMBER_VALUE = 3622;
        public static final ReasonCode INVALID_NUMBER = new ReasonCode(INVALID_NUMBER_VALUE, "Reason.INVALID_NUMBER");
        
        public static final int NULL_USER_PHRASE_VALUE = 5666;
        /**
         * The rep string is longer than the constant name, so fromRep("Reason.NULL_USER_PHRASE")
         * returns null; only "Reason.NULL_USER_PHRASE_NOT_ALLOWED" matches.
         */
        public static final ReasonCode NULL_USER_PHRASE = new ReasonCode(NULL_USER_PHRASE_VALUE, "Reason.NULL_USER_PHRASE_NOT_ALLOWED");
    }

    
    /**
     * Cancel the PassMarkNotification
     */
    void	cancel();
    
    /**
     * Get the Notification status
     */
    Status	getStatus();

    /**
     * Get the Polling status
     */
    Status getPollStatus();
    
    /**
     * Get the Notification reason code 
     */
    ReasonCode	getReasonCode();

    /**
     * Get the messageType
     */
    String getMessageType();
    /**
     * Get the key
     */
    String getKey();

    /**
     * Get the locale
     */
    Locale getLocale();

    /**
     * Get the user key
     */
    UserKey getUserKey();

    /**
     * Get the user
     */
    PassMarkUser getUser();
    
    /**
     * Get the template bindings
     * 
     * @param returnBindings a map to copy the bindings into
     * @return a map with the bindings
     */
    Map<String, String> getBindings(Map<String, String> returnBindings);
    
   /**
    * Get the OOB Additional Info
    */
    IOOBAdditionalInfo getAdditionalInfo();
    
    /**
     * Get the messageBindings for Authentify notification
     * 
     * @return a Map of template bindings
     */
    Map<String, String> returnMessageBindings();
    /**
     * Update the notification status with a given state
     */
    void	setStatus(Status status) throws PassMarkException;

    /**
     * Update the Notification status with given state and reason code.
     */
    void	setStatusAndReason(Status status, ReasonCode reason)  throws PassMarkException;
    
    /**
     * set the Authentify Template Bindings
     */
    void setAuthentifyBindings(NameValuePair[] bindingsArray) throws PassMarkException;
    
    /**
     * Get The Authentify Template Bindings
     */
    NameValuePair[] getAuthentifyBindings() throws PassMarkException;
    
    /**
     * Assigns the Channel for this notification; like the other mutators it declares
     * PassMarkException, so callers must handle a failed assignment.
     */
    void setChannel(Channel channel) throws PassMarkException;

    /**
     * getter for message-specific content
     */
    RequestEntity getRequestEntity();

    /**
     * setter for message-specific content
     */
    void setRequestEntity(RequestEntity entity) throws PassMarkException;
    
    /**
     * Create notification
     */
    public void createNotification(String messageType, NotificationValue notifValue) 
    throws PassMarkException ;   

}
