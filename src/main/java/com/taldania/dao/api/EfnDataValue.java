/*
 * Serializable value for one EFN entry: data type, data value, risk score, version and three
 * timestamps. equals compares all seven fields, matching timestamps by compareTo and treating null
 * as equal only to null. hashCode uses only the data value, data type and version.
 */
package com.taldania.dao.api;

import com.taldania.utils.Utils;

import java.io.Serializable;
import java.sql.Timestamp;

public class EfnDataValue implements Serializable {

    protected Timestamp createDate;
    protected String dataType;
    protected String dataValue;
    protected Timestamp expiryDate;
    protected int riskScore;
    protected int version;
    protected Timestamp localUpdateDate;
 
	/**
     * Default constructor
     */
    public EfnDataValue() {
    	
    }
    
	/**
	 * @param createDate
	 * @param updateDate not stored
	 * @param dataType
	 * @param dataValue
	 * @param expiryDate
	 * @param riskScore
	 * @param localUpdateDate
	 */
	public EfnDataValue(Timestamp createDate, Timestamp updateDate,
			String dataType, String dataValue, Timestamp expiryDate,
			int riskScore, Timestamp localUpdateDate) {
		// updateDate is accepted but discarded, and version is not set, so it stays 0 until
		// setVersion is called.
		super();
		this.createDate = createDate;
		this.dataType = dataType;
		this.dataValue = dataValue;
		this.expiryDate = expiryDate;
		this.riskScore = riskScore;
		this.localUpdateDate = localUpdateDate;
	}

	public Timestamp getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Timestamp createDate) {
		this.createDate = createDate;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDataValue() {
		return dataValue;
	}

	public void setDataValue(String dataValue) {
		this.dataValue = dataValue;
	}

	public Timestamp getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(Timestamp expiryDate) {
		this.expiryDate = expiryDate;
	}

	public Timestamp getLocalUpdateDate() {
		return localUpdateDate;
	}

	public void setLocalUpdateDate(Timestamp localUpdateDate) {
		this.localUpdateDate = localUpdateDate;
	}

	public int getRiskScore() {
		return riskScore;
	}

	/**
	 * The parameter is named riskFactor but assigns riskScore.
	 */
	public void setRiskScore(int riskFactor) {
		this.riskScore = riskFactor;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * Timestamps print as epoch milliseconds via getTime, so nanosecond differences that equals
	 * would detect do not show in the text.
	 */
	@Override
	public String toString() {
		// Any of the three timestamps that is null is printed as null.
		return " createDate = " + (createDate == null ? null : createDate.getTime()) + " ; dataType = "
				+ dataType + " ; dataValue = " + dataValue
				+ " ; expiryDate = " + (expiryDate == null ? null : expiryDate.getTime())
				+ " ; riskScore = " + riskScore
				+ " ; localUpdateDate = " + (localUpdateDate == null ? null : localUpdateDate.getTime())
				+ " ; version = " + version;
	}

	@Override
	public boolean equals(Object arg0) {
		if (arg0 == null)
			return false;
		
		// Any non-null object that is not an EfnDataValue, including null, is unequal.
		if (arg0 instanceof EfnDataValue) {
			EfnDataValue val = (EfnDataValue)arg0;
			
			// Version is checked first, before any field access.
			if (val.version != version)
				return false;
			
			// Timestamp.compareTo includes nanoseconds. Two nulls count as equal; exactly one null
			// makes the objects unequal.
			if (createDate != null) {
				if (val.getCreateDate() == null || createDate.compareTo(val.getCreateDate()) != 0)
					return false;
			} else {
				if (val.getCreateDate() != null)
					return false;
			}
			
			if (expiryDate != null) {
				if (val.getExpiryDate() == null || expiryDate.compareTo(val.getExpiryDate()) != 0) {
					return false;
				}
			} else {
				if (val.getExpiryDate() != null) 
					return false;
			}
			
			if (localUpdateDate != null) {
				if (val.getLocalUpdateDate() == null || localUpdateDate.compareTo(val.getLocalUpdateDate()) != 0)
					return false;
			} else {
				if (val.getLocalUpdateDate() != null)
					return false;
			}
			
			// String fields are compared through Utils.isEqual, not String.equals directly.
			if (Utils.isEqual(dataType, val.getDataType()) == false) {
				return false;
			}
			
			if (Utils.isEqual(dataValue, val.getDataValue()) == false) {
				return false;
			}
			
			if (riskScore != val.getRiskScore()) {
				return false;
			}
			
			return true;
		} else {
			return false;
		}		
	}

	@Override
	public int hashCode() {
		// If either string is null, the hash is 0, so all such objects share one bucket.
		// Otherwise, for example, dataValue "abc", dataType "X" and version 2 hash the string
		// "abcX2".
		if ((dataValue != null) && (dataType != null)) {
			String temp = dataValue + dataType + version;
			return temp.hashCode();
		}
		
		return 0;
	}
}
