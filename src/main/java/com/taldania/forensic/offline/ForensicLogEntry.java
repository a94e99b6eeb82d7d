package com.taldania.forensic.offline;

import java.util.HashMap;

public class ForensicLogEntry {
	
	public   static final int  	TIMESTAMP_POSITION = 0;
	public   static final int  	SESSION_ID_POSITION = 2;
	public   static final int  	DATA_FIELD_POSITION = 4;
	
	private String version;

	private String sessionID;
	
	private String lineType;
	 
	private String rawData = null;
	
	private String [] elements;
	
	private String [] nameValuePairs;
	
	HashMap loggedFacts = null;
	
	private boolean valid = false;

	
	
	public ForensicLogEntry( String input){
		super();
		validate( input);
	}
	
    
    
    private void validate( String input ){
        
        if (input == null) {  
            return;
        }
        
        /**
		 * Split the Log entry first on Pipe.
		 * 
		 * 1st element should  be timeStamp, 3rd should be target session id and the data field
		 * may be delimited with [ ]
		 * 
		 */

		elements = RegExUtil.pipePattern.split( input,4 );

        if (elements == null || elements.length <= 2) {  
            return;
        }
        
       
        // Only elements 0 to 2 are checked, so a line with exactly three pipe fields reaches
        // elements[3] and throws; an empty field throws at charAt(0).
        String temp = elements[3].trim();
        if ( temp.charAt(0) == '['){
        	// Assumes a leading '[' has a matching last character; "[a=1]" gives "a=1", and the
        	// last character is dropped whatever it is.
        	rawData = temp.substring(1, temp.length()-1);
        }else{
        	rawData = temp;
        }
        
        
        if (rawData == null){
            return;
        }
        
        /** 
		 * 
		 * The  data element is delimited by an ampersand as NameValuePairs. 
		 * 
		 */
        		
    	nameValuePairs = RegExUtil.ampPattern.split(rawData);

    	loadLoggedFacts();
    	
    	lineType = getDataElement( "LINE_TYPE");
    	
    	// Always taken from the split, so it is never null here; validity depends on LINE_TYPE
    	// being logged.
    	sessionID = elements[SESSION_ID_POSITION];

        if (( lineType == null ) || (sessionID == null )){
            return;
        }

        this.valid = true;
    }
	
    
    /**
	 * Helper method to construct a map of Name/Value  Facts
	 */
    private void loadLoggedFacts(){
    	// An empty rawData still splits into one element, so loggedFacts is normally built; if it
    	// stays null, getDataElement throws.
    	if ( nameValuePairs.length > 0 ){

    		String  [] pair;
    		loggedFacts = new HashMap(20);
    		for ( int i = 0; i < nameValuePairs.length; i++ ){

    			pair = RegExUtil.equalsPattern.split(nameValuePairs[i]);

    			// A pair with more than one '=' splits into three or more parts and is silently
    			// dropped.
    			if ( pair.length == 2 ){
    				loggedFacts.put(pair[0], pair[1]);
    			}else if ( pair.length == 1 ){
                    // String 'value' is empty
    				loggedFacts.put(pair[0], "");
    			}
    		}
    	}
    }
    

    /**
     * Getter for Log entry timestamp.
     */
    public String getTimestamp(){
    	if ( elements != null && elements.length > 0){
    		return elements[TIMESTAMP_POSITION];
    	}
    	return null;
    }
    
    /**
     * Get the NameValuePairs split from this log entry.
     */
    public String [] getNameValuePairs(){
    	return nameValuePairs;
    }
    

    
     public String getDataElement(String name){
    	 // Returns null both for a missing name and for a name whose map is absent only if
    	 // loggedFacts was built; an invalid entry may throw here.
    	 return (String)loggedFacts.get( name);
     }
     
     
     public String getSessionID(){
    	if ( elements != null && elements.length > 0){
    		// Index 2 is read after checking only for length > 0, so an entry split into fewer
    		// than three fields throws here.
    		return elements[SESSION_ID_POSITION];
    	}
    	return null;
     }
     
     public String getLineType(){
    	 return lineType;
     }


    public String getVersion(){
        return version;
    }
     
    public boolean isValid(){
    	return valid;
    }



}
