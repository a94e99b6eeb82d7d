/*
 * Base class for OOB contacts. It holds the label, reference, last-modified text and default flag
 * that the e-mail and phone contact types share, and it adds a helper that turns an array into a
 * list.
 */
package com.rsa.csd.mcf.acsp.oob.payload;

import java.util.ArrayList;
import java.util.List;

/**
 * This object holds the properties common to all OOB contact info objects
 */
public class OOBContactInfoObject {

	protected String label;
	protected String reference;
	/**
	 * Kept as plain text; no date parsing happens in this class.
	 */
	protected String lastModified;
	protected boolean defaultFlag;
	
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getReference() {
		return reference;
	}
	public void setReference(String reference) {
		this.reference = reference;
	}
	public boolean isDefaultFlag() {
		return defaultFlag;
	}
	public void setDefaultFlag(boolean defaultFlag) {
		this.defaultFlag = defaultFlag;
	}
	
	/**
	 * Returns a new raw ArrayList with the elements in array order, nulls included; a null array
	 * gives an empty list, never null.
	 */
	public static List asList(Object[] objects){
        
        ArrayList retList = new ArrayList();

        if (objects == null){
             return retList;
        }else{
             for(int i=0; i < objects.length; i++){
                   retList.add(objects[i]);
             }
        }
        return retList;
   }
	public String getLastModified() {
		return lastModified;
	}
	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}
}
