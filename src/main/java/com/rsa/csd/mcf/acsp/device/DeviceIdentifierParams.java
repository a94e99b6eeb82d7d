/*
 * Holds up to five device identifiers (SIM, other, hardware, Wi-Fi MAC and phone number) taken
 * from a device request, and converts them to and from one delimited string. The factory method
 * scans the request's identifier array, parses any mobile SDK payload before copying its fields,
 * and returns null when nothing usable was found. toString and getDeviceIdentifierParamsfrmStr
 * work as a pair: the parser expects exactly the five-field, "___"-separated order that toString
 * writes.
 */
package com.rsa.csd.mcf.acsp.device;

import com.taldania.utils.Utils;
import com.rsa.csd.api.event.attribute.device.MobileDevice;
import com.rsa.csd.api.event.attribute.device.PhoneData;
import com.rsa.csd.impl.parser.MobileSDKJSONParser;
import com.rsa.csd.mcf.acsp.device.payload.DeviceRequest;
import com.rsa.csd.utils.ParserProvider;

public class DeviceIdentifierParams {

	private String sim_id = null;
	private String hardware_id = null;
	private String other_id = null;
	private String phone_no = null;
	private String wifimac_addr = null;

	/**
	 * Key under which DeviceRecoveryHelper puts an instance of this class into the fact set it
	 * passes to the device match analyzer.
	 */
	public static final String DEVICE_IDENTIFIER_PARAMS = "DEVICE_IDENTIFIER_PARAMS";
	public static final String DUMMY_WIFIMAC_ADDRS = "02:00:00:00:00:00";

	public void setHardware_id(String hardware_id) {
		this.hardware_id = hardware_id;
	}

	public void setOther_id(String other_id) {
		this.other_id = other_id;
	}

	public void setPhone_no(String phone_no) {
		this.phone_no = phone_no;
	}

	public void setSim_id(String sim_id) {
		this.sim_id = sim_id;
	}
	
	public void setWifimac_addr(String wifimac_addr) {
		this.wifimac_addr = wifimac_addr;
	}

	public String getHardware_id() {
		return hardware_id;
	}

	public String getOther_id() {
		return other_id;
	}

	public String getPhone_no() {
		return phone_no;
	}

	public String getSim_id() {
		return sim_id;
	}

	public String getWifimac_addr() {
		return wifimac_addr;
	}

	/**
	 * Creates a DeviceIdentifierParams object from the device identifiers of
	 * a request payload.
	 * 
	 * @param deviceRequestPayload
	 *            request payload received from SDK.
	 * @return DeviceIdentifierParams if payload contained a mobile device or
	 *         phone data identifier, otherwise null.
	 */
	public static DeviceIdentifierParams getDeviceIdentifierParamsFromRequestPayload(
			DeviceRequest deviceRequestPayload) {
		if (deviceRequestPayload == null)
			return null;

		boolean isChanged = false;
		DeviceIdentifierParams deviceIdentifierParams = new DeviceIdentifierParams();

		if (deviceRequestPayload.getDeviceIdentifier() != null) {
			// Entries are applied in array order, so a later MobileDevice or PhoneData overwrites
			// values set by an earlier one of the same kind; entries of any other type are
			// skipped.
			for (int i = 0; i < deviceRequestPayload.getDeviceIdentifier().length; i++) {
				if (deviceRequestPayload.getDeviceIdentifier()[i] instanceof MobileDevice) {
					MobileDevice mobileDevice = (MobileDevice) deviceRequestPayload
							.getDeviceIdentifier()[i];
					// When the device carries SDK data that Utils.isNotNull accepts, the parsed
					// device replaces the original, so the identifiers are read from the parsed
					// result and not from the wrapper's own fields.
					if (mobileDevice != null
							&& Utils.isNotNull(mobileDevice.getMobileSdkData())) {
						ParserProvider parser = new MobileSDKJSONParser(
								mobileDevice);
						mobileDevice = (MobileDevice) parser
								.parse(mobileDevice.getMobileSdkData());
					}
					populateIdentifierParams(deviceIdentifierParams,
							mobileDevice);
					isChanged = true;
				} else if (deviceRequestPayload.getDeviceIdentifier()[i] instanceof PhoneData) {
					deviceIdentifierParams
							.setPhone_no(((PhoneData) deviceRequestPayload
									.getDeviceIdentifier()[i]).getPhoneNo());
					isChanged = true;
				}
			}
		}
		// isChanged stays false when the array is null, empty or holds neither type, so callers
		// get null instead of an instance whose fields are all null.
		return (isChanged ? deviceIdentifierParams : null);
	}

	private static void populateIdentifierParams(
			DeviceIdentifierParams deviceIdentifierParams,
			MobileDevice mobileDevice) {
		deviceIdentifierParams.setSim_id(mobileDevice.getSimId());
		deviceIdentifierParams.setOther_id(mobileDevice.getOtherId());
		deviceIdentifierParams.setHardware_id(mobileDevice.getHardwareId());
		deviceIdentifierParams.setWifimac_addr(mobileDevice.getWiFiMacAddress());
	}
	
	
	public String toString(){
		// A null field is written as the text null by string concatenation, so an instance with
		// all fields null gives null___null___null___null___null.
		StringBuffer sb = new StringBuffer();
		sb.append(getSim_id() + "___");
		sb.append(getOther_id() + "___");
		sb.append(getHardware_id() + "___");
		sb.append(getWifimac_addr() + "___");
		sb.append(getPhone_no());
		return sb.toString();
	}

	public static DeviceIdentifierParams getDeviceIdentifierParamsfrmStr(String str){
		if (str == null)
			return null;
		
		// String.split drops trailing empty pieces, so a string ending in ___ (an empty phone
		// number) gives four elements and the method returns null. A field that itself contains
		// ___ also changes the count. A field written as the text null comes back as that text and
		// not as null.
		String[] elems = str.split("___");
		if (elems.length == 5){
			DeviceIdentifierParams deviceIdentifierParam = new DeviceIdentifierParams();
			deviceIdentifierParam.setSim_id(elems[0]);
			deviceIdentifierParam.setOther_id(elems[1]);
			deviceIdentifierParam.setHardware_id(elems[2]);
			deviceIdentifierParam.setWifimac_addr(elems[3]);
			deviceIdentifierParam.setPhone_no(elems[4]);
			return deviceIdentifierParam;
		}
		return null;
	}
}
