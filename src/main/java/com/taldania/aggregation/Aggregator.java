package com.taldania.aggregation;

import java.util.Map;

/**
 * Allows for configuration of aggregate devices, where multiple locations will be sending requests
 * under a single device ID. 
 */
public interface Aggregator {

	// aggregator deviceId must always begin with this prefix
	public static final String DEVICEID_PREFIX = "agg-";
	
	/**
	 * Register Aggregator with AggregationManager
	 * @param mgr AggregationManager
	 */
	public void register(AggregationManager mgr);

	/**
	 * Unregister Aggregator with AggregationManager
	 * @param mgr AggregationManager
	 */
	public void unregister(AggregationManager mgr);

	/**
	 * Determine if request is valid for provided deviceId and deviceIp
	 * @param deviceId device Id
	 * @param deviceIp device Ip
	 * @return true if request is valid
	 */
	public boolean isValidRequest(String deviceId, String deviceIp);

	/**
	 * Determine if request is valid for provided deviceId and requestAttrs
	 * @param deviceId device Id
	 * @param requestAttrs parameters associated with request
	 * @return true if request is valid
	 */
	public boolean isValidRequest(String deviceId, Map requestAttrs);

	/**
	 * Return deviceId based on provided deviceIp
	 * @param deviceIp device IP
	 * @return deviceId associated with deviceIp
	 */	
	public String getDeviceIdFromIp(String deviceIp);
}
