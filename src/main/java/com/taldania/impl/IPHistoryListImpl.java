package com.taldania.impl;

import com.taldania.utils.Utils;
import com.rsa.csd.api.IPHistory;
import com.rsa.csd.api.IPHistoryList;
import com.rsa.csd.api.geoip.GeoIpData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * IPHistoryImpl implementation of the IPHistoryList object
 * 
 */
public class IPHistoryListImpl implements IPHistoryList
{
    /**
     * Create a new history list
     */
	public IPHistoryListImpl()
	{
        // nothing needed
	}
	
    /**
     * Create a new history list
     * @param fromString the IP History contents in a string
     */
	private IPHistoryListImpl(String fromString)
	{
		// nothing to create off of
		if (Utils.isNull(fromString)){
			return;
		}
		
		Map allHist = null;
		try
		{
			allHist = Utils.decode(fromString,true);
		}
		catch (Exception e)
		{
			logger.error("IPHistoryList Caught exception when decoding: " + fromString);
		}
		
		if (allHist != null)
		{
			String versionString = (String)allHist.get(ATTR_VERSION);
			
			if (Utils.isNull(versionString))
			{
				logger.error("Couldn't parse IPHistoryList - incompatible format");
			}
			else
			{
				int version = Integer.parseInt(versionString,10);
				switch (version)
				{
					case 1:
						Iterator iter = allHist.keySet().iterator();
						
						while (iter.hasNext()){
							String key = (String)iter.next();
							
							if (key.startsWith(ATTR_HISTORY_PREFIX)){
								String histString = (String)allHist.get(key);
								
								// Keys look like "H0", "H1"; the number after the prefix is the
								// list position, and a non-numeric suffix throws out of the
								// constructor.
								int index = Integer.parseInt(key.substring(ATTR_HISTORY_PREFIX_LEN));
								IPHistory hist = IPHistoryImpl.fromExternalString(version,histString);
								
								// do some gap filling for cases where out of order
								while (ipHistory.size() <= index){
									// Map iteration order is arbitrary, so the list is padded with
									// nulls up to the index before setting it. Any gap left
									// unfilled stays null and breaks find and matches.
									ipHistory.add(null);
								}
								
								// throw it into place
								ipHistory.set(index,hist);
							}
						}
						break;
					default:
						logger.error("IPHistoryList Unknown version number " + version);
						break;
				}
			}	
		}
	}
	
	/**
	 * Gets all of the IPHistory records.
	 * 
	 * @return the full list of ipHistory objects starting from the most recent
	 */
	public List getAll()
	{
		// The live list is returned, most recent first; changes to it alter this history.
		return ipHistory;
	}
	
	/**
	 * Gets the most recent IPHistory record.
	 * 
	 * @return the most recently used IPHistory or null if there is none
	 */
	public IPHistory getMostRecent()
	{
		
		return ipHistory.isEmpty() ? null : (IPHistory)ipHistory.get(0);
		
	}
	
	/**
	 * Gets the least recent IPHistory record.
	 * 
	 * @return the least recently used IPHistory or null if there is none
	 */
	public IPHistory getLeastRecent()
	{
		return ipHistory.isEmpty() ? null : (IPHistory)ipHistory.get(ipHistory.size()-1);
	}
	

	
	/**
	 * Returns the first instance of a IPHistoryImpl match found based upon a passed in GeoIpData
	 * 
	 * @param geoIp the geo ip data to match against
	 * 
	 * @return the first matching history object or null if none found
	 */
	public IPHistory find(GeoIpData geoIp)
	{
		for (int i=0;i<ipHistory.size();i++){
			IPHistory currHist = (IPHistory)ipHistory.get(i);
			
			// The first match in recency order wins, so the most recently used matching entry is
			// returned.
			if (currHist.matches(geoIp)){
				return currHist; 
			}
		}
		
		return null;
	}
	
    public IPHistory find(GeoIpData geoIp, double distanceTolerance) {
        IPHistory bestMatch = null;
        double bestDistance = -1;
        
        for (int i=0;i<ipHistory.size();i++){
            IPHistory currHist = (IPHistory)ipHistory.get(i);
            
            if (currHist.matches(geoIp)){
                return currHist; //first, do the string match, since it's cheaper
            } else {
                double distance = currHist.getDistance(geoIp);
                if (!Double.isNaN(distance)) {
                    if (distance <= distanceTolerance) {
                        // Strict less-than keeps the earliest, most recent entry when distances
                        // tie.
                        if ((null == bestMatch) || (distance < bestDistance)) {
                            bestMatch = currHist;
                            bestDistance = distance;
                        }
                    }
                }
            }
        }
        
        // otherwise the closest entry within the tolerance, or null
        return bestMatch;
    }
	
	/**
	 * Add a new access event.  The access list will be scanned.  If an entry is found, it is updated.
	 * Otherwise, a new entry is created.  If a new entry is created, the oldest one is dropped.
	 * 
	 * @param geoIPData the IP to potentially add
	 */
	public void addAccessEvent(GeoIpData geoIPData)
	{
		if (geoIPData == null){
			logger.debug("addAccessEvent called with null geoIPData");
			return;
		}
		
		boolean matchFound = false;
		
		for (int i=0;i<ipHistory.size();i++){
			IPHistory currHist = (IPHistory)ipHistory.get(i);
			
			if (currHist.matches(geoIPData)){
				
				// found a match
				logger.debug("Found IP History match - add to existing history");		
				
				// update existing one 
				currHist.addAccessEvent();
				
				// The matched entry moves to the front so index 0 stays the most recently used.
				if (i == 0){
					// no reordering
				} else {
					// reordering - 2 operations needed - remove and re-add
					ipHistory.remove(i);
					ipHistory.add(0,currHist);
				}
				
				matchFound = true;
				break;
				
			}
		}
		
		if (!matchFound){
			// no match found - create one
			
			logger.debug("No IP History match found - create new IPHistoryImpl");
			
			IPHistory newHist = new IPHistoryImpl(geoIPData);
			ipHistory.add(0, newHist);
			// remove the oldest one
			if (ipHistory.size() > MAX_IP_HISTORY){
				ipHistory.remove(MAX_IP_HISTORY);
			}
		}
	}
	
	public String toExternalString()
	{
		Iterator iter = ipHistory.iterator();
		
		Map allHist = new HashMap();
		allHist.put(ATTR_VERSION,Integer.toString(CURR_VERSION));
		int i=0;
		
		while (iter.hasNext()){
			// The cast assumes every entry is an IPHistoryImpl; a null gap left by decoding throws
			// here.
			IPHistoryImpl hist = (IPHistoryImpl)iter.next();
			String histString = hist.toExternalString();
			
			// Each entry is keyed by its list position, which the decoder uses to rebuild the same
			// order.
			allHist.put(ATTR_HISTORY_PREFIX + Integer.toString(i++), histString);
		}
		
		String externalString = Utils.encode(allHist,true);
		
		return externalString;
	}
	
	public static IPHistoryListImpl fromExternalString(String fromString)
	{
		return new IPHistoryListImpl(fromString);
	}

	/**
	 * Capacity is one over the maximum because an entry is added before the oldest is removed.
	 */
	List ipHistory = new ArrayList(MAX_IP_HISTORY+1);
	private static int CURR_VERSION = 1;
	private static final String ATTR_VERSION = "V";
	private static final String ATTR_HISTORY_PREFIX = "H";
	private static final int ATTR_HISTORY_PREFIX_LEN = ATTR_HISTORY_PREFIX.length();
	private static Logger logger = Logger.getLogger(IPHistoryListImpl.class);
	private static final int MAX_IP_HISTORY = 3;
	
}
