package com.rsa.csd.mcf.acsp;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Used to denote the ACSP status.
 *
 */
public class AcspStatus
{
	/** The string map. */
	private static final Map stringActionMap = new HashMap();

	/** The intVal. */
	private int intVal;
	
	/** The string val. */
	private String stringVal;

	    
	/** Active ACSP.*/
	public static final int ACTIVE_CASE = 1;
	
	/** Disabled ACSP.*/
	public static final int DISABLED_CASE = 2;
	
	/** LOCKEDOUT ACSP.*/
	public static final int LOCKEDOUT_CASE = 3;
	
	/** UNLOCKED ACSP.*/
	public static final int UNLOCKED_CASE = 4;
	
	/** PENDING ACSP.*/
	public static final int PENDING_CASE = 5;

	
	/**  Active ACSP.*/
    public static final AcspStatus ACTIVE = new AcspStatus("ACTIVE", ACTIVE_CASE);
    
    /**  Disabled ACSP.*/
    public static final AcspStatus DISABLED = new AcspStatus("DISABLED", DISABLED_CASE);
    
    /**  Locked Out ACSP.*/
    public static final AcspStatus LOCKEDOUT = new AcspStatus("LOCKEDOUT", LOCKEDOUT_CASE);
    
    /**  Unlocked ACSP.*/
    public static final AcspStatus UNLOCKED = new AcspStatus("UNLOCKED", UNLOCKED_CASE);
    
    /** Pending Acsp. */
    public static final AcspStatus PENDING = new AcspStatus("PENDING", PENDING_CASE);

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
	 * @param AcspProvisioningStatus the status to compare
	 *
	 * @return boolean
	 */
	public boolean equals(AcspStatus AcspProvisioningStatus)
	{
		boolean isEqual = false;
		
		
		if (AcspProvisioningStatus == null)
			return isEqual;
		
		// Equality is by switch value, so every status must keep a distinct case number. This
		// overloads Object.equals and does not replace it.
		if (AcspProvisioningStatus.getSwitchValue() == intVal)
			isEqual = true;
		
		return isEqual;
	}

	/**
	 * Returns an AcspStatus, given the string representation.  If null is passed in,
	 * null is returned.
	 *
	 * @param stringRep the string rep
	 *
	 * @return AcspStatus
	 */
	public static AcspStatus fromString(String stringRep)
	{
	    // Exact, case-sensitive lookup of the names given to the constants; anything else returns
	    // null.
	    return stringRep == null ? null: (AcspStatus) stringActionMap.get(stringRep);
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
	 * Instantiates a new acsp status.
	 *
	 * @param stringVal the string val
	 * @param intVal the int val
	 */
    private AcspStatus(String stringVal, int intVal){
	    this.stringVal = stringVal;
	    this.intVal = intVal;
	    // Registration depends on stringActionMap being initialized before the constants, which is
	    // why it is declared first.
	    stringActionMap.put(this.stringVal, this);
	}

	
}
