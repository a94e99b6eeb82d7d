package com.taldania.impl;

import com.taldania.dao.api.DeviceValue;
import com.rsa.csd.api.PassMarkDeviceRequest;

/**
 * This class represents a mobile device
 *
 */
public class MobileDeviceImpl extends PassMarkDeviceImpl {
	/**
	 * Basic initialization of this instance from a partial request
	 *
	 * @param deviceRequest the information returned from the CSD engine
	 */
	protected MobileDeviceImpl(PassMarkDeviceRequest deviceRequest) {
		// Carries no state of its own; the subclass exists so the factory can mark a device as
		// mobile.
		super(deviceRequest);
	}

	/**
	 * Basic initialization of this instance from a DeviceValue
	 *
	 * @param dv the information returned from the device DAO
	 */
	protected MobileDeviceImpl(DeviceValue dv) {
		super(dv);
	}
}
