/*
 * Picks a MobileDeviceMatchAnalyzer for MobileDeviceImpl request devices and a DeviceMatchAnalyzer
 * for every other device, null included.
 */
package com.taldania.forensic;

import com.taldania.impl.MobileDeviceImpl;
import com.taldania.impl.PassMarkDeviceImpl;

public class DeviceMatchAnalyzerFactory {

	public static DeviceMatchAnalyzer createDeviceMatchAnalyzer(
			PassMarkDeviceImpl requestDevice) {
		if (requestDevice instanceof MobileDeviceImpl) {
			return new MobileDeviceMatchAnalyzer();
		} else {
			return new DeviceMatchAnalyzer();
		}
	}
	
}
