package com.taldania.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumaration of data types.
 */
public class DataType 
{
	/** constants useful for switch operations */
	public static final int CASE_BOOLEAN = 1;
	public static final int CASE_STRING  = 2;
	public static final int CASE_INTEGER = 3;
	public static final int CASE_FLOAT   = 4;
	public static final int CASE_READER  = 5;
	public static final int CASE_OBJECT  = 6;
	public static final int CASE_BINARY  = 7;
	public static final int CASE_NONE    = 8;
    
    /** map of constants via thier string values 
     *  @see  fromString 
     */
    private static final Map stringMap = new HashMap();
	
    /** supported Java data types */
	public static final DataType BOOLEAN = new DataType("BOOLEAN", CASE_BOOLEAN);
	public static final DataType STRING  = new DataType("STRING", CASE_STRING);
	public static final DataType INTEGER = new DataType("INTEGER", CASE_INTEGER);
	public static final DataType FLOAT   = new DataType("FLOAT", CASE_FLOAT);
	public static final DataType READER  = new DataType("READER", CASE_READER);
	public static final DataType OBJECT  = new DataType("OBJECT", CASE_OBJECT);
	public static final DataType BINARY  = new DataType("BINARY", CASE_BINARY);
	public static final DataType NONE    = new DataType("NONE", CASE_NONE);

	/** string value of enumaration */
	private String stringVal;

    /** integer value of enumaration */
	private int intVal;
	
    /**
     * Enumeration constructor
     * @param strval string value of enumaration
     * @param intval integer value of enumaration
     */
    private DataType(String strval, int intval)
	{
		stringVal = strval;
		intVal = intval;
		// Each constant registers itself while the class initializes, so stringMap must be
		// declared above the constants; placed below them, its initializer would run later and
		// drop every entry.
		stringMap.put(stringVal, this);
	}
    
    /**
     * toString
     * @return string value of enumaration
     */
    @Override
    public String toString()
    {
        return stringVal;
    }
    
    /**
     * converts string to enumeration value 
     * @param stringRep the string variant of the enumaration
     * @return constant value
     */
    public static DataType fromString(String stringRep)  
    {
        // Lookup is exact and case sensitive, so "boolean" gives null, just as an unknown or null
        // name does.
        return (stringRep == null) ? null : (DataType) stringMap.get(stringRep);
    }
    
    /**
     * get values useful for switch statements 
     * @returns an integer used to switch over in a case statement.
     */
    public int getSwitchValue()
    {
        // Values run 1 to 8 with no gaps, one per constant, and are what switch statements key on.
        return intVal;
    }
}
