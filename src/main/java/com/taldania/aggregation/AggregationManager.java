package com.taldania.aggregation;

import com.taldania.utils.Utils;
import com.rsa.csd.utils.IpUtils;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Handle device aggregation.
 */
public class AggregationManager {

	static Logger logger = Logger.getLogger(AggregationManager.class);
	private List aggregators;
	private boolean allowCleartextDeviceId;
	
	private HashMap deviceIdMap = new HashMap();
	private HashMap deviceIpMap = new HashMap();
	private HashMap deviceIpRangeMap = new HashMap();

	/**
	 * Accessor for Aggregators
	 * @return List of Aggregators
	 */
	public List getAggregators() {
		return aggregators;
	}

	/**
	 * Mutator for Aggregators
	 * @param aggregators List of aggregators to set
	 */
	public void setAggregators(List aggregators) {
		// All three lookup maps are cleared before the aggregators register again, so entries from
		// an earlier list do not survive. A null list throws once the maps are already cleared.
		this.aggregators = aggregators;
		deviceIdMap.clear();
		deviceIpMap.clear();
		deviceIpRangeMap.clear();
		Iterator it = aggregators.iterator();
		while (it.hasNext()) {
			Aggregator agg = (Aggregator) it.next();
			// Each aggregator fills the manager's maps through the map helper methods; when two
			// aggregators claim the same key, the one registered later wins.
			agg.register(this);
		}
	}

	/**
	 * Lookup an aggregator by deviceId
	 * @param deviceId device id
	 * @return Aggregator associated with deviceId
	 */
	public Aggregator getAggregatorFromId(String deviceId) {
		return (Aggregator) deviceIdMap.get(deviceId);
	}

	/**
	 * Lookup an aggregator by IP
	 * @param deviceIp device IP
	 * @return Aggregator associated with deviceIp
	 */
	public Aggregator getAggregatorFromIp(String deviceIp) {
		BigInteger ipBigInteger = IpUtils.toBigInteger(deviceIp);
		Aggregator agg = (Aggregator) deviceIpMap.get(ipBigInteger);
		// Exact IP matches take precedence over ranges; the range scan runs only when no
		// single-address entry exists.
		return (agg==null)?getAggregatorFromRangeIP(ipBigInteger):agg;
	}

	/**
	 * Test if deviceToken is an aggregator device
	 * @param deviceToken device id
	 * @return true if deviceToken is an aggregator device id
	 */	
	public boolean isAggregatorDeviceId(String deviceToken)
	{
		return isAggregatorDeviceId(deviceToken, null);
	}
	
	/**
	 * Test if deviceToken is an aggregator device
	 * @param deviceToken device id
	 * @param requestAttrs request (map) used to validate the request
	 * @return true if deviceToken is an aggregator device id
	 */	
	public boolean isAggregatorDeviceId(String deviceToken, Map requestAttrs)
	{
		if(Utils.isNull(deviceToken))
			return false;
		
		// Tokens without the aggregator prefix are rejected before any map lookup, so ordinary
		// device ids never produce the unknown-aggregator error log.
		if(!deviceToken.startsWith(Aggregator.DEVICEID_PREFIX))
			return false;
		
		Aggregator agg = getAggregatorFromId(deviceToken);
		if(agg==null)
		{
			logger.error("Unknown Aggregator Device ID "+deviceToken);
			return false;
		}
		
		if(requestAttrs!=null)
		{
			// Only the ipAddress attribute is passed on, so the aggregator checks the token
			// against the request's source address.
			String ip = (String)requestAttrs.get("ipAddress");
			return agg.isValidRequest(deviceToken, ip);
		}
		
		return true;
	}

	/**
	 * Test if deviceIp is associated with an aggregator
	 * @param deviceIp device IP
	 * @return true if deviceIp is an aggregator device ip
	 */	
	public boolean isAggregatorDeviceIp(String deviceIp)
	{
		return isAggregatorDeviceIp(deviceIp, null);
	}
	
	/**
	 * Test if deviceIp is associated with an aggregator
	 * @param deviceIp device IP
	 * @param requestAttrs request (map) used to validate the request
	 * @return true if deviceIp is an aggregator device ip
	 */	
	public boolean isAggregatorDeviceIp(String deviceIp, Map requestAttrs)
	{
		if(Utils.isNull(deviceIp))
			return false;
		
		Aggregator agg = getAggregatorFromIp(deviceIp);
		if(agg==null)
			return false;

		// validate request
		if(requestAttrs!=null)
			return agg.isValidRequest(null, requestAttrs);

		return true;
	}
	
	/**
	 * Returns device id associated with requestAttrs map. If requestAttrs is not associated with a
	 * device Id, return null.
	 * @param requestAttrs request (map) used to do a reverse lookup
	 * @return deviceId
	 */	
	public String getAggregatorDeviceId(Map requestAttrs)
	{
		if(requestAttrs==null)
			return null;
		String deviceIp = (String) requestAttrs.get("ipAddress");
		if(Utils.isNull(deviceIp))
			return null;
		Aggregator agg = getAggregatorFromIp(deviceIp);
		if(agg==null)
			return null;
		// The id comes from the aggregator itself and may be null, for example when a
		// SimpleAggregator is not in IP-only mode.
		return agg.getDeviceIdFromIp(deviceIp);
	}
	
	/**
	 * Reference helper used by Aggregators
	 * @param deviceId device Id
	 * @param aggregator Aggregator
	 */
	public void mapDeviceId(String deviceId, Aggregator aggregator) {
		deviceIdMap.put(deviceId, aggregator);
	}

	/**
	 * Reference helper used by Aggregators
	 * @param deviceIp device ip
	 * @param aggregator Aggregator
	 */
	public void mapDeviceIp(BigInteger deviceIp, Aggregator aggregator) {
		deviceIpMap.put(deviceIp, aggregator);
	}

	/**
	 * Reference helper used by Aggregators
	 * @param deviceIpRange device ip range
	 * @param aggregator Aggregator
	 */
	public void mapRangeDeviceIp(String deviceIpRange, Aggregator aggregator) {
		deviceIpRangeMap.put(deviceIpRange, aggregator);
	}
	/**
	 * Reference helper used by Aggregators
	 * @param deviceId device Id
	 * @param aggregator Aggregator
	 */
	public void unmapDeviceId(String deviceId, Aggregator aggregator) {
		// The aggregator argument is ignored; the key is removed even if a different aggregator
		// now owns it.
		deviceIdMap.remove(deviceId);
	}
	/**
	 * Reference helper used by Aggregators
	 * @param deviceIp device Ip
	 * @param aggregator Aggregator
	 */
	public void unmapDeviceIp(String deviceIp, Aggregator aggregator) {
		// Aggregators pass the decimal key they mapped, as SimpleAggregator keeps its addresses.
		deviceIpMap.remove(new BigInteger(deviceIp));
	}
	/**
	 * Reference helper used by Aggregators
	 * @param deviceIp device Ip range
	 * @param aggregator Aggregator
	 */
	public void unmapRangeDeviceIp(String deviceIp, Aggregator aggregator) {
		deviceIpRangeMap.remove(deviceIp);
	}

	/**
	 * Accessor, get value of allowCleartextDeviceId
	 * @return true to allow aggregators to use cleartext device id
	 */
	public boolean isAllowCleartextDeviceId() {
		return allowCleartextDeviceId;
	}

	/**
	 * Mutator, set allowCleartextDeviceId
	 * @param allowCleartextDeviceId true to allow aggregators to use cleartext device id
	 */
	public void setAllowCleartextDeviceId(boolean allowCleartextDeviceId) {
		this.allowCleartextDeviceId = allowCleartextDeviceId;
	}
	
	
	/**
	 * Range keys have the form "low-high" with decimal BigInteger bounds, e.g.
	 * "3232235776-3232236031". The map is a HashMap, so when ranges overlap, which one matches
	 * first is not defined.
	 */
	private Aggregator getAggregatorFromRangeIP(BigInteger deviceIp)
	{
		Iterator keys = deviceIpRangeMap.keySet().iterator();
		Aggregator agg = null;
		while(keys.hasNext())
		{
			String ipRange = (String)keys.next();
			String[] bounds = ipRange.split("-");
			if(bounds==null || bounds.length<2)
			{
				logger.error("Invalid IP range: "+ipRange);
				continue;
			}
			// A bound that is not a decimal number throws NumberFormatException and ends the whole
			// lookup.
			BigInteger ipLow = new BigInteger(bounds[0]);
			BigInteger ipHigh = new BigInteger(bounds[1]);
			
			if(IpUtils.between(ipLow, ipHigh, deviceIp))
			{
				agg = (Aggregator)deviceIpRangeMap.get(ipRange);
				break;
			}
		}
		
		return agg;
	}
}
