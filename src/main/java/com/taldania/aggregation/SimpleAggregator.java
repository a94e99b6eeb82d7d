/*
 * Holds one aggregator's devices in three lookups: device ID to device, a single IP as its decimal
 * BigInteger string to device, and an inclusive "low-high" decimal range to device. setDevices
 * rebuilds all three, and register then copies their keys into an AggregationManager so the
 * manager can route an ID or IP back to this aggregator. A request is checked by finding the
 * device for its IP, then, unless ipOnly is set, matching the caller's device ID against that
 * device.
 */
package com.taldania.aggregation;

import com.rsa.csd.utils.IpUtils;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Simple Aggregator that uses an IP as the primary lookup
 */
public class SimpleAggregator implements Aggregator {

	static Logger logger = Logger.getLogger(SimpleAggregator.class);
	/**
	 * When true, a known IP alone validates a request and lets getDeviceIdFromIp reveal the device
	 * ID.
	 */
	private boolean ipOnly = false;
	private List devices = null;
	private HashMap deviceIdMap = new HashMap();
	/**
	 * Keys are decimal strings, so register and unregister can rebuild the BigInteger keys the
	 * manager uses.
	 */
	private HashMap deviceIpMap = new HashMap();
	/**
	 * Keys always have the lower bound first, because addDeviceIp swaps reversed bounds.
	 */
	private HashMap deviceIpRangeMap = new HashMap();
	
	@Override
	public void register(AggregationManager mgr) {
		
		// Copies only the keys present now, so setDevices must run first; later device changes do
		// not reach a manager already registered.
		Iterator it = deviceIdMap.keySet().iterator();
		while (it.hasNext()) {
			String deviceId = it.next().toString();
			mgr.mapDeviceId(deviceId, this);
		}
		it = deviceIpMap.keySet().iterator();
		while (it.hasNext()) {
			String deviceIp = it.next().toString();
			BigInteger ipBigInteger = new BigInteger(deviceIp);
			mgr.mapDeviceIp(ipBigInteger, this);
		}
		it = deviceIpRangeMap.keySet().iterator();
		while (it.hasNext()) {
			String deviceIpRange = (String)it.next();
			mgr.mapRangeDeviceIp(deviceIpRange, this);
		}
	}

	@Override
	public void unregister(AggregationManager mgr) {
		Iterator it = deviceIdMap.keySet().iterator();
		while (it.hasNext()) {
			String deviceId = it.next().toString();
			mgr.unmapDeviceId(deviceId, this);
		}
		it = deviceIpMap.keySet().iterator();
		while (it.hasNext()) {
			String deviceIp = it.next().toString();
			// The manager turns this decimal string back into the BigInteger key that register
			// mapped.
			mgr.unmapDeviceIp(deviceIp, this);
		}
		it = deviceIpRangeMap.keySet().iterator();
		while (it.hasNext()) {
			String deviceIpRange = (String)it.next();
			mgr.unmapRangeDeviceIp(deviceIpRange, this);
		}
	}

	public boolean isIpOnly() {
		return ipOnly;
	}

	public void setIpOnly(boolean ipOnly) {
		this.ipOnly = ipOnly;
	}

	public List getDevices() {
		return devices;
	}

	/**
	 * Clears all three lookups first, so devices from an earlier call are dropped; for a repeated
	 * ID or IP, the later device in the list wins.
	 */
	public void setDevices(List devices) {
		this.devices = devices;
		deviceIdMap.clear();
		deviceIpMap.clear();
		deviceIpRangeMap.clear();
		if(devices!=null)
		{
			Iterator it = devices.iterator();
			while (it.hasNext()) {
				SimpleAggregatorDevice device = (SimpleAggregatorDevice) it
						.next();
				if (device == null)
					continue;
				String deviceId = device.getDeviceId();
				// A device whose ID lacks the prefix is logged and left out of the ID lookup, but
				// its IPs are still mapped below.
				if (deviceId.startsWith(Aggregator.DEVICEID_PREFIX)) {
					addDeviceId(deviceId, device);
				} else {
					// warn
					logger.error("Aggregator device ID (" + deviceId + ") must start with '"
							+ Aggregator.DEVICEID_PREFIX + "' prefix");
				}
				Iterator ips = device.getDeviceIps().iterator();
				while (ips.hasNext()) {
					String value = (String) ips.next();
					addDeviceIp(value, device);
				}
			}
		}

	}

	public void addDeviceId(String deviceId, SimpleAggregatorDevice device) {
		deviceIdMap.put(deviceId, device);
	}

	/**
	 * A value that is neither an address nor a range is silently ignored.
	 */
	public void addDeviceIp(String value, SimpleAggregatorDevice device) {
		if (IpUtils.isIpAddr(value)) {
			deviceIpMap.put(IpUtils.toBigInteger(value).toString(), device);
		} else if (IpUtils.isIpRange(value)) {
			BigInteger[] range = IpUtils.toBigIntRange(value);
		
			if(range[0]==range[1]) // single IP - no need to break out into range map
				deviceIpMap.put(range[0].toString(), device);
			else
			{
				// For example, bounds 200 and 100 are swapped and stored as "100-200", which the
				// lookup splits on "-".
				if(range[0].compareTo(range[1])>0)
				{
					// switch high/low bounds
					BigInteger t = range[0];
					range[0] = range[1];
					range[1] = t;
				}
				BigInteger lowerIpBound = new BigInteger(range[0].toString());	
				BigInteger upperIpBound = new BigInteger(range[1].toString());	
				deviceIpRangeMap.put(lowerIpBound.toString()+"-"+upperIpBound.toString(), device);
			}
		}
	}

	public boolean isValidRequest(String deviceId, Map requestAttrs) {
		String ip = (String) requestAttrs.get("ipAddress");
		return isValidRequest(deviceId, ip);
	}

	public boolean isValidRequest(String deviceId, String deviceIp) {

		SimpleAggregatorDevice dev = getDeviceFromIp(deviceIp);
		if (dev == null)
			return false;
		if (isIpOnly())
			return true;

		// Outside ipOnly mode a null ID never matches.
		return (deviceId != null && deviceId.equals(dev.getDeviceId()) ? true : false);
	}

	/**
	 * Returns null unless ipOnly is set, so the manager only derives IDs for IP-only aggregators.
	 */
	public String getDeviceIdFromIp(String deviceIp) {
		if (!isIpOnly())
			return null;
		SimpleAggregatorDevice dev = getDeviceFromIp(deviceIp);
		if (dev == null)
			return null;
		return dev.getDeviceId();
	}

	public SimpleAggregatorDevice getDeviceFromIp(String deviceIp) {
		SimpleAggregatorDevice dev = (SimpleAggregatorDevice) deviceIpMap.get(IpUtils.toBigInteger(deviceIp).toString());
		if (dev == null) {
			// check range
			Iterator keys = deviceIpRangeMap.keySet().iterator();
			while (keys.hasNext()) {
				String ipRange = (String) keys.next();
				BigInteger ip = IpUtils.toBigInteger(deviceIp);
				String[] bounds = ipRange.split("-");
				BigInteger ipLow = new BigInteger(bounds[0]);
				BigInteger ipHigh = new BigInteger(bounds[1]);
				// Both bounds are inclusive: with "100-200", IPs 100 and 200 match, 201 does not.
				if(ip.compareTo(ipLow)<0 || ip.compareTo(ipHigh)>0)
					continue;
				dev = (SimpleAggregatorDevice)deviceIpRangeMap.get(ipRange);
				break;
			}
		}
		return dev;
	}

}
