/*
 * Turns one session's cached log entries into an analysed session. Each entry is sorted by its
 * line type into the transaction, session or event slot; the last entry of each kind wins the
 * slot, and transaction and event entries are also collected in lists. Every non-null entry also
 * feeds the fact container with each fact named in the CRE policy map whose coded value it
 * carries, converted to the type the policy gives. All work happens in the constructor, and the
 * getters only read the results.
 */
package com.taldania.forensic.offline;

import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.facts.FactContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ForensicLogSession {
    
    static final Logger logger = Logger.getLogger(ForensicLogSession.class);
    
    private boolean valid = false;
    
    private String sessionID;
    
    private String eventType;

	private String policyaction = "TODO";
    
    private ForensicLogEntry transactionEntry;
    
    private ForensicLogEntry eventEntry;
    
    private ForensicLogEntry sessionEntry;
    
    private List eventEntries;
    
    private List transactionEntries;

    private Fact facts;
    
    private Map crePolicy = null;

    public ForensicLogSession(String sessionID, List entries, Map crePolicy) {
        super();
        this.sessionID = sessionID;   
        this.crePolicy = crePolicy;
        // Construct the entries
        init(entries);
    }
    
    private void init(List entries){
    	this.facts = null;
    	try{

    		this.facts = new FactContainer();
    	}catch(Exception e){

			e.printStackTrace();
            logger.error("Fact construction error, "+ e.getMessage());
    	}

        // Entries are handled in list order, so a later entry of the same line type replaces the
        // earlier one in its single-entry slot.
        for (int i =0; i < entries.size();i++){
           
            ForensicLogEntry temp = (ForensicLogEntry)entries.get(i);
            
            if ( temp != null) {
                
                if (temp.getLineType().equals("TRANSACTION")){
                    createTransactionEntry( temp);
                }
                else if ( temp.getLineType().equals("SESSION")){
                    createSessionEntry( temp);
                }
                else if ( temp.getLineType().equals("EVENT")){
                   createEventEntry( temp);
                }

            	// Facts are gathered from every non-null entry, including line types other than
            	// the three handled above.
            	createFacts( temp);
            }
        }
        
        /**
         * Sanity check :
         *      A session needs transaction, session and event entries
         *      and an event type. If a part is missing - DROP this session
         */
        
        if (( transactionEntry == null ) ||  
            ( sessionEntry == null ) || 
            ( eventEntry == null)) {

            valid = false;
        }
          else{
              
            // Even with all three kinds of entry present, the session stays invalid if the event
            // type is null, as when the last event entry lacked that field.
            if ( eventType != null)      	
                valid = true;
          }

    }
    

    /** 
	 * Helper method to convert a logged value to the given type.
	 */
    
    private Object createValueObject(String type, String value){
    	Object obj = null;
    	
    	// Type names must match exactly. An unknown type yields null, which is still added as the
    	// fact's value, while a malformed number throws out to createFacts.
    	if ( type.equals("Integer")){
    		obj = new Integer( Integer.parseInt(value));
    	}else if ( type.equals("Double")){
    		obj = new Double(Double.parseDouble(value));
    	}else if ( type.equals("Float")){
    		// The value is parsed at float precision and then widened, so "0.1" becomes about
    		// 0.10000000149011612 rather than 0.1.
    		obj = new Double(Float.parseFloat(value));
    	}else if ( type.equals("Long")){
    		obj = new Long(Long.parseLong(value));
    	}else if ( type.equals("Boolean")){
    		obj = Boolean.valueOf(value);
    	}else if ( type.equals("String")){
    		obj = value;
    	}
    	return obj;
    }
    
    /**
     * Constructs the facts named in the CRE policy from a Forensic Log Entry.
     */
    private void createFacts(ForensicLogEntry logEntry) {

    	if (logger.isDebugEnabled()) {
    		logger.debug("creating Facts for: " + logEntry.getLineType());
    	}

    	try {

    		// Facts are added in the map's own iteration order, and a conversion error stops the
    		// remaining policy facts for this entry.
    		Iterator iter = crePolicy.entrySet().iterator(); 
    		while (iter.hasNext()) {
    			// each policy entry maps a fact name to its value type
    			Map.Entry entry = (Map.Entry) iter.next();
    			String factName = (String) entry.getKey();
    			String factType = (String)entry.getValue();
    			// The policy's fact name is first mapped through FactCode, because entries store
    			// their data under the coded names.
    			String factVal = logEntry.getDataElement(FactCode.getCode(factName));
    			if (factVal != null) {
    				Object valObj = createValueObject(factType, factVal);
    				facts.add(factName, valObj);
    				
    				if (logger.isDebugEnabled()){
    					logger.debug("Added Fact: " + factName + " Value: " + valObj);
    				}
    			}
    		}
    	} catch (Exception e) {

    		e.printStackTrace();
    		logger.error("Fact construction from policies error, "+ e.getMessage());
    	}
    }
  
    private void createSessionEntry( ForensicLogEntry temp){
        this.sessionEntry = temp;
    }
    
    private void createTransactionEntry( ForensicLogEntry temp){
        this.transactionEntry = temp;
        
        // The lists are created lazily, so getTransactionEntries and getEventEntries return null
        // when no entry of that kind was seen.
        if ( transactionEntries == null){
        	transactionEntries = new ArrayList(2);
        }
        
        transactionEntries.add(temp);
    }
    
    private void createEventEntry( ForensicLogEntry temp){
        this.eventEntry = temp;
        if ( eventEntries == null){
        	eventEntries = new ArrayList(2);
        }
        
        eventEntries.add(temp);

        // Each event entry overwrites the event type, even with null, so the last event entry
        // decides both the slot and the type.
        eventType = temp.getDataElement(FactCode.getCode("engine.eventType")); 

    }

    public ForensicLogEntry getEventEntry() {
        return eventEntry;
    }
    
    public ForensicLogEntry getSessionEntry() {
        return sessionEntry;
    }
    
    public List getEventEntries() {
        return eventEntries;
    }
    
    public List getTransactionEntries() {
        return transactionEntries;
    }
    public ForensicLogEntry getTransactionEntry() {
        return transactionEntry;
    }
    
    public String getEventType(){
        return eventType;
    }
    
    public String getSessionID(){
    	return sessionID;
    }
    
    public String getPolicyaction() {
		return policyaction;
	}

	public Fact getFacts(){
    	return facts;
    }
    
    public boolean isValid(){
    	return valid;
    }



}
