/*
 * Parses a JSON string describing collected page DOM elements into a DomElements value, and
 * records success or failure in its collection status instead of throwing. collection_status is
 * read first, and only a status other than ParsingFailed lets parsing go on to inputs, iFrames,
 * functions and scripts. Each section parser writes into the shared DomElements. On a missing or
 * malformed field it calls handleInvalidProperty, which marks the whole result ParsingFailed and
 * logs the field name, but the later sections are still parsed.
 */
package com.rsa.csd.impl;

import com.rsa.csd.api.CollectionStatus;
import com.rsa.csd.api.DomElements;
import com.rsa.csd.api.DomElementsParserProvider;
import com.rsa.csd.utils.JSONUtils;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class DomElementsJSONParser implements DomElementsParserProvider
{
	protected static Logger logger = Logger.getLogger(DomElementsJSONParser.class);

	private static final String PARSING_ERR = "DomElements parsing error: ";
	private static final String INVALID_JSON = "DomElements parsing error: invalid JSON";
	
	@Override
	public DomElements parseDomElements(String value)
	{
		DomElements domElements = new DomElements();
		JSONParser parser = new JSONParser();
		
		try{
            // json-simple yields a JSONObject only for a top-level object; a top-level array or
            // scalar goes to the else branch and becomes ParsingFailed.
            Object obj = parser.parse(value);
            if (obj instanceof JSONObject){
                JSONObject json = (JSONObject)obj;
                parseCollectionStatus(json, domElements);
                
                // When the status is absent or already failed, none of the other sections are
                // read.
                if (domElements.getCollectionStatus() == null || 
                		domElements.getCollectionStatus().equals(CollectionStatus.ParsingFailed))
                	domElements.setCollectionStatus(CollectionStatus.ParsingFailed);
                else
                {
	                parseInputs(json, domElements);
	                
	                parseIFrames(json, domElements);
	                
	                parseFunctions(json, domElements);
	
	                parseScripts(json, domElements);
                } 
            }else{
            	domElements.setCollectionStatus(CollectionStatus.ParsingFailed);
            }
        } catch (ParseException e) {
        	domElements.setCollectionStatus(CollectionStatus.ParsingFailed);
        	logger.error(INVALID_JSON, e);
        } catch (RuntimeException e) {
        	domElements.setCollectionStatus(CollectionStatus.ParsingFailed);
        	logger.error(PARSING_ERR + e.getMessage(), e);
		}
		return domElements;
	}

	/**
	 * Expects functions to be an object holding a names array and a truncated flag. The excluded
	 * object with count and size is read only when truncated is present, whether true or false,
	 * and its absence is not an error. Example: {"names":["f"],"truncated":true} sets the names
	 * and truncated and leaves the excluded values untouched.
	 */
	private void parseFunctions(JSONObject json, DomElements domElements)
	{
		Object functionsObj = json.get("functions");
        if (functionsObj instanceof JSONObject){
        	JSONObject functions = (JSONObject)functionsObj;
        	String [] functionNames = JSONUtils.toStringArray(JSONUtils.getArray(functions, "names"));
        	if (functionNames != null){
        		domElements.setFunctionNames(functionNames);
        	}else{
        		handleInvalidProperty("functions.names", domElements);
        	}
        	
        	Boolean truncated = JSONUtils.getBoolean(functions, "truncated");
        	if (truncated != null){
        		domElements.setTruncated(truncated);
        		
        		Object excludedObj = functions.get("excluded");
        		if (excludedObj instanceof JSONObject){

					JSONObject excludedJsonElement = (JSONObject) excludedObj;
		        	
		        	Integer count = JSONUtils.getInt(excludedJsonElement, "count");
		        	if (count != null){
		        		domElements.setExcludedCount(count);
		        	}else{
		        		handleInvalidProperty("excluded.count", domElements);
		        	}

		        	Integer size = JSONUtils.getInt(excludedJsonElement, "size");
		        	if (size != null){
		        		domElements.setExcludedSize(size);
		        	}else{
		        		handleInvalidProperty("excluded.size", domElements);
		        	}
        		}
        	}else{
        		handleInvalidProperty("functions.truncated", domElements);
        	}
        }else{
        	handleInvalidProperty("functions", domElements);
        }
	}

	/**
	 * The integer code is mapped through CollectionStatus.get. When getInt yields null the result
	 * is marked ParsingFailed, which stops parseDomElements from reading further sections.
	 */
	private void parseCollectionStatus(JSONObject json, DomElements domElements)
	{
		Integer code = JSONUtils.getInt(json, "collection_status");
        if (code != null){
        	domElements.setCollectionStatus(CollectionStatus.get(code));
        }else{
        	handleInvalidProperty("collection_status", domElements);
        }
	}

	private void parseScripts(JSONObject json, DomElements domElements)
	{
		String [] scripts = JSONUtils.toStringArray(JSONUtils.getArray(json, "scripts"));
    	if (scripts != null){
    		domElements.setScripts(scripts);
    	}else{
    		handleInvalidProperty("scripts", domElements);
    	}
	}

	private void parseIFrames(JSONObject json, DomElements domElements)
	{
		// Accepts the key iFrames and falls back to the lower-case key iframes; the field counts
		// as invalid only when both are absent.
		String [] iFrames = JSONUtils.toStringArray(JSONUtils.getArray(json, "iFrames"));
    	if (iFrames != null){
    		domElements.setIFrames(iFrames);
    	}else{
    		logger.debug("\"IFrame\" is not found in the string, going to try with \"iframe\"");
        	iFrames = JSONUtils.toStringArray(JSONUtils.getArray(json, "iframes"));
	    	if (iFrames != null){
	    		domElements.setIFrames(iFrames);
	    	}else{
	    		handleInvalidProperty("iFrames", domElements);
	    	}
    	}
	}

	private void parseInputs(JSONObject json, DomElements domElements)
	{
		String [] inputs = JSONUtils.toStringArray(JSONUtils.getArray(json, "inputs"));
        if (inputs != null){
        	domElements.setInputs(inputs);
        }else{
        	handleInvalidProperty("inputs", domElements);
        }
	}
	

	/**
	 * Marks the failure but returns normally, so parsing continues and one bad input can log
	 * several field errors.
	 */
	private void handleInvalidProperty(String invalidProperty, DomElements domElements){
		domElements.setCollectionStatus(CollectionStatus.ParsingFailed);
		logger.error(invalidProperty + " is invalid");
    }

	/**
	 * Generic entry point that returns the same DomElements as parseDomElements.
	 */
	@Override
	public Object parse(String value)
	{
		return parseDomElements(value);
	}
}
