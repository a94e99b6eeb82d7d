/*
 * Describes one contact channel of a user: the owner's key and numeric user ID, the channel type,
 * ID, label and address, a risk score, a default flag, a status and a source, plus a last-changed
 * timestamp. It is a plain bean with no equals or hashCode override, so two instances compare by
 * identity.
 */
package com.taldania.dao.api;

import com.rsa.csd.api.UserKey;

import java.sql.Timestamp;

public class ContactsValue {

    private int contactID;

    private int userID;

    private String ChannelType;

    private int channelID;

    private String channelLabel;

    private String channelAddress;

    /**
     * A plain int; this class checks no range.
     */
    private int riskScore;

    /**
     * Stored as a String, not a boolean; this class defines no allowed values.
     */
    private String isDefault;

    private int status;

    private String source;

    /**
     * The owner's key, kept apart from the numeric userID field; the full constructor takes it as
     * its first argument.
     */
    private UserKey orgUserName;
    
    private Timestamp lastChanged;
    
    /**
     * Leaves every int at 0 and every reference null.
     */
    public ContactsValue() {

    }

    
    /**
     * Arguments come in this order: key, contactID, userID, channel type, channelID, label,
     * address, risk score, default flag, status, source. Several ints sit next to each other, so
     * swapping two of them still compiles. lastChanged is not set here and stays null.
     */
    public ContactsValue( UserKey uname, int cid, int uid, String typeid, int chid, String clabel, String caddr,

    int scoreval, String defFlag, int stval, String src ) {
        this.orgUserName = uname;
        this.contactID = cid;
        this.userID = uid;
        this.ChannelType = typeid;
        this.channelID = chid;
        this.channelLabel = clabel;
        this.channelAddress = caddr;
        this.riskScore = scoreval;
        this.isDefault = defFlag;
        this.status = stval;
        this.source = src;
    }


    public final UserKey getOrgUserName()
    {
        return this.orgUserName;
    }


    public final void setOrgUserName( UserKey val )
    {
        this.orgUserName = val;
    }


    public final String getChannelAddress() {
        return this.channelAddress;

    }

    

    public final void setChannelAddress( String val ) {
        this.channelAddress = val;

    }

    

    public final int getChannelID() {
        return this.channelID;

    }

    

    public final void setChannelID( int val ) {
        this.channelID = val;

    }

    

    public final String getChannelLabel() {
        return this.channelLabel;

    }

    

    public final void setChannelLabel( String val ) {
        this.channelLabel = val;

    }

    

    public final int getContactID() {
        return this.contactID;

    }

    

    public final void setContactID( int val ) {
        this.contactID = val;

    }

    

    public final String getIsDefault() {
        return this.isDefault;

    }

    

    public final void setIsDefault( String val ) {
        this.isDefault = val;

    }

    

    public final int getRiskScore() {
        return this.riskScore;

    }

    

    public final void setRiskScore( int val ) {
        this.riskScore = val;

    }

    

    public final String getSource() {
        return this.source;

    }

    

    public final void setSource( String val ) {
        this.source = val;

    }

    

    public final int getStatus() {
        return this.status;

    }

    

    public final void setStatus( int val ) {
        this.status = val;

    }

    

    public final int getUserID() {
        return this.userID;

    }

    

    public final void setUserID( int val ) {
        this.userID = val;

    }



	public final String getChannelType() {
		return this.ChannelType;
       }

	

	public final void setChannelType(String ChannelType) {
		this.ChannelType = ChannelType;
	}
    
    public String toString() {        
		// Lists every field except lastChanged and ends with a newline.
		return "UserName = "+this.orgUserName+", userid = "+this.userID+", channelID = "+this.channelID+", "
		+ "ChannelType = "+ this.ChannelType+", contactID = "+this.contactID+", channelLabel = "+this.channelLabel+", channelAddress = "+this.channelAddress+","
		+ " riskScore = "+this.riskScore+", isDefault = "+this.isDefault+","
				+ " status = "+this.status+", source = "+this.source+"\n";
     }


	public Timestamp getLastChanged() {
		return this.lastChanged;
	}


	public void setLastChanged(Timestamp lastChanged) {
		this.lastChanged = lastChanged;
	}

}
