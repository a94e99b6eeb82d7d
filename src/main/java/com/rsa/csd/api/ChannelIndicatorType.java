package com.rsa.csd.api;

/**
 * The ChannelIndicatorType class provides a type-safe enumeration
 * mechanism over a fixed set of channel values.
 * There is no public constructor for the class.
 *
 */
public class ChannelIndicatorType {

    /**
     *  This field is part of the internal implementation and could change at any time.
     */
	public String value;
    
    /**
     * This field is part of the internal implementation and could change at any time.
     */
	public final static String _WEB_String = "WEB";

    /** 
     * This field is part of the internal implementation and could change at any time.
     */
	public final static String _IVR_String = "IVR";
    
    /** 
     * This field is part of the internal implementation and could change at any time.
     */
	public final static String _CALL_CENTER_String = "CALL_CENTER";
    
    /** 
     * This field is part of the internal implementation and could change at any time.
     */
	public final static String _BRANCH_String = "BRANCH";
    
    /** 
     * This field is part of the internal implementation and could change at any time.
     */
	public final static String _ATM_String = "ATM";
    
    /** 
     * This field is part of the internal implementation and could change at any time.
     */
	public final static String _MOBILE_String = "MOBILE";
    
    /** 
     * This field is part of the internal implementation and could change at any time.
     */
	public final static String _OTHER_String = "OTHER";
    
    /**
     * This field is part of the internal implementation and could change at any time.
     */
	public static String _WEB = new String(_WEB_String);

    /** 
     * This field is part of the internal implementation and could change at any time.
     */
	public static String _IVR = new String(_IVR_String);
    
    /** 
     * This field is part of the internal implementation and could change at any time.
     */
	public static String _CALL_CENTER = new String(_CALL_CENTER_String);
    
    /** 
     * This field is part of the internal implementation and could change at any time.
     */
	public static String _BRANCH = new String(_BRANCH_String);
    
    /** 
     * This field is part of the internal implementation and could change at any time.
     */
	public static String _ATM = new String(_ATM_String);
    
    /** 
     * This field is part of the internal implementation and could change at any time.
     */
	public static String _MOBILE = new String(_MOBILE_String);
    
    /** 
     * This field is part of the internal implementation and could change at any time.
     */
	public static String _OTHER = new String(_OTHER_String);

    /**
     * This enumerated value indicates that the Channel used is via a Web Channel
     */
    public static ChannelIndicatorType WEB = new ChannelIndicatorType(_WEB);

    /**
     * This enumerated value indicates that the Channel used is via IVR
     */
    public static ChannelIndicatorType IVR = new ChannelIndicatorType(_IVR);
    
    /**
     * This enumerated value indicates that the Channel used is via a Call Center
     */
    public static ChannelIndicatorType CALL_CENTER = new ChannelIndicatorType(_CALL_CENTER);
    
    /**
     * This enumerated value indicates that the Channel used is via a Branch
     */
    public static ChannelIndicatorType BRANCH = new ChannelIndicatorType(_BRANCH);
    
    /**
     * This enumerated value indicates that the Channel used is via an ATM
     */
    public static ChannelIndicatorType ATM = new ChannelIndicatorType(_ATM);
    
    /**
     * This enumerated value indicates that the Channel used is via a Mobile Channel
     */
    public static ChannelIndicatorType MOBILE = new ChannelIndicatorType(_MOBILE);
    
    /**
     * This enumerated value indicates that the Channel used is not from the list statically defined
     */
    public static ChannelIndicatorType OTHER = new ChannelIndicatorType(_OTHER);

    
    /**
     * Leaves value null; equals on such an instance, or on an argument built this way, throws
     * NullPointerException.
     */
    protected ChannelIndicatorType() {}

    /**
     * This field is part of the internal implementation and could change at any time.
     * @param value This field is part of the internal implementation and could change at any time.
     */
    protected ChannelIndicatorType(String value) { this.value = value; }

    /**
     * This field is part of the internal implementation and could change at any time.
     */
    public String getValue() { return value; }

    /**
     * This field is part of the internal implementation and could change at any time.
     */
    public String toString() { return value; }

    /**
     * This method is part of the internal implementation and could change at any time.
     * @param value This field is part of the internal implementation and could change at any time.
     */
    public static ChannelIndicatorType fromValue(String value) throws IllegalStateException {
        // Compares against the current value fields, so fromValue tracks any change made to them;
        // fromString below uses fixed literals instead.
        if(WEB.value.equals(value))
            return(WEB);
        if(IVR.value.equals(value))
            return(IVR);
        if(CALL_CENTER.value.equals(value))
            return(CALL_CENTER);
        if(BRANCH.value.equals(value))
            return(BRANCH);
        if(ATM.value.equals(value))
            return(ATM);
        if(MOBILE.value.equals(value))
            return(MOBILE);
        if(OTHER.value.equals(value))
            return(OTHER);

        throw new IllegalStateException("Invalid ChannelIndicatorType: " + value);
    }

    /**
     * Given a String representation of this enum, will return back the corresponding enum.
     * @param value Enum to get by string representation. 
     * @return ChannelIndicatorType.
     * @throws IllegalStateException if the string matches no channel
     */
     public static ChannelIndicatorType fromString(String value) throws IllegalStateException {
     	// Fixed literals, so this keeps working even if the public value fields are changed.
     	// Matching is case-sensitive.
     	if("WEB".equals(value))
     		return(WEB);
     	if("IVR".equals(value))
     		return(IVR);
        if("CALL_CENTER".equals(value))
            return(CALL_CENTER);
        if("BRANCH".equals(value))
            return(BRANCH);
        if("ATM".equals(value))
            return(ATM);
        if("MOBILE".equals(value))
            return(MOBILE);
        if("OTHER".equals(value))
            return(OTHER);
 
        throw new IllegalStateException("Invalid ChannelIndicatorType: " + value);
     }

    /**
     * hashCode is not overridden, so equal instances can hash differently and duplicate in HashSet
     * or HashMap.
     */
    @Override
	public boolean equals(Object x) {
	if(x instanceof ChannelIndicatorType) {
	    // Uses the argument's value first, so an argument with a null value throws.
	    return(((ChannelIndicatorType)x).getValue().equals(value));
	}
	return(false);
    }
        
}
