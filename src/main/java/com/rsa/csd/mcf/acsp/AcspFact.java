package com.rsa.csd.mcf.acsp;

import com.taldania.utils.DataType;

/**
 * AcspFact
 * A named value that an ACSP reports about an authentication (e.g. "device.aggregator").
 * When a risk fact name is set, the AcspInspector copies the value into the risk session's
 * facts under that name.
 *
 * Two facts are equal when their names are equal, so an AcspFactList holds one fact per name.
 **/
public class AcspFact
{
	/** name of the fact */
	private String name;

	/** value of the fact */
	private Object value;

	/** data type of the value */
	private DataType dataType;

	/** name under which the risk engine sees the value */
	private String riskFactName;

	/**
	 * Instantiates a new acsp fact.
	 *
	 * @param name the fact name
	 * @param value the value
	 * @param dataType the data type of the value
	 */
	public AcspFact(String name, Object value, DataType dataType)
	{
		// The risk fact name starts as null, so the value is not copied into the risk facts until
		// setRiskFactName is called. The data type has no setter and stays as given here.
		this.name = name;
		this.value = value;
		this.dataType = dataType;
	}

	/**
	 * Gets the value.
	 *
	 * @return the value
	 */
	public Object getValue()
	{
		return value;
	}

	/**
	 * Sets the value.
	 *
	 * @param value the new value
	 */
	public void setValue(Object value)
	{
		// Replacing the value leaves the data type as it was.
		this.value = value;
	}

	/**
	 * Gets the risk fact name.
	 *
	 * @return the risk fact name
	 */
	public String getRiskFactName()
	{
		return riskFactName;
	}

	/**
	 * Sets the risk fact name.
	 *
	 * @param riskFactName the new risk fact name
	 */
	public void setRiskFactName(String riskFactName)
	{
		this.riskFactName = riskFactName;
	}

	/**
	 * Facts are equal when their names are equal.
	 *
	 * @param obj the other object
	 *
	 * @return boolean
	 */
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		// Value, data type and risk fact name play no part in equality. Two facts with null names
		// are equal.
		if (!(obj instanceof AcspFact))
		{
			return false;
		}
		String otherName = ((AcspFact)obj).name;
		return (name == null) ? (otherName == null) : name.equals(otherName);
	}

	/**
	 * hashCode, from the name only.
	 *
	 * @return int
	 */
	public int hashCode()
	{
		// This must stay in step with equals: only the name counts, and a null name hashes to 0.
		return (name == null) ? 0 : name.hashCode();
	}

	/**
	 * toString
	 *
	 * @return String
	 */
	public String toString()
	{
		// The value is printed in full.
		return "AcspFact [name = " + name + "; value = " + value + "; dataType = " + dataType
				+ "; riskFactName = " + riskFactName + "]";
	}
}
