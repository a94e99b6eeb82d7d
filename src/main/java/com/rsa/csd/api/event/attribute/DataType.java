/*
 * Defines seven named type constants, each wrapping an uppercase name, and maps incoming names
 * back to those shared instances. The constants are built once when the class loads. fromValue and
 * fromString both test the names in the same order and throw IllegalStateException when nothing
 * matches. ClientDefinedFact compares its data type against these constants with equals to choose
 * how a fact value is converted.
 */
package com.rsa.csd.api.event.attribute;

/**
 * 
 * Class that represents the types of client defined facts.
 * 
 * Types are defined as follows: <BR>
 * <UL>
 * <LI>STRING</LI>
 * <LI>INTEGER</LI>
 * <LI>BOOLEAN</LI>
 * <LI>DOUBLE</LI>
 * <LI>DATE</LI>
 * <LI>FLOAT</LI>
 * <LI>IP</LI>
 * </UL>
 *****************************************************************/
public class DataType {

	private String value;
	
	public final static String _stringString = "STRING";
	public final static String _booleanString = "BOOLEAN";
	public final static String _floatString = "FLOAT";
	public final static String _doubleString = "DOUBLE";
	public final static String _integerString = "INTEGER";
	public final static String _dateString = "DATE";
	public final static String _ipString = "IP";
	
	/**
	 * Each copy is its own String object with the same characters as its literal above, so it is
	 * equal to that literal by equals but not by ==.
	 */
	public static String _string = new String(_stringString);
	public static String _boolean = new String(_booleanString);
	public static String _float = new String(_floatString);
	public static String _double = new String(_doubleString);
	public static String _integer = new String(_integerString);
	public static String _date = new String(_dateString);
	public static String _ip = new String(_ipString);
	

	public static DataType STRING = new DataType(_string);
	public static DataType BOOLEAN = new DataType(_boolean);
	public static DataType FLOAT = new DataType(_float);
	public static DataType DOUBLE = new DataType(_double);
	public static DataType INTEGER = new DataType(_integer);
	public static DataType DATE = new DataType(_date);
	public static DataType IP = new DataType(_ip);
	

	/**
	 * Protected, so instances beyond the seven constants can only be made in this package or in
	 * subclasses, and the lookups never return such instances.
	 */
	protected DataType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	
	public String toString() {
		return this.value;
	}
	

	/**
	 * Matches case-sensitively against each constant's stored value. A null or a lowercase name
	 * such as "string" finds no match and throws.
	 */
	public static DataType fromValue(String value) throws IllegalStateException {

		if (STRING.value.equals(value)) {
			return STRING;
		}
		if (BOOLEAN.value.equals(value)) {
			return BOOLEAN;
		}	
		if (FLOAT.value.equals(value)) {
			return FLOAT;
		}	
		if (DOUBLE.value.equals(value)) {
			return DOUBLE;
		}	
		if (INTEGER.value.equals(value)) {
			return INTEGER;
		}
		if (DATE.value.equals(value)) {
			return DATE;
		}
		if (IP.value.equals(value)) {
			return IP;
		}
		throw new IllegalStateException("Invalid DataType: "+value);
		
	}
	
	 /**
	  * Gives the same mapping as fromValue but tests fixed literals. A null argument reaches the
	  * throw, because each check calls equals on the literal.
	  */
	 public static DataType fromString(String value) throws IllegalStateException {
		 if("STRING".equals(value)) {
			 return STRING;
		 }
		 
		 if("BOOLEAN".equals(value)) {
			 return BOOLEAN;
		 }
		 
		 if("FLOAT".equals(value)) {
			 return FLOAT;
		 }
		 
		 if("DOUBLE".equals(value)) {
			 return DOUBLE;
		 }
		 if("INTEGER".equals(value)) {
			 return INTEGER;
		 }
		 
		 if("DATE".equals(value)) {
			 return DATE;
		 }
		 
		 if("IP".equals(value)) {
			 return IP;
		 }
		 
		 throw new IllegalStateException("Invalid DataType: "+value);
			
		
	 }
	 
	
	/** Standard equals() implementation that is tied to the value attribute.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires an exact class match, so a subclass instance holding "DATE" is not equal to
		// DATE.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final DataType other = (DataType) obj;
		if (value == null) {
			if (other.value != null) {
				return false;
			}
		} else if (!value.equals(other.value)) {
			return false;
		}
		return true;
	}
	

}
