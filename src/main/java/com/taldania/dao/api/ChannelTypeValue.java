/*
 * Pairs a channel ID with a channel type name. Equality and hashing use only channelType, so new
 * ChannelTypeValue(1, "A") equals new ChannelTypeValue(2, "A"); channelID is carried but ignored
 * in comparisons.
 */
package com.taldania.dao.api;

import com.taldania.utils.Utils;

public class ChannelTypeValue
{
    private int channelID;

    private String channelType;

    public boolean equals( Object obj )
    {
        boolean bret = true;

        if( obj == null )
        {
            bret = false;
        }
        else
        {
            if( obj instanceof ChannelTypeValue )
            {
                ChannelTypeValue val = ( ChannelTypeValue ) obj;

                bret = Utils.isEqual( this.channelType, val.getChannelType() );
            }
            else
            {
                bret = false;
            }
        }

        return bret;
    }

    public int hashCode()
    {
        // Returns 0 when Utils.isNull holds for channelType, otherwise the string's hash, in line
        // with equals comparing the type alone.
        return ( Utils.isNull( this.channelType ) ) ? 0 : this.channelType.hashCode();
    }

    /**
     * Leaves channelID at 0 and channelType null until the setters run.
     */
    public ChannelTypeValue()
    {
    }

    public ChannelTypeValue( int cid, String sid )
    {
        this.channelID = cid;
        this.channelType = sid;
    }

    public final int getChannelID()
    {
        return this.channelID;
    }

    public final void setChannelID( int val )
    {
        this.channelID = val;
    }

    public final String getChannelType()
    {
        return this.channelType;
    }

    public final void setChannelType( String val )
    {
        this.channelType = val;
    }
    
    public String toString() {        
    		// Ends with a newline, so consecutive values print one per line.
    		return  "channelID = "+this.channelID+", ChannelType = "+ this.channelType+"\n";
    }
}
