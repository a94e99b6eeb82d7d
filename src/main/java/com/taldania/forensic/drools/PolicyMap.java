package com.taldania.forensic.drools;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Named map of policy entries, looked up by key during rules execution.
 * To get the value for the PassMarkPolicy app, do:
 * policyMap.getEntry("com.taldania.forensics.PassMarkPolicy")
 */
public class PolicyMap {

	private static Logger logger = Logger.getLogger(PolicyMap.class);

	private String mapName;
	private Map policyMap;
	
	
	
	/**
	 * @return the mapName
	 */
	public String getMapName() {
		return mapName;
	}
	/**
	 * @param mapName the mapName to set
	 */
	public void setMapName(String mapName) {
		this.mapName = mapName;
	}
	/**
	 * @return the policyMap
	 */
	public Map getPolicyMap() {
		return policyMap;
	}
	/**
	 * @param policyMap the policyMap to set
	 */
	public void setPolicyMap(Map policyMap) {
		this.policyMap = policyMap;
	}	


	/**
	 * 
	 * @param key entry key
	 * @return the value mapped to the key, or "ERROR" if the map has not been set.
	 */
	public String getEntry(String key){
		// A set map returns null for a missing key, while an unset map returns "ERROR", so callers
		// can tell the two cases apart.
		if(policyMap!=null){
			// The cast assumes every value in the map is a String; any other value type throws
			// ClassCastException here.
			return (String)this.policyMap.get(key);
		}else{
			logger.error("Policy Map has not been initialized, check configuration");
			return "ERROR";
		}
	}
}
