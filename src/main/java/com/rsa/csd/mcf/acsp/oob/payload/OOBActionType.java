/*
 * Defines the four OOB management actions (add, get, delete, update) as shared OOBActionType
 * instances built on ActionType, each carrying a string value and paired with an int code.
 * fromValue and fromString map the same four strings to the same instances. Both throw
 * IllegalStateException for any other input, including null.
 */
package com.rsa.csd.mcf.acsp.oob.payload;

import com.rsa.csd.mcf.acsp.ActionType;

/**
 * This object extends the ActionType to include OOB channel specific ones.
 */
public class OOBActionType extends ActionType{
	
	 /**
	  * This is null for instances made by the public no-argument constructor.
	  */
	 private String value;
	 
	 public static final String ADD_OOB_STRING = "ADD_OOB";
	 public static final String GET_OOB_STRING = "GET_OOB";
	 public static final String DELETE_OOB_STRING = "DELETE_OOB";
	 public static final String UPDATE_OOB_STRING = "UPDATE_OOB";
	 /**
	  * These strings become the values held by the four instances below, and fromValue compares
	  * against those held values, so reassigning one of these fields afterwards does not change
	  * what the lookup accepts.
	  */
	 public static String _ADD_OOB = new String("ADD_OOB");
	 public static String _GET_OOB = new String("GET_OOB");
	 public static String _DELETE_OOB = new String("DELETE_OOB");
	 public static String _UPDATE_OOB = new String("UPDATE_OOB");
	
	 protected OOBActionType(String value) {
		super();
		this.value = value;		
	
	 }

	 public String getValue() {
		  return value;

	 }

	@Override
	public String toString() {
		return value;

	}

	public static OOBActionType fromValue(String value) throws IllegalStateException {
		// equals is called on the stored value, so null input matches nothing and reaches the
		// exception; a match returns the shared instance, and "ADD_OOB" always yields the same
		// ADD_OOB object.
		if (ADD_OOB.value.equals(value)) {
			return ADD_OOB;
		}
		if (GET_OOB.value.equals(value)) {
			return GET_OOB;
		}
		if (DELETE_OOB.value.equals(value)) {
			return DELETE_OOB;
		}
		if (UPDATE_OOB.value.equals(value)) {
			return UPDATE_OOB;
		}
		throw new IllegalStateException("Invalid OOBActionType: " + value);

	}

	public static OOBActionType fromString(String value) throws IllegalStateException {
		
		// Matches against the final constants and gives the same results as fromValue for the four
		// standard strings.
		if (ADD_OOB_STRING.equals(value)) {
			return ADD_OOB;
		}
		if (GET_OOB_STRING.equals(value)) {
			return GET_OOB;
		}
		if (DELETE_OOB_STRING.equals(value)) {
			return DELETE_OOB;
		}
		if (UPDATE_OOB_STRING.equals(value)) {
			return UPDATE_OOB;
		}
		throw new IllegalStateException("Invalid OOBActionType: " + value);
		
	}
	/**
	 * Static fields initialize in textual order, so the value strings above are already set when
	 * these instances are built.
	 */
	public static OOBActionType ADD_OOB = new OOBActionType(_ADD_OOB);
	 public static OOBActionType GET_OOB = new OOBActionType(_GET_OOB);
	 public static OOBActionType DELETE_OOB = new OOBActionType(_DELETE_OOB);
	 public static OOBActionType UPDATE_OOB = new OOBActionType(_UPDATE_OOB);

 /**
  * One integer code per action, 201 to 204 in the order add, get, delete, update.
  */
 public static final int ADD_OOB_CASE = 201;
 public static final int GET_OOB_CASE = 202;
 public static final int DELETE_OOB_CASE = 203;
 public static final int UPDATE_OOB_CASE = 204;

	 /**
	  * Leaves value null, so getValue and toString return null, and the instance is not one of the
	  * four shared ones that the lookups return.
	  */
	 public OOBActionType() {
	 }

}
