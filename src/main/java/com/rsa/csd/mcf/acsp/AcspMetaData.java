package com.rsa.csd.mcf.acsp;

import com.taldania.utils.DateTimeUtils;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.mcf.McfException;
import com.rsa.csd.mcf.McfUtility;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Meta data externally visible about the ACSP.
 *
 */
public class AcspMetaData
{
    /** Delimiter used between attempt and fail counts*/
    public static final String DELIMITER = "-";

	/**
	 * The acsp account id of the ACSP.
	 */
    private String acspAccountId = null;
    
	/**
	 * The ACSP type.
	 */  
    private AcspType acspType;	    
    
    /**
     * Whether the ACSP is client managed.
     */
    private boolean clientManaged = false ;
	
	/**
	 * The ACSP status.
	 */  
    private AcspStatus acspStatus;
    
    /**
     * The attempt count.
     */        
    private int attemptsCount;
    
    /**
     * The fail count.
     */    
    private int failCount;
    
    /**
     * The created date.
     */    
    private Timestamp created;
    
    /**
     * The date of the last status change.
     */
    private Timestamp lastStatusChangeDate;
    
    /**
     * Date that attempt or failure count was last updated.
     */
    private Date lastUpdatedTryCount;
    
    /**
     * The userKey.
     */
    private UserKey userKey;
    
    /**
     * Id of the ACSP.
     */
    private int acspId;

    /** indicates if acsp is persisted or not */
    private boolean persisted = true;

    /** indicates data is encrypted or not */
    private boolean encrypted = false;

    /** bill flag */
    private boolean billFlag = false;
    
    
    /** String data pairs. **/
	private Map<String,String> stringData;
	
	
    /** Binary data pairs. **/
	private Map<String,byte[]> binaryData;

	
    /**
     * Default constructor.
     */
    public AcspMetaData()
    {
    	//Default creation date to now.
    	this.created = new Timestamp(DateTimeUtils.getCurrentTime().getTime());
    	// New metadata starts DISABLED and must be activated on purpose; the field is set
    	// directly, so setAcspStatus's change stamping is not used here.
    	this.acspStatus = AcspStatus.DISABLED;    	
    	this.lastStatusChangeDate = new Timestamp(DateTimeUtils.getCurrentTime().getTime());
    }

    @Override
    public String toString()
    {
        String acspMetaDataStr =
            "acspAccountId = " + acspAccountId + "; "
            + "acspType = " + acspType + " ; "
            + "acspStatus = " + acspStatus + "; "
            + "failCount = " + failCount + "; "
            + "attemptCount = " + attemptsCount + "; "
            + "acspId = " + acspId;

        return acspMetaDataStr;
    }
    
    /**
     * Returns true if the two ACSPs are of same type.
     * 
     * @param acspMetaData
     */
    public boolean equals(AcspMetaData acspMetaData)
    {
    	// Two entries are equal when they have the same type; the account id, counts and status
    	// are ignored. This is an overload, not Object.equals, so hash-based collections and
    	// List.contains do not use it.
    	boolean isEqual = false;
    	
    	if (acspMetaData != null && this.acspType != null)
    		if (this.acspType.equals(acspMetaData.getAcspType()) )
    			isEqual = true;    		
    	
    	return isEqual;
    }

    /**
     * clones the metadata.
     * 
     * @return AcspMetaData - copy of object.
     */
    public AcspMetaData clone()
    {
    	AcspMetaData cloned = new AcspMetaData();
        cloned.setAcspAccountId(this.acspAccountId);
        cloned.setAcspId(this.acspId);
        try {
			// Status and type are copied through their string forms, so they resolve back to the
			// shared constants. A status copy also stamps the clone's change date, which
			// setLastStatusChangeDate then overwrites below.
			cloned.setAcspStatusString((this.acspStatus != null)?this.acspStatus.toString() : null);
		} catch (McfException e) {
			throw new IllegalStateException("unable to clone acsp status: " + acspStatus.toString(), e);
		}
        
        cloned.setAttemptsCount(this.attemptsCount);        
        cloned.setAcspTypeString((this.acspType != null)?this.acspType.toString() : null);
        cloned.setBillFlag(this.billFlag);
        cloned.setClientManaged(this.clientManaged);
        // Timestamps, the user key and the maps are new objects, so changing them on the clone
        // leaves the source unaffected.
        cloned.setCreated((this.created != null)?new Timestamp(this.created.getTime()) : null);
        cloned.setEncrypted(this.encrypted);
        cloned.setFailCount(this.failCount);
        cloned.setLastStatusChangeDate((this.lastStatusChangeDate != null)?
        		new Timestamp(this.lastStatusChangeDate.getTime()) : null);
        cloned.setPersisted(this.persisted);
        cloned.setUserKey((this.userKey != null)? 
        		new UserKey(this.userKey.getUserName(),this.userKey.getOrgName()) : null);

        // The binary map is a new map, but its byte[] values are still shared with the source.
        cloned.setStringData((this.stringData != null)?new HashMap<String, String>(this.stringData) : null);
        cloned.setBinaryData((this.binaryData != null)?
        		new HashMap<String, byte[]>(this.binaryData) : null);
        // The clone gets the same Date object, so mutating it affects both copies.
        cloned.setLastUpdatedTryCount(this.lastUpdatedTryCount);
        return cloned;
    }
	
	/**
	 * Gets the marshaled counts.
	 *
	 * @return the marshaled counts
	 */
	public String getMarshaledCounts()
	{
		// Stored as attempts, then DELIMITER, then fails; for example 3 attempts and 1 failure
		// give "3-1". unmarshallCounts reads this form back.
		String counts = 
			(attemptsCount + AcspMetaData.DELIMITER + failCount);
		return counts;
	}
	
	/**
	 * Unmarshall counts.
	 *
	 * @param marshalledCounts the marshalled counts
	 * 
	 * @throws McfException the mcf exception
	 */
	public void unmarshallCounts(String marshalledCounts)
		throws McfException
	{
		// Index 0 is the attempt count and index 1 the fail count, matching the order written by
		// getMarshaledCounts.
		int counts[] = McfUtility.unmarshalledCounts(marshalledCounts);
		this.attemptsCount = counts[0];
		this.failCount = counts[1];
	}


	/**
	 * Gets the acsp account id.
	 *
	 * @return the acsp account id
	 */
	public String getAcspAccountId() {
		return acspAccountId;
	}


	/**
	 * Sets the acsp account id.
	 *
	 * @param acspAccountId the new acsp account id
	 */
	public void setAcspAccountId(String acspAccountId) {
		this.acspAccountId = acspAccountId;
	}

	/**
	 * Gets the acsp status.
	 *
	 * @return the acsp status
	 */
	public AcspStatus getAcspStatus() {
		return acspStatus;
	}

	/**
	 * Sets the acsp status.
	 *
	 * @param acspStatus the new acsp status
	 * 
	 * @throws McfException the mcf exception
	 */
	public void setAcspStatus(AcspStatus acspStatus) throws McfException {
		if (acspStatus == null)
			throw new McfException("Supplied acspStatus is null.");
		
		// The change date moves only when the status really changes; setting the same status again
		// keeps the old timestamp.
		if (!(acspStatus.equals(this.acspStatus)))
			this.lastStatusChangeDate = new Timestamp(DateTimeUtils.getCurrentTime().getTime());
		
		this.acspStatus = acspStatus;
	}

	/**
	 * Gets the acsp type.
	 *
	 * @return the acsp type
	 */
	public AcspType getAcspType() {
		return acspType;
	}

	/**
	 * Sets the acsp type.
	 *
	 * @param acspType the new acsp type
	 */
	public void setAcspType(AcspType acspType) {
		this.acspType = acspType;
	}



	/**
	 * Gets the created.
	 *
	 * @return the created
	 */
	public Timestamp getCreated() {
		return created;
	}

	/**
	 * Sets the created.
	 *
	 * @param created the new created
	 */
	public void setCreated(Timestamp created) {
		this.created = created;
	}

	/**
	 * Gets the last status change date.
	 *
	 * @return the last status change date
	 */
	public Timestamp getLastStatusChangeDate() {
		return lastStatusChangeDate;
	}

	/**
	 * Sets the last status change date.
	 *
	 * @param lastStatusChangeDate the new last status change date
	 */
	public void setLastStatusChangeDate(Timestamp lastStatusChangeDate) {
		this.lastStatusChangeDate = lastStatusChangeDate;
	}


	/**
	 * Gets the user key.
	 *
	 * @return the user key
	 */
	public UserKey getUserKey() {
		return userKey;
	}
	
	/**
	 * Sets the user key.
	 *
	 * @param userKey the new user key
	 */
	public void setUserKey(UserKey userKey) {
		this.userKey = userKey;
	}

	/**
	 * Gets the attempts count.
	 *
	 * @return the attempts count
	 */
	public int getAttemptsCount() {
		return attemptsCount;
	}

	/**
	 * Sets the attempts count.
	 *
	 * @param attemptsCount the new attempts count
	 */
	public void setAttemptsCount(int attemptsCount) {
		this.attemptsCount = attemptsCount;
	}

	/**
	 * Gets the fail count.
	 *
	 * @return the fail count
	 */
	public int getFailCount() {
		return failCount;
	}

	/**
	 * Sets the fail count.
	 *
	 * @param failCount the new fail count
	 */
	public void setFailCount(int failCount) {
		this.failCount = failCount;
	}

	/**
	 * Sets the acsp status string.
	 *
	 * @param acspStatusString the new acsp status string
	 * 
	 * @throws McfException the mcf exception
	 */
	public void setAcspStatusString(String acspStatusString) throws McfException {
		// A string that matches no status makes fromString return null, which setAcspStatus
		// rejects with McfException.
		this.setAcspStatus(AcspStatus.fromString(acspStatusString));
	}

	/**
	 * Sets the acsp type string.
	 *
	 * @param acspTypeString the new acsp type string
	 */
	public void setAcspTypeString(String acspTypeString) {
		// An unknown or null string sets the type to null without any error.
		this.setAcspType(AcspType.fromString(acspTypeString));
	}

	/**
	 * Gets the acsp id.
	 *
	 * @return the acsp id
	 */
	public int getAcspId() {
		return acspId;
	}

	/**
	 * Sets the acsp id.
	 *
	 * @param acspId the new acsp id
	 */
	public void setAcspId(int acspId) {
		this.acspId = acspId;
	}

	/**
	 * Checks if is persisted.
	 *
	 * @return true, if is persisted
	 */
	public boolean isPersisted() {
		return persisted;
	}

	/**
	 * Sets the persisted.
	 *
	 * @param persisted the new persisted
	 */
	public void setPersisted(boolean persisted) {
		this.persisted = persisted;
	}

	/**
	 * Checks if is encrypted.
	 *
	 * @return true, if is encrypted
	 */
	public boolean isEncrypted() {
		return encrypted;
	}

	/**
	 * Sets the encrypted.
	 *
	 * @param encrypted the new encrypted
	 */
	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	/**
	 * Checks if is bill flag.
	 *
	 * @return true, if is bill flag
	 */
	public boolean isBillFlag() {
		return billFlag;
	}

	/**
	 * Sets the bill flag.
	 *
	 * @param billFlag the new bill flag
	 */
	public void setBillFlag(boolean billFlag) {
		this.billFlag = billFlag;
	}
	
	/**
	 * Gets the string data.
	 *
	 * @return the string data
	 */
	public Map<String,String> getStringData() {
		return stringData;
	}

	/**
	 * Sets the string data.
	 *
	 * @param stringData the string data
	 */
	public void setStringData(Map<String, String> stringData) {
		this.stringData = stringData;
	}

	/**
	 * Gets the binary data.
	 *
	 * @return the binary data
	 */
	public Map<String,byte[]> getBinaryData() {
		return binaryData;
	}

	/**
	 * Sets the binary data.
	 *
	 * @param binaryData the binary data
	 */
	public void setBinaryData(Map<String, byte[]> binaryData) {
		this.binaryData = binaryData;
	}

	/**
	 * Gets the clientManaged.
	 *
	 * @return the clientManaged
	 */
	public boolean getClientManaged() {
		return clientManaged;
	}

	/**
	 * Sets the clientManaged.
	 * @param clientManaged the clientManaged
	 */
	public void setClientManaged(boolean clientManaged) {
		this.clientManaged = clientManaged;
	}

	/**
	 * @return the lastUpdatedTryCount
	 */
	public Date getLastUpdatedTryCount() {
		return lastUpdatedTryCount;
	}

	/**
	 * @param lastUpdatedTryCount the lastUpdatedTryCount to set
	 */
	public void setLastUpdatedTryCount(Date lastUpdatedTryCount) {
		this.lastUpdatedTryCount = lastUpdatedTryCount;
	}
}
