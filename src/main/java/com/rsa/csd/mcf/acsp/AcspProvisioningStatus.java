package com.rsa.csd.mcf.acsp;

import java.util.HashMap;
import java.util.Map;

/**
 * Used to denote the ACSP provisioning status.
 *
 **/
public class AcspProvisioningStatus
{
	/** The string map. */
	private static final Map stringActionMap = new HashMap();

	/** The intVal. */
	private int intVal;
	
	/** The string val. */
	private String stringVal;

	    
	/** Active ACSP. */
	public static final int ACTIVE_CASE = 1;
	
	/** Disable ACSP. */
	public static final int DISABLE_CASE = 2;

	
	/**  Active ACSP. */
    public static final AcspProvisioningStatus ACTIVE = new AcspProvisioningStatus("ACTIVE", ACTIVE_CASE);
    
    /**  Disable ACSP. */
    public static final AcspProvisioningStatus DISABLE = new AcspProvisioningStatus("DISABLED", DISABLE_CASE);

    /**
     * Returns the string.
     *
     * @return String
     */
    public String toString()
	{
		return stringVal;
	}
	
	/**
	 * Convenience for equals.
	 *
	 * @param AcspProvisioningStatu the status to compare
	 *
	 * @return boolean
	 */
	public boolean equals(AcspProvisioningStatus AcspProvisioningStatu)
	{
		boolean isEqual = false;
		if (AcspProvisioningStatu == null)
			return isEqual;
		
		// Compared by switch value only. This overloads rather than overrides Object.equals.
		if (AcspProvisioningStatu.getSwitchValue() == intVal)
			isEqual = true;
		
		return isEqual;
	}

	/**
	 * Returns an AcspProvisioningStatus, given the string representation.  If null is passed in,
	 * null is returned.
	 *
	 * @param stringRep the string rep
	 *
	 * @return AcspProvisioningStatus
	 */
	public static AcspProvisioningStatus fromString(String stringRep)
	{
	    // Lookup is exact and case-sensitive: DISABLE is registered as "DISABLED", and an unknown
	    // string gives null.
	    return stringRep == null ? null: (AcspProvisioningStatus) stringActionMap.get(stringRep);
	}
	
	/**
	 * Gets the switch value.
	 *
	 * @return the switch value
	 */
	public int getSwitchValue(){
	    return intVal;
	}

	/**
	 * Instantiates a new acsp provisioning status.
	 *
	 * @param stringVal the string val
	 * @param intVal the int val
	 */
    private AcspProvisioningStatus(String stringVal, int intVal){
	    this.stringVal = stringVal;
	    this.intVal = intVal;
	    // Each constant registers itself while the class initializes. The map is declared first,
	    // so it already exists when the constants are built.
	    stringActionMap.put(this.stringVal, this);
	}

	
}
