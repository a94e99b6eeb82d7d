/*
 * Pairs one device ID with its list of IP addresses or ranges, which SimpleAggregator reads when
 * its devices are set.
 */
package com.taldania.aggregation;

import java.util.List;

/**
 * Aggregator device
 *
 */
public class SimpleAggregatorDevice {
	private String deviceId;
	private List deviceIps;
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public List getDeviceIps() {
		return deviceIps;
	}
	public void setDeviceIps(List deviceIps) {
		this.deviceIps = deviceIps;
	}
}
