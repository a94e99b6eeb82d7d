/*
 * Holds one ACSP account record for a user: identifiers, status, creation and status-change
 * timestamps, a counts string and a string or binary payload. equals compares every data field,
 * using Arrays.equals for the byte array. hashCode is computed once by reflection and cached, so
 * the cached value does not change if fields are set afterwards. toString decodes binaryData as
 * UTF-8 for display.
 */
package com.rsa.csd.dao.api.value;

import com.rsa.csd.api.UserKey;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class AcspValue
{
	private int acspID;
	private UserKey userKey;
	private Integer userId;
	private String acspName;
    private String acspAccountId;
    private String status;
    private String counts;				// This is used by each ACSP for own purposes
    private Timestamp created;
    private Timestamp lastStatusChangeDate;
    private String stringData;
    private byte[] binaryData;	
	/**
	 * Cache for hashCode(); 0 means not yet computed. If the reflected hash happens to be 0, it is
	 * recomputed on every call. During the first computation this field itself is read by
	 * reflection as 0.
	 */
	private int hashCode = 0;
	private Date lastUpdatedTryCount;
	
    
   

	public String toString()
    {
        try
        {
            // Omits acspID and the cached hash. UTF-8 is a charset every Java platform must
            // support, so the catch below is not reached in practice.
            return
                "userKey = "+userKey+
                "; userId = "+userId+
                "; acspName = "+acspName+
                "; acspAccountId = "+acspAccountId+
                "; status = "+status+
                "; counts = "+counts+
                "; created = "+created+
                "; lastStatusChangeDate = "+lastStatusChangeDate+
                "; stringData = "+( stringData != null ? stringData : null )+
                "; binaryData = "+( binaryData != null ? new String(binaryData,"utf-8") : null )+
                "; lastUpdatedTryCount = "+lastUpdatedTryCount;
        }
        catch( UnsupportedEncodingException ex )
        {
            throw new IllegalArgumentException("unsupported encoding", ex);
        }
    }

	public boolean equals(Object obj)
	{
		if( this == obj )
		{
			return true;
		}

		// Comparing getClass means an instance of a subclass never equals a plain AcspValue, which
		// keeps equals symmetric.
		if( obj == null || getClass() != obj.getClass() )
		{
			return false;
		}

		final AcspValue that = (AcspValue)obj;

		// The primitive id is checked first. Each reference field after it treats two nulls as
		// equal and a null against a non-null as different.
		if ( acspID!=that.acspID )
		{
			return false;
		}
		if ( acspAccountId != null ? !acspAccountId.equals(that.acspAccountId) : that.acspAccountId != null )
		{
			return false;
		}
		if ( acspName != null ? !acspName.equals(that.acspName) : that.acspName != null )
		{
			return false;
		}
		// Compares array contents rather than references; two null arrays count as equal.
		if ( !Arrays.equals(binaryData,that.binaryData))
		{
			return false;
		}
		if ( counts != null ? !counts.equals(that.counts) : that.counts != null )
		{
			return false;
		}
		if ( created != null ? !created.equals(that.created) : that.created != null )
		{
			return false;
		}
		if ( lastStatusChangeDate != null ? !lastStatusChangeDate.equals(that.lastStatusChangeDate) : that.lastStatusChangeDate != null)
		{
			return false;
		}
		if ( status != null ? !status.equals(that.status) : that.status != null )
		{
			return false;
		}
		if ( stringData != null ? !stringData.equals(that.stringData) : that.stringData != null )
		{
			return false;
		}
		if ( userId != null ? !userId.equals(that.userId) : that.userId != null )
		{
			return false;
		}
		if ( userKey != null ? !userKey.equals(that.userKey) : that.userKey != null )
		{
			return false;
		}
		if ( lastUpdatedTryCount != null ? !lastUpdatedTryCount.equals(that.lastUpdatedTryCount) : that.lastUpdatedTryCount != null )
		{
			return false;
		}

		return true;
	}
	
 
    


	public Date getLastUpdatedTryCount() {
		return lastUpdatedTryCount;
	}

	public void setLastUpdatedTryCount(Date lastUpdatedTryCount) {
		this.lastUpdatedTryCount = lastUpdatedTryCount;
	}

	/**
	 * The first call reflects over the non-static fields and stores the result, say 12345. Later
	 * calls return 12345 even after, for example, setStatus changes status, while equals would
	 * then report the object as different from its former state.
	 */
	public int hashCode()
	{
		if( hashCode == 0 )
		{
			hashCode = HashCodeBuilder.reflectionHashCode( this );
		}

		return hashCode;
	}
	
	public Timestamp getCreated() {
		return created;
	}
	public void setCreated(Timestamp created) {
		this.created = created;
	}
	public Timestamp getLastStatusChangeDate() {
		return lastStatusChangeDate;
	}
	public void setLastStatusChangeDate(Timestamp lastStatusChangeDate) {
		this.lastStatusChangeDate = lastStatusChangeDate;
	}
	public String getAcspAccountId() {
		return acspAccountId;
	}
	public void setAcspAccountId(String acspAccountId) {
		this.acspAccountId = acspAccountId;
	}
	public String getAcspName() {
		return acspName;
	}
	public void setAcspName(String acspName) {
		this.acspName = acspName;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}


	public UserKey getUserKey() {
		return userKey;
	}

	public void setUserKey(UserKey userKey) {
		this.userKey = userKey;
	}
	
	public Integer getUserId()
	{
		return userId;
	}
	
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	
	public String getCounts() {
		return counts;
	}
	public void setCounts(String counts) {
		this.counts = counts;
	}
	public void setAcspID(int acspID) {
		this.acspID = acspID;
	}

	public int getAcspID() {
		return acspID;
	}

	public String getStringData()
	{
		return stringData;
	}

	public void setStringData(String inStringData)
	{
		stringData = inStringData;
	}

	public byte[] getBinaryData()
	{
		return binaryData;
	}

	public void setBinaryData(byte[] inBinaryData)
	{
		binaryData = inBinaryData;
	}
}
