/*
 * Keeps IP history entries in an in-memory list in the order they were added and answers lookups
 * by exact match or by nearest distance. addEvent appends to the end, while getMostRecent reads
 * index 0 and getLeastRecent the last index. Both return null when the list is empty.
 */
package com.taldania.forensic.offline;

import com.taldania.impl.IPHistoryImpl;
import com.rsa.csd.api.IPHistory;
import com.rsa.csd.api.IPHistoryList;
import com.rsa.csd.api.geoip.GeoIpData;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class IPHistoryListFromLog implements IPHistoryList{
	private static Logger logger = Logger.getLogger(IPHistoryListFromLog.class);
	


    private List ipHistory = new ArrayList();
    private static final int MAX_IP_HISTORY = 3;

    public List getAll() {
    	
        // Returns the backing list itself, so a caller that changes it changes this history.
        return ipHistory;
    }

    public IPHistory getMostRecent() {
    	
        return ipHistory.isEmpty() ? null : (IPHistory)ipHistory.get(0);
    }

    public IPHistory getLeastRecent() {
    	
        return ipHistory.isEmpty() ? null : (IPHistory)ipHistory.get(ipHistory.size() - 1);
    }

    public IPHistory find(GeoIpData geoIp) {
    	
        for(int i = 0; i < ipHistory.size(); i++) {
        	IPHistory currHist = (IPHistory) ipHistory.get(i);
            if(currHist.matches(geoIp)) {
                return currHist;
            }
        }
        return null;
    }

    /**
     * An exact match returns at once; otherwise the entry with the smallest non-NaN distance
     * within the tolerance wins, and the first such entry wins ties. With tolerance 50 and
     * distances 80, 30 and 30, the second entry is returned.
     */
    public IPHistory find(GeoIpData geoIp, double distanceTolerance) {
    	
        IPHistory bestMatch = null;
        double bestDistance = -1.0;
        for(int i = 0; i < ipHistory.size(); i++) {
        	IPHistory currHist = (IPHistory) ipHistory.get(i);
            if(currHist.matches(geoIp)) {
                return currHist;
            }
            double distance = currHist.getDistance(geoIp);
            if((!Double.isNaN(distance)) && (distance <= distanceTolerance)
                   && ((null == bestMatch) || (distance < bestDistance))) {
                bestMatch = currHist;
                bestDistance = distance;
            }
        }
        return bestMatch;
    }

	// access events are not recorded in the offline history
	public void addAccessEvent(GeoIpData geoIPData) {
		
	}

	public void addEvent(GeoIpData geoIPData, long timestamp) {
		// Each call appends a new entry with no size limit and no check for duplicates.
		IPHistoryImpl iphist = new IPHistoryImpl(geoIPData, timestamp);
		ipHistory.add(iphist);
	}




}
