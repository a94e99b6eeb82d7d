package com.taldania.config.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * Type-safe enumeration of config data types; each constant carries a name for fromString and an
 * int for switch statements.
 */
public class ConfigDataType {
    /**
     * case for Boolean
     */
    public static final int CASE_BOOLEAN = 1;

    /**
     * case for String
     */
    public static final int CASE_STRING = 2;

    /**
     * case for Integer
     */
    public static final int CASE_INTEGER = 3;

    /**
     * case for Float
     */
    public static final int CASE_FLOAT = 4;

    /**
     * case for Reader
     */
    public static final int CASE_READER = 5;

    /**
     * case for object
     */
    public static final int CASE_OBJECT = 6;

    /**
     * case for binary content
     */
    public static final int CASE_BINARY = 7;

    /**
     * A map that holds the internal ConfigDataType objects so that fromString
     * returns a single object per String value
     */
    private static final Map stringMap = new HashMap();

    /**
     * data type BOOLEAN
     */
    public static final ConfigDataType BOOLEAN = new ConfigDataType("BOOLEAN", CASE_BOOLEAN);

    /**
     * data type STRING
     */
    public static final ConfigDataType STRING = new ConfigDataType("STRING", CASE_STRING);

    /**
     * data type INTEGER
     */
    public static final ConfigDataType INTEGER = new ConfigDataType("INTEGER", CASE_INTEGER);

    /**
     * data type FLOAT
     */
    public static final ConfigDataType FLOAT = new ConfigDataType("FLOAT", CASE_FLOAT);

    /**
     * data type READER
     */
    public static final ConfigDataType READER = new ConfigDataType("READER", CASE_READER);

    /**
     * data type OBJECT
     */
    public static final ConfigDataType OBJECT = new ConfigDataType("OBJECT", CASE_OBJECT);

    /**
     * data type BINARY
     */
    public static final ConfigDataType BINARY = new ConfigDataType("BINARY", CASE_BINARY);

    /**
	 * short description of the enum.
	 */
	private String stringVal;

	/**
	 * int associated with the enum.
	 */
	private int intVal;

	/**
	 * Constructor. Enforces the "singleton" property.
	 */
	private ConfigDataType( String stringVal, int intVal) {
		this.stringVal = stringVal;
		this.intVal = intVal;
		// Registering every instance lets fromString return the same object, so constants can be
		// compared with ==.
		stringMap.put( stringVal, this);
	}

	public String toString() {
		return this.stringVal;
	}

	public static ConfigDataType fromString( String stringRep) {		
		// Lookup is case sensitive; "boolean" or an unknown name yields null, not an exception.
		return stringRep == null ? null
				: (ConfigDataType) stringMap.get( stringRep);
	}

	/**
	 * Returns a int value representation of this enum.
	 */
	public int getSwitchValue() {
		return this.intVal;
	}
}
