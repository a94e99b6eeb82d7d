package com.taldania.api;

import com.rsa.csd.api.PassMarkUser;
import com.rsa.csd.api.RSAScore;

import java.sql.Timestamp;

/**
 * Represents a contact that can be notified
 */
public class PassMarkContact
{			
	/**
	 * Contact label
	 */
	protected String label = null;
	
	/**
	 * The User this contact references
	 */
	protected PassMarkUser user = null;
	
	/**
	 * Contact channel type. 
	 */
	protected PassMarkChannelType channelType = null;
	
	/**
	 * The address (phone number, email address) of the contact
	 */
	protected String address = null;
	
	/**
	 * The associated Risk Score for this contact 
	 */
	protected RSAScore risk = null;
	
	/**
	 * Indicates that this is the default contact for the channel type
	 */
	protected boolean isDefault = false;
	
	/**
	 * Indicates if this contact is active
	 */
	protected boolean isActive = false;
	
	/**
	 * Set if this is a persisted contact
	 */
	protected boolean isPersistent;
				
	/**
	 * Reference Number
	 */
	protected String refNumber;
	
	/**
	 * Last time this contact was changed in the datastore
	 */
	protected Timestamp lastChanged = null;
	
	/**
	 * Get the channel type
	 */
	public PassMarkChannelType getChannelType()
	{
		return channelType;
	}
		
	/**
	 * Get the reference number
	 */
	public String getReferenceNumber()
	{
		return refNumber;
	}

	/**
	 * Set the reference number
	 */
	public void setReferenceNumber(String referenceNumber)
	{
		this.refNumber = referenceNumber;
	}

	/**
	 * Set the channel
	 * 
	 * @param channelType
	 */
	public void setChannelType(PassMarkChannelType channelType)
	{
		this.channelType = channelType;
	}

	/**
	 * Is the contact active
	 */
	public boolean isActive()
	{
		return isActive;
	}

	/**
	 * Set the active state for the contact
	 */
	public void setActive(boolean isActive)
	{
		this.isActive = isActive;
	}

	/**
	 * Is the contact the default for the associated channel type
	 */
	public boolean isDefault()
	{
		return isDefault;
	}

	/**
	 * Set the default state for the contact
	 */
	public void setDefault(boolean isDefault)
	{
		this.isDefault = isDefault;
	}

	/**
	 * Is the contact persistent
	 */
	public boolean isPersistent()
	{
		return isPersistent;
	}

	/**
	 * Set the persistence state for the contact
	 */
	public void setPersistent(boolean isPersistent)
	{
		this.isPersistent = isPersistent;
	}

	/**
	 * Get the contact label
	 */
	public String getLabel()
	{
		return label;
	}

	/**
	 * Set the contact label
	 */
	public void setLabel(String label)
	{
		this.label = label;
	}

	/**
	 * Get the risk score
	 */
	public RSAScore getRisk()
	{
		return risk;
	}

	/**
	 * Set the risk score
	 */
	public void setRisk(RSAScore risk)
	{
		this.risk = risk;
	}
		
	/**
	 * Return the URL of the contact address
	 */
	public String getUrl()
	{
		// Throws NullPointerException when no channel type is set. A null address yields the text
		// "null", e.g. "mailto:null".
		return channelType.getScheme() + ":" + address;
	}

	/**
	 * Set the contact address, and the channel type when the URL has a scheme
	 */
	public void setUrl(final String url)
	{
		// Splits on the first colon only, so "tel:+1:555" gives scheme "tel" and address "+1:555".
		// A null url throws NullPointerException.
		String[] pieces = url.split(":", 2);
		if (2 == pieces.length)
		{
			this.address = pieces[1];
			// An unrecognized scheme sets the channel type to null, replacing any earlier one, and
			// a later getUrl then fails.
			channelType = PassMarkChannelType.fromScheme(pieces[0]);
		}
		else
		{
			// With no colon the whole string becomes the address and the channel type is left as
			// it was.
			this.address = pieces[0];
		}		
	}

	/**
	 * Get the contact address
	 */
	public String getAddress()
	{
		return address;
	}

	/**
	 * Set the contact address
	 */
	public void setAddress(String address)
	{
		this.address = address;
	}

	/**
	 * Get the User this contact is associated with
	 */
	public PassMarkUser getUser()
	{
		return user;
	}

	/**
	 * Set a user for this contact
	 */
	public void setUser(PassMarkUser user)
	{
		this.user = user;
	}

	/**
	 * @return the lastChanged
	 */
	public Timestamp getLastChanged()
	{
		return lastChanged;
	}

	/**
	 * @param lastChanged the timestamp of the last change to set
	 */
	public void setLastChanged(Timestamp lastChanged)
	{
		this.lastChanged = lastChanged;
	}		

}
