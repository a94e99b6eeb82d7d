package com.taldania.impl;

import com.taldania.dao.api.DAOFactory;
import com.taldania.dao.api.DeviceDAO;
import com.taldania.dao.api.DeviceValue;
import com.taldania.utils.Utils;
import com.rsa.csd.api.PassMarkDeviceRequest;
import com.rsa.csd.mcf.acsp.device.DeviceIdentifierParams;

import org.apache.log4j.Logger;

/**
 * This factory returns an instance of a PassMarkDevice based upon the kind of device requested
 * <p>
 * When constructed using an ID, we will look the device up in the persistence layer.
 * Otherwise, the DeviceRequest will be inspected to see if it is a mobile, or an instance of PassMarkDevice.
 */
public class DeviceFactory {
	/**
	 * Initialize the DAO that will be used by this facotry
	 */
	private static DeviceDAO dao = (DeviceDAO) DAOFactory.getDAO("Desktops");

	/**
	 * Define the class logger
	 */
	private static Logger logger = Logger.getLogger(DeviceFactory.class);
	
	/**
	 * Basic constructor for a device from partial information
	 *
	 * @param channelIndicatorType the type of channel used by the DeviceRequest
	 * @param deviceRequest the incoming request
	 */
	public static PassMarkDeviceImpl create(String channelIndicatorType, PassMarkDeviceRequest deviceRequest) {
		// attempt to do the look up of the parameters
		DeviceIdentifierParams deviceIdentifierParam = null;

		// inspect the parameters and construct the device if possible
		if (deviceRequest.get("DEVICE_IDENTIFIER_PARAMS") != null && (deviceIdentifierParam = DeviceIdentifierParams.getDeviceIdentifierParamsfrmStr(deviceRequest.get("DEVICE_IDENTIFIER_PARAMS"))) != null) {
			// Parsed identifier params take precedence over the loose simId, phoneNumber,
			// hardwareId and otherId request entries; the browser string always comes from the
			// request.
			if (PassMarkDeviceImpl.isMobileApp(deviceIdentifierParam.getSim_id(), deviceIdentifierParam.getPhone_no(), deviceIdentifierParam.getHardware_id(), deviceIdentifierParam.getOther_id(), channelIndicatorType, deviceRequest.get("browserString"))) {
				return new MobileDeviceImpl(deviceRequest);
			}
			else {
				return new PassMarkDeviceImpl(deviceRequest);
			}
		}
		else {
			// Reached when the params entry is absent or could not be parsed, so a malformed
			// params string falls back to the individual request fields.
			if (PassMarkDeviceImpl.isMobileApp(deviceRequest.get("simId"), deviceRequest.get("phoneNumber"), deviceRequest.get("hardwareId"), deviceRequest.get("otherId"), channelIndicatorType, deviceRequest.get("browserString"))) {
				return new MobileDeviceImpl(deviceRequest);
			}
			else {
				return new PassMarkDeviceImpl(deviceRequest);
			}	
		}
	}

	/**
	 * Basic constructor for a device from a passmark device value
	 *
	 * @param deviceValue the source of our data
	 */
	public static PassMarkDeviceImpl create(DeviceValue deviceValue) {
		if (deviceValue != null) {
			// A stored device is classified with its stored device type in place of the channel
			// indicator, and its creation user agent in place of the browser string.
			if (PassMarkDeviceImpl.isMobileApp(deviceValue.getSimId(), deviceValue.getPhoneNumber(), deviceValue.getHardwareId(), deviceValue.getOtherId(), deviceValue.getDeviceType(), deviceValue.getCreateHeaderUserAgent())) {
				return new MobileDeviceImpl(deviceValue);
			}
			else {
				return new PassMarkDeviceImpl(deviceValue);
			}
		}
		else {
			// A null DeviceValue still yields a PassMarkDeviceImpl, built from null, never null
			// from this method.
			return new PassMarkDeviceImpl(deviceValue);
		}
	}

	/**
	 * Basic constructor for a device looked up by its id
	 *
	 * @param deviceId the id of the device that was sourced from the persistence layer
	 */
	public static PassMarkDeviceImpl create(String deviceId) {
		// check for an empty id
		if (!Utils.isNull(deviceId)) {
			try {
				// pull the value from the persistence layer
				DeviceValue dv = dao.get(deviceId);
				// An id with no stored record returns null, the same as a lookup failure, so
				// callers cannot tell the two apart.
				if (dv == null) {
					return null;
				}
				else {
					return create(dv);
				}
			}
			catch (Exception e) {
				// Any lookup or construction failure is logged and turned into a null result
				// rather than propagated.
				logger.error("Caught exception", e);
				return null;
			}			
		}
		else {
			logger.error("Cannot populate a device with null ID");
			return null;
		}
	}
}
