/*
 * Sets a device-mismatch risk fact to 0.0 when the device's current request facts match its last
 * ones on four identifiers, and to 1.0 otherwise. analyze takes the device from the incoming
 * facts, asks it for both fact sets and calls devicesMatch. It then writes the result into the
 * same map and returns that map.
 */
package com.taldania.forensic.deviceprintBN;

import com.taldania.impl.PassMarkDeviceImpl;
import com.taldania.internalapi.PassMarkDeviceForensics;
import com.rsa.csd.api.PassMarkDevice;
import com.taldania.forensic.InternalFacts;
import com.rsa.csd.api.forensic.facts.DoubleFact;

import java.util.Map;

public class MobileRiskAnalyzer {
	
	public Map analyze(Map incomingFacts) {
		// Risk stays 1.0 when the device object or either fact set is missing.
		float ret = 1.0f;
		PassMarkDeviceForensics pmdfObj = null;
		
		if (incomingFacts.get("device.legacyObject") != null) {
			// The object must be a PassMarkDeviceImpl that also implements
			// PassMarkDeviceForensics, or these casts throw ClassCastException.
			PassMarkDevice pmd = (PassMarkDeviceImpl) incomingFacts.get("device.legacyObject");
			pmdfObj = (PassMarkDeviceForensics) pmd;
			PassMarkDeviceForensics.RequestFacts test = pmdfObj.getCurrentFacts();
			PassMarkDeviceForensics.RequestFacts candidate = pmdfObj.getLastFacts();
			
			if (candidate != null && test != null) {
				if (devicesMatch(candidate, test)) {
					ret = 0.0f;
				}
			}
		}
		incomingFacts.put(InternalFacts.CACHE_FACT_DEVICE_MISMATCH_RISK, new DoubleFact(InternalFacts.CACHE_FACT_DEVICE_MISMATCH_RISK, ret));
		
		return incomingFacts;
	}
	
	/**
	 * Stops at the first identifier that differs; two nulls count as equal, so a pair with no
	 * phone number on either side can still match.
	 */
	public boolean devicesMatch(PassMarkDeviceForensics.RequestFacts candidate, PassMarkDeviceForensics.RequestFacts test) {
		String candidatePhone = candidate.getPhoneNumber();
		String candidateSimId = candidate.getSimId();
		String candidateOtherId = candidate.getOtherId();
		String candidateHardwareId = candidate.getHardwareId();
		
		String testPhone = test.getPhoneNumber();
		String testSimId = test.getSimId();
		String testOtherId = test.getOtherId();
		String testHardwareId = test.getHardwareId();
		
		// Null-safe compare of hardware ID
		if (candidateHardwareId != null ? !candidateHardwareId.equals(testHardwareId) : testHardwareId != null) {
			return false;
		}
		
		// Null-safe compare of other ID
		if (candidateOtherId != null ? !candidateOtherId.equals(testOtherId) : testOtherId != null) {
			return false;
		}
		
		// Null-safe compare of phone
		if (candidatePhone != null ? !candidatePhone.equals(testPhone) : testPhone != null) {
			return false;
		}
		
		// Null-safe compare of SIM ID
		if (candidateSimId != null ? !candidateSimId.equals(testSimId) : testSimId != null) {
			return false;
		}
		
		return true;
	}
}
