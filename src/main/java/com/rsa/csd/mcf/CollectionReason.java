package com.rsa.csd.mcf;

/**
 *
 * This string type represents the reason to invoke the default 
 * AuthCredentialServiceProvider for the purposes of collecting 
 * credentials for the end user.<br/>
 * <br/>
 * The list is as follows:<br/>
 * <br/>
 * <ul>
 * <li>CSR_REQUESTED - credentials collected by a
 * CSR on behalf of the end user</li> 
 * <li>USER_SETTINGS - credentials collected by the end user itself, likely on the self-service UI</li> 
 * <li>FIRST_COLLECTION - credentials collected so the
 * user can perform some action that requires those credentials; for example, when the user, with no credentials, enrolls</li> 
 * <li>REFRESH_AFTER_FAILURE - credentials collected as a
 * result of the system requesting new credentials because an
 * authentication event failed</li> 
 * <li>ADDITIONAL_COLLECTION - credentials
 * collected as a result of the system requesting credentials
 * the system already extracted credentials from.</li>
 * <li>REFRESH_COLLECTION - credentials recollected
 * soon after an initial set of credentials are collected. This may
 * be used when it is suspected that the user may have incorrectly
 * entered the current set of credentials (like when a new
 * password is created).</li>
 * </ul>
 * 
 */
public class CollectionReason {

	  
    private String value;
    public final static String _csrrequestedString = "CSR_REQUESTED";
    public final static String _usersettingsString = "USER_SETTINGS";
    public final static String _firstcollectionString = "FIRST_COLLECTION";
    public final static String _refreshafterfailString = "REFRESH_AFTER_FAILURE";
    public final static String _additionalinfoString = "ADDITIONAL_COLLECTION";
    public final static String _refreshcollectionString = "REFRESH_COLLECTION";

    
    /**
     * new String makes a distinct instance, so these are not reference-equal to the literal
     * constants. Comparisons must use equals, as fromValue and fromString do.
     */
    public static String _csrrequested = new String(_csrrequestedString);
    public static String _usersettings = new String(_usersettingsString);
    public static String _firstcollection = new String(_firstcollectionString);
    public static String _refreshafterfail = new String(_refreshafterfailString);
    public static String _additionalinfo = new String(_additionalinfoString);
    public static String _refreshcollection = new String(_refreshcollectionString);
    
    /**
     * These fields are public and not final, so reassigning one changes what fromValue compares
     * against and returns.
     */
    public static CollectionReason CSR_REQUESTED = new CollectionReason(_csrrequested);
    public static CollectionReason USER_SETTINGS = new CollectionReason(_usersettings);
    public static CollectionReason FIRST_COLLECTION = new CollectionReason(_firstcollection);
    public static CollectionReason REFRESH_AFTER_FAILURE = new CollectionReason(_refreshafterfail);
    public static CollectionReason ADDITIONAL_COLLECTION = new CollectionReason(_additionalinfo);
    public static CollectionReason REFRESH_COLLECTION = new CollectionReason(_refreshcollection);
    

    /**
     * The constructor associated with the class type.
     */
    protected CollectionReason(String value) {
        this.value = value;
    }
    
    /**
     * @return this type's string value.
     */
    public String getValue() {
        return value;
    }

    /**
     * @return the value of this type as a string.
     */
    @Override
    public String toString() {
        return value;
    }


    /**
     * Builds the type constant from a string.
     * @param value The string form of the enumeration constant.
     * @return The enumeration constant associated with value.
     * @exception IllegalStateException Thrown when value cannot 
     * be mapped to an enumeration constant.
     */
    public static CollectionReason fromValue(String value) throws IllegalStateException {
        if (CSR_REQUESTED.value.equals(value)) {
            return CSR_REQUESTED;
        } else if (USER_SETTINGS.value.equals(value)) {
            return USER_SETTINGS;
        } else if (FIRST_COLLECTION.value.equals(value)) {
            return FIRST_COLLECTION;
        } else if (REFRESH_AFTER_FAILURE.value.equals(value)) {
            return REFRESH_AFTER_FAILURE;
        } else if (ADDITIONAL_COLLECTION.value.equals(value)) {
            return ADDITIONAL_COLLECTION;
        } else if (REFRESH_COLLECTION.value.equals(value)) {
            return REFRESH_COLLECTION;
        } else {
            throw new IllegalStateException("Invalid CollectionReason: " + value);
        }
    }
    
    /**
     * Builds the type constant from its string name.
     * @param value The string form of the enumeration constant.
     * @return The enumeration constant associated with value.
     * @exception IllegalStateException Thrown when value cannot 
     * be mapped to an enumeration constant.
     */
    public static CollectionReason fromString(String value) throws IllegalStateException {
        if (_csrrequestedString.equals(value)) {
            return CSR_REQUESTED;
        } else if (_usersettingsString.equals(value)) {
            return USER_SETTINGS;
        } else if (_firstcollectionString.equals(value)) {
            return FIRST_COLLECTION;
        } else if (_refreshafterfailString.equals(value)) {
            return REFRESH_AFTER_FAILURE;
        } else if (_additionalinfoString.equals(value)) {
            return ADDITIONAL_COLLECTION;
        } else if (_refreshcollectionString.equals(value)) {
            return REFRESH_COLLECTION;
        } else {
            throw new IllegalStateException("Invalid CollectionReason: " + value);
        }
    }


	
}
