package com.rsa.csd.mcf;

/**
 *
 * This string type represents the provisioning status of a 
 * credential.<br/>
 * <br/>
 * The list is as follows:<br/>
 * <br/>
 * <ul>
 * <li>ACTIVE</li> 
 * <li>DISABLED</li> 
 * </ul>
 * 
 */
public class CredentialProvisioningStatus {
	
    private String value;
    public final static String ACTIVE_STRING = "ACTIVE";
    public final static String DISABLED_STRING = "DISABLED";
    
    /**
     * Distinct string copies held in non-final public fields; identity comparison with
     * ACTIVE_STRING is false.
     */
    public static String _ACTIVE = new String(ACTIVE_STRING);
    public static String _DISABLED = new String(DISABLED_STRING);
    
    public static CredentialProvisioningStatus ACTIVE = new CredentialProvisioningStatus(_ACTIVE);
    public static CredentialProvisioningStatus DISABLED = new CredentialProvisioningStatus(_DISABLED);

    protected CredentialProvisioningStatus(String value) {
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
    public static CredentialProvisioningStatus fromValue(String value) throws IllegalStateException {
        if (ACTIVE.value.equals(value)) {
            return ACTIVE;
        } else if (DISABLED.value.equals(value)) {
            return DISABLED;
        }
        else {
            throw new IllegalStateException("Invalid CredentialProvisioningStatus: " + value);
        }
    }
    
    /**
     * Builds the type constant from its string name.
     * @param value The string form of the enumeration constant.
     * @return The enumeration constant associated with value.
     * @exception IllegalStateException Thrown when value cannot 
     * be mapped to an enumeration constant.
     */
    public static CredentialProvisioningStatus fromString(String value) throws IllegalStateException {
        if (ACTIVE_STRING.equals(value)) {
            return ACTIVE;
        } else if (DISABLED_STRING.equals(value)) {
            return DISABLED;
        }
        else {
            throw new IllegalStateException("Invalid CredentialProvisioningStatus: " + value);
        }
    }

}
