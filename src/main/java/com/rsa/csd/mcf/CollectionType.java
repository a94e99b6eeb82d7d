package com.rsa.csd.mcf;

/**
 *
 * This string type indicates if the typed requested for collection 
 * by an AuthCredentialProvider is required or optional. If 
 * set to REQUIRED_COLLECTION, then the collection cannot be 
 * completed without that credential. If set to 
 * OPTIONAL_COLLECTION, then the collection can be completed 
 * without the credential, and because of that, the response to an 
 * AuthnRequest may or may not include credentials of that type.<br/>
 * <br/>
 * The list is as follows:<br/>
 * <br/>
 * <ul>
 * <li>OPTIONAL_COLLECTION - the requested 
 * credential is an optional one</li> 
 * <li>REQUIRED_COLLECTION - the requested credential
 * is required, and the collection request cannot complete without
 * it</li> 
 * </ul>
 * 
 */
public class CollectionType {

	    private String value;
	    public final static String optionalcollectionString = "OPTIONAL_COLLECTION";
	    public final static String requiredcollectionString = "REQUIRED_COLLECTION";

	    /**
	     * These are copies distinct from the literals and are mutable public fields; compare with
	     * equals.
	     */
	    public static String _optionalcollection = new String(optionalcollectionString);
	    public static String _requiredcollection = new String(requiredcollectionString);
	    
	    public static CollectionType OPTIONAL_COLLECTION = new CollectionType(_optionalcollection);
	    public static CollectionType REQUIRED_COLLECTION = new CollectionType(_requiredcollection);
	    

	    /**
	     * The constructor associated with the class type.
	     */
	    protected CollectionType(String value) {
	        this.value = value;
	    }
	    
	    /**
	     * @return this type's string value.
	     */
	    public String getValue() {
	        return value;
	    }

	    /**
	     * @return the value of this type as a string.
	     */
	    @Override
	    public String toString() {
	        return value;
	    }


	    /**
	     * Builds the type constant from a string.
	     * @param value The string form of the enumeration constant.
	     * @return The enumeration constant associated with value.
	     * @exception IllegalStateException Thrown when value cannot 
	     * be mapped to an enumeration constant.
	     */
	    public static CollectionType fromValue(String value) throws IllegalStateException {
	        if (OPTIONAL_COLLECTION.value.equals(value)) {
	            return OPTIONAL_COLLECTION;
	        } else if (REQUIRED_COLLECTION.value.equals(value)) {
	            return REQUIRED_COLLECTION;
	        } else {
	            throw new IllegalStateException("Invalid CollectionType: " + value);
	        }
	    }
	    
	    /**
	     * Builds the type constant from its string name.
	     * @param value The string form of the enumeration constant.
	     * @return The enumeration constant associated with value.
	     * @exception IllegalStateException Thrown when value cannot 
	     * be mapped to an enumeration constant.
	     */
	    public static CollectionType fromString(String value) throws IllegalStateException {
	        if (optionalcollectionString.equals(value)) {
	            return OPTIONAL_COLLECTION;
	        } else if (requiredcollectionString.equals(value)) {
	            return REQUIRED_COLLECTION;
	        } else {
	            throw new IllegalStateException("Invalid CollectionType: " + value);
	        }
	    }


	
}
