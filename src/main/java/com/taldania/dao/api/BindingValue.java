/*
 * Holds one binding between a device ID and a user ID, with a description, an int duration, a
 * one-letter type, creation and last-used timestamps, and two free-form info strings. It is a
 * serializable bean. Its equals compares every field, while hashCode reads only the device ID, so
 * bindings that differ only in other fields share a hash bucket.
 */
package com.taldania.dao.api;

import com.taldania.utils.Utils;

import java.io.Serializable;
import java.sql.Timestamp;

public class BindingValue implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String deviceID;
    
    /**
     * Boxed, so it may be null; equals treats two null user IDs as equal.
     */
    private Integer userId;
    
    private String description;

    private int duration;

    /**
     * setType stores any string unchecked; PERMANENT, SESSION and TEMPORARY below are the three
     * codes this class defines.
     */
    private String type;

    /**
     * crDate and lastUsed are compared in equals with Timestamp.compareTo. Two values match only
     * when both the millisecond and nanosecond parts agree, and null matches only null.
     */
    private Timestamp crDate;

    private Timestamp lastUsed;

    /**
     * bindInfo1 and bindInfo2 take part in equals like every other field but are read nowhere else
     * in this class.
     */
    private String bindInfo1;

    private String bindInfo2;

    // ---------------------- Binding Types --------------------------
    /**
	 * Binding is PERMANENT.
	 */
public static final String PERMANENT = "P";

/**
 * Binding is SESSION specific.
 */
public static final String SESSION = "S";

/**
 * Binding is TEMPORARY.
 */
public static final String TEMPORARY = "T";
      

    // ---------------------- Binding Types --------------------------

    
	public final String getDeviceID()
    {
        return this.deviceID;
    }

	
    public final void setDeviceID( String val )
    {
        this.deviceID = val;
    }
    
    
    /**
     * Returns the binding description.
     * 
     * @return the binding description.
     */
    public String getDescription()
    {
        return this.description;
    }
    
    /**
     * Set the binding description.
     * 
     * @param description the binding description.
     */
    public void setDescription(String description)
    {
      this.description = description;
    }

    
    /**
     * A plain int compared with == in equals; no unit is defined here.
     */
    public final int getDuration()
    {
        return this.duration;
    }

    
    public final void setDuration( int val )
    {
        this.duration = val;
    }

    
    public final String getType()
    {
        return this.type;
    }

    
    public final void setType( String val )
    {
        this.type = val;
    }

    
    public final Timestamp getCrDate()
    {
        return this.crDate;
    }

    
    public final void setCrDate( Timestamp val )
    {
        this.crDate = val;
    }

    
    public final Timestamp getLastUsed()
    {
        return this.lastUsed;
    }

    
    public final void setLastUsed( Timestamp val )
    {
        this.lastUsed = val;
    }

    /**
     * returns the user id associated with this binding
     * @return Integer
     */
    
    public final Integer getUserId()
    {
        return this.userId;
    }

    
    /**
     * sets the user id associated with this binding
     * @param uid  Integer
     */
    public final void setUserId( Integer uid )
    {
        this.userId = uid;
    }

    
    /**
     * returns bindInfo1
     * @return String
     */
    
    public final String getBindInfo1()
    {
        return this.bindInfo1;
    }

    
    /**
     * sets bindInfo1
     * @param val
     */
    
    public final void setBindInfo1( String val )
    {
        this.bindInfo1 = val;
    }

    
    /**
     * returns bindInfo2
     * @return String
     */
    public final String getBindInfo2()
    {
        return this.bindInfo2;
    }

    
    /**
     * sets bindInfo2
     * @param val
     */
    
    public final void setBindInfo2( String val )
    {
        this.bindInfo2 = val;
    }

    
    public boolean equals( Object obj )
    {
        // Starts true so that, once every earlier field has matched, the final userId comparison
        // alone decides. Each mismatch returns at once.
        boolean bret = true;

        if( obj == null )
        {
            bret = false;
        }
        else
        {
            if( obj instanceof BindingValue )
            {
                BindingValue val = ( BindingValue ) obj;

                // Fields are checked in a fixed order: bindInfo1, bindInfo2, description and
                // deviceID through Utils.isEqual, then duration with ==, then type. The first
                // mismatch ends the comparison.
                bret = Utils.isEqual( bindInfo1, val.getBindInfo1() );
                if( !bret )
                {
                    return bret;
                }
                
                bret = Utils.isEqual(bindInfo2, val.getBindInfo2() );
                if (!bret) 
                {
                    return bret;
                }
                
                bret = Utils.isEqual(this.description, val.getDescription());
                if (!bret) {
                    return bret;                    
                }
                
                if (Utils.isEqual(deviceID, val.getDeviceID()) == false) {
                    return false;                    
                }
                
                bret = (this.duration == val.getDuration());
                if (!bret) {
                    return bret;                    
                }
                
                bret = Utils.isEqual(this.type, val.getType());
                if (!bret) {
                    return bret;                    
                }
                
                // Timestamps: both null counts as equal, exactly one null returns false, and when
                // both are set they must compare to zero. For example, two bindings alike in every
                // field except that one has lastUsed null are unequal.
                if ( this.crDate != null ) 
                {
                    if (val.getCrDate() != null) 
                    {
                        bret = ( this.crDate.compareTo( val.getCrDate() ) == 0 );
                        
                        if( !bret )
                        {
                            return bret;
                        }
                    }
                    else 
                    {
                        return false;                        
                    }
                    
                }
                else 
                {
                    if (val.getCrDate() != null) 
                    {
                        return false;                        
                    }
                }
                
                if (lastUsed != null) 
                {
                    if (val.getLastUsed() != null) {
                        
                        bret = (this.lastUsed.compareTo(val.getLastUsed()) == 0);

                        if( !bret )
                        {
                            return bret;
                        }
                    }
                    else 
                    {
                        return false;                        
                    }                    
                }
                else 
                {
                    if (val.getLastUsed() != null) 
                    {
                        return false;                        
                    }
                }
                
                // userId uses Integer.equals, so two boxed values of 5 match even when they are
                // different objects.
                if( this.userId != null )
                {
                    bret = this.userId.equals( val.getUserId() );
                }
                else if( val.getUserId() == null )
                {
                    bret = true;
                }
                else
                {
                    bret = false;
                }
            }
            else
            {
                // A non-null object of another type is never equal.
                bret = false;
            }
        }

        return bret;
    }

    public int hashCode() {

    	// Only deviceID is hashed, giving 0 when Utils.isNull holds for it. Changing deviceID
    	// while the binding is a HashSet member or HashMap key leaves it filed under its old hash.
    	return ( Utils.isNull(this.deviceID) ) ? 0 : this.deviceID.hashCode();

    	}
    
    
}
