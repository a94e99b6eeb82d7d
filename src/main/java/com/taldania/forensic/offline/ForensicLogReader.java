package com.taldania.forensic.offline;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * ForensicLogReader is responsible for opening a log file,
 * parsing the log and creating the 'log entry' elements.
 * 
 * ForensicLogReader is an observable object. Observers are
 * notified with the session ID when a Session is closed.
 */

public class ForensicLogReader extends Observable{
	
    static final Logger logger = Logger
    .getLogger(ForensicLogReader.class);
    

    public static final String NOTIFICATIONS ="NOTIFICATIONS";
    
    public static final String NOTIFY_SESSIONS = "NOTIFY_SESSIONS";
    
    /**
     * Max number of log entries to process.
     */
    private int maxRecords = Integer.MAX_VALUE;
    
    private String forensicLog;
	
    /**
     * Internal Cache of Log Entries and Respective Sessions.
     */
    private ConcurrentHashMap entryMap;
    
    /**
     * List of 'Session IDs' associated with User Notification;
     */
    private List ignoreList = new ArrayList(100);
    
    /**
     * top level stats.
     */
    private int notifications =0;
    private int notifySessions = 0;
    
    

    
    /**
     * @param forensicLog
     * @param entryMap
     * @param maxRecords
     */
    public ForensicLogReader(String forensicLog,
            ConcurrentHashMap entryMap,int maxRecords ) {
        
        this.forensicLog = forensicLog;
        this.entryMap = entryMap;
        this.maxRecords = maxRecords;
        
    }
    
    /**
     * Returns the number of cached non-notification entries, or -1 when the file cannot be read.
     */
    public int processLogFile()throws Exception {
    	BufferedReader forensicReader = null;
    	int records=0;
        int processedCount = 0;
    	try{
    		forensicReader = new BufferedReader(new FileReader(new File(forensicLog)));
    		String input = null;
    		while((input = forensicReader.readLine())!= null){

    			records++;

    			try{
    				ForensicLogEntry entry =parseInput(input);
    				// Cleared before the validity check, so the invalid-entry error below always
    				// logs "null" instead of the line text.
    				input =null;
    				if ( entry == null ) continue;

    				if ( entry.isValid()){
    					/**
                         * Notification lines are not processed; only their
                         * session IDs are remembered.
                         */
                        if ( entry.getLineType().equals("NOTIFICATION")){
                            
                            ignoreList.add(entry.getSessionID());
                            notifications++;
                            continue;
                        }else{
    					    cacheEntry(entry);
    					    processedCount++;
                        }
    				}else{
    					logger.error("Invalid log Entry # "+ records +" : " +input);
    				}
    			}catch (Exception  e){
    				logger.error("Exception processing Forensic file ", e);
    				logger.error("Records read = "+records);
    				logger.error("Entries processed = "+processedCount);
    			}
    			/**
    			 * Only a specified number of Entries are processed in one pass.
    			 */
    			if ( processedCount ==  maxRecords){
    				break;
    			}
    			
    		}
    	}catch(IOException ioe){
    		logger.error("IO Error on forensic file, "+ioe.getMessage());
    		logger.error("Records read = "+records);
			logger.error("Entries processed = "+processedCount);
			return -1;
        } finally {
            try {
                if (forensicReader != null) {
                    forensicReader.close();
                }
            } catch (IOException ioe) {
                logger.error("IO Error on forensic file, "+ioe.getMessage());
            }
        }

		return processedCount;
    }
 
    
	/**
	 * Helper method to build a Input Log entry.
	 * 
	 * @param input
	 * @return the entry, or null for headers and invalid lines
	 */
    private ForensicLogEntry parseInput( String input ){
    	
    	if ( input == null) return null;
    	
        // An empty line makes charAt(0) throw; the per-line catch logs it and reading continues.
        if ( input.charAt(0) == '#'){
        	processHeader( input);
        	return null;
        }

        ForensicLogEntry entry = new ForensicLogEntry(input);
        

        if ( entry.isValid()){
        	return entry;
        }
        

        return null;
    }
    
    
    /**
     * Placeholder for processing Log file headers.
     */
    private void processHeader( String input ){
    	
    }
    

     
	 /** 
	  * Helper method to perform caching if necessary.
	  */
	 private void cacheEntry( ForensicLogEntry entry ){
		 
		 
		 String sessionID = null;
		 
		 if ( entry!= null && entry.isValid()){
		   
		     sessionID = entry.getSessionID();

		     
		     // Create the entry list on the fly as needed.
		     ArrayList entryList = (ArrayList)entryMap.get(sessionID);
		     if ( entryList == null){
		       ArrayList newList = new ArrayList(3);
		       newList.add(entry);
		       entryMap.put( sessionID,newList);
		       if ( entry.getLineType().equals("SESSION")){
				  readyToProcess( sessionID, newList);
		       }
		     }else{
			    entryList.add( entry);

			    //	if this is the session close, then kick off the session analysis
			    if ( entry.getLineType().equals("SESSION")){

				  readyToProcess( sessionID, entryList);
			    }
		     }
		 }
	 }
	
	 /**
	  * Notifies observers of a closed session, or purges an 'empty' session
	  * from the cache.
	  * 
	  * @param sessionID
	  * @param entryList
	  */
	 private void readyToProcess( String sessionID,ArrayList entryList){
		 
		 
		 /** 
		  * If this is an 'empty' session - just toss this log and purge
		  */

		 if  ( entryList.size() > 1 ){
		    
			  setChanged();
   			  notifyObservers( sessionID);
		 }else{

			 /** 
			  * Cull the cache
			  */
			 entryMap.remove(sessionID);
			 entryList = null;
			 // This was a Notification Session
			 if ( ignoreList.contains(sessionID)){
			     ignoreList.remove(sessionID);
			     notifySessions++;
			 }
		 } 
	 }
	 
	 public Map getDiagnosticMap(){
		 Map diagnosticMap = new HashMap(3);
		 diagnosticMap.put(NOTIFICATIONS, new Integer( notifications));
		 diagnosticMap.put(NOTIFY_SESSIONS, new Integer( notifySessions));
		 return diagnosticMap;
	 }
       
}
