/*
 * Stores and reads device records as Desktops entities, translating between the DeviceValue
 * transfer object and an entity keyed by a BigInteger parsed from the string device ID. add
 * truncates over-long input, copies every field into a new entity, stamps the modification time,
 * saves it and writes the generated key back into the value. The update methods load the entity by
 * the parsed key. update overwrites all fields, while updateCurrentDeviceToken and
 * updateDeviceIpAndLastAccess change only a subset before saving. getDeviceValue performs the
 * reverse mapping for reads.
 */
package com.rsa.csd.dao.hibernate;

import com.taldania.dao.api.DeviceDAO;
import com.taldania.dao.api.DeviceValue;
import com.taldania.utils.Utils;
import com.rsa.csd.dao.hibernate.domain.Desktops;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Calendar;

import org.apache.log4j.Logger;

public class DesktopsHibernate extends GenericDaoHibernate<Desktops, BigInteger> implements DeviceDAO {
	protected static Logger logger = Logger.getLogger(DesktopsHibernate.class);
	
	/**
	 * Maximum lengths that validate enforces before insert; longer strings are cut to these
	 * character counts.
	 */
	private static final int BROWSER_LEN = 4000;
	private static final int USERNAME_LEN = 151;
	private static final int IP_LEN = 50 ;
	
	public DesktopsHibernate() {
		super(Desktops.class);
	}

	@Override
	public DeviceValue add(DeviceValue deviceObj) throws Exception {
		// validate changes and returns the same object, so any truncation is also visible to the
		// caller.
		deviceObj = validate(deviceObj);

		// Passing null makes getDesktop build a fresh entity. If the value already holds a device
		// ID, that ID becomes the entity key.
		Desktops desktop = getDesktop(deviceObj, null);
		
		// Default the last modified date:
		desktop.setLastmodified(Calendar.getInstance().getTime());
		
		// Save the new desktop
		desktop = save(desktop);
		
		// Set the deviceID back into the return object 
		deviceObj.setDeviceID(desktop.getPmid().toString());
		
		return deviceObj;
	}
	
	@Override
	public void deleteUnboundDesktops(Integer daysToKeep, Long rowsToDelete, Long commitBlockSize) throws Exception {
		// Intentionally does nothing
	}
	
	@Override
	public DeviceValue get(String deviceId) throws Exception {
		// A null ID returns null rather than throwing.
		if (deviceId == null) {
			return null;
		}
		
		Desktops desktop = null;
		// A non-numeric ID such as "abc" throws NumberFormatException, which is swallowed. desktop
		// stays null and the method returns null, just as for a missing row.
		try {
			desktop = get(new BigInteger(deviceId));
		} catch (NumberFormatException e) { } // Ignore
			
		if (desktop == null) {
			if(logger.isDebugEnabled()) {
				logger.error ("Desktop does not exist for id: " + deviceId);
			}
			return null;
		} else {
			return getDeviceValue(desktop);
		}
	}

	@Override
	public void update(DeviceValue deviceValue) throws Exception {

		// Unlike get(String), a non-numeric ID throws here. The loaded entity is handed to
		// getDesktop, which overwrites its fields in place, including the creation fields.
		Desktops desktop = get(new BigInteger(deviceValue.getDeviceID()));
		desktop = getDesktop(deviceValue, desktop);

		// Update the last modified date
		desktop.setLastmodified(Calendar.getInstance().getTime());
		
		// Save the udpated desktop 
		save(desktop);
	}

	@Override
	public void updateCurrentDeviceToken(DeviceValue deviceValue) throws Exception {
		// Only the token and generation change here; the last-modified date is left as stored.
		Desktops desktop = get(new BigInteger(deviceValue.getDeviceID()));
		desktop.setCurrentdevicetoken(deviceValue.getCurrDeviceToken());
		desktop.setGeneration(deviceValue.getGeneration());
		
		// Save the udpated desktop 
		save(desktop);
	}

	@Override
	public void updateDeviceIpAndLastAccess(DeviceValue deviceValue) throws Exception {
		// Copies only the access-related fields. Creation fields such as created, createdBy,
		// browser, fingerprint, createdbyuserid, lastbrowser and lastfingerprint keep their stored
		// values. The stored IP address is replaced by the value's create IP.
		Desktops desktop = get(new BigInteger(deviceValue.getDeviceID()));

		desktop.setIpAddress(deviceValue.getCreateIpAddress());
		desktop.setMobilityScore(deviceValue.getMobilityScore());
		desktop.setRiskScore(deviceValue.getRiskScore());
		desktop.setIpHistory(deviceValue.getIpHist());
		desktop.setFingerprintHash(deviceValue.getFngrPrintHash());
		desktop.setClientIds(deviceValue.getClientIds());
		desktop.setDesktopsInfo1(deviceValue.getDevInfo1());
		desktop.setDesktopsInfo2(deviceValue.getDevInfo2());
		desktop.setGeneration(deviceValue.getGeneration());
		desktop.setCurrentdevicetoken(deviceValue.getCurrDeviceToken());
		desktop.setConfidencefactor(deviceValue.getConfidenceFactor());
		desktop.setLastusedbyuserid(deviceValue.getLastUsedByUserID());
		desktop.setLastipaddress(deviceValue.getLastIpAddress());
		desktop.setLastaccessed(deviceValue.getLastDate());
		desktop.setLastmodified(Calendar.getInstance().getTime());
		desktop.setBindingsCount(deviceValue.getBindingsCount());
		desktop.setSimId(deviceValue.getSimId());
		desktop.setOtherId(deviceValue.getOtherId());
		desktop.setHardwareId(deviceValue.getHardwareId());
		desktop.setPhoneNumber(deviceValue.getPhoneNumber());
		desktop.setDeviceType(deviceValue.getDeviceType());

		// Save the udpated desktop 
		save(desktop);
	}
	
	/**
	 * Public mapping used by get(String); it returns null for null input.
	 */
	public DeviceValue getDeviceValue(Desktops desktop) {
		if (desktop == null) {
			return null;
		}
		
		DeviceValue deviceValue = new DeviceValue();
		
		// The numeric key becomes the string device ID, the reverse of the parse done in get and
		// update.
		deviceValue.setDeviceID(desktop.getPmid().toString());
		deviceValue.setCreateBrowser(desktop.getBrowser());
		deviceValue.setCreateIpAddress(desktop.getIpAddress());
		
		// Dates are wrapped as Timestamp only when present, so a missing created or last-accessed
		// date stays null in the value.
		if(desktop.getCreated() != null) {
			deviceValue.setCreateDate(new Timestamp(desktop.getCreated().getTime()));
		}
		
		deviceValue.setCreatedBy(desktop.getCreatedBy());
		deviceValue.setMobilityScore(desktop.getMobilityScore());
		deviceValue.setRiskScore(desktop.getRiskScore());
		deviceValue.setIpHist(desktop.getIpHistory());
		deviceValue.setCreateDevicePrint(desktop.getFingerprint());
		deviceValue.setFngrPrintHash(desktop.getFingerprintHash());
		deviceValue.setClientIds(desktop.getClientIds());
		deviceValue.setDevInfo1(desktop.getDesktopsInfo1());
		deviceValue.setDevInfo2(desktop.getDesktopsInfo2());
		deviceValue.setBindingsCount(desktop.getBindingsCount());
		
		deviceValue.setGeneration(desktop.getGeneration());
		deviceValue.setCurrDeviceToken(desktop.getCurrentdevicetoken());
		deviceValue.setConfidenceFactor(desktop.getConfidencefactor());
		deviceValue.setCreatedByUserID(desktop.getCreatedbyuserid());
		deviceValue.setLastUsedByUserID(desktop.getLastusedbyuserid());
		deviceValue.setLastIpAddress(desktop.getLastipaddress());
		if(desktop.getLastaccessed() != null) {
			deviceValue.setLastDate(new Timestamp(desktop.getLastaccessed().getTime()));
		}
		deviceValue.setLastBrowser(desktop.getLastbrowser());
		deviceValue.setLastDevicePrint(desktop.getLastfingerprint());
		deviceValue.setSimId(desktop.getSimId());
		deviceValue.setOtherId(desktop.getOtherId());
		deviceValue.setHardwareId(desktop.getHardwareId());
		deviceValue.setPhoneNumber(desktop.getPhoneNumber());
		deviceValue.setDeviceType(desktop.getDeviceType());

		return deviceValue;
	}

	/**
	 * Overwrites every mapped field of the given entity, or of a new one when none is given, from
	 * the value. A field that is null in the value becomes null in the entity. Returns null when
	 * the value itself is null.
	 */
	private Desktops getDesktop(DeviceValue deviceValue, Desktops desktop) {

		if (deviceValue == null) {
			return null;
		}

		if(desktop == null) {
			desktop = new Desktops();
		}

		desktop.setCreatedBy(deviceValue.getCreatedBy());
		desktop.setIpAddress(deviceValue.getCreateIpAddress());
		desktop.setBrowser(deviceValue.getCreateBrowser());
		desktop.setMobilityScore(deviceValue.getMobilityScore());
		desktop.setRiskScore(deviceValue.getRiskScore());
		desktop.setIpHistory(deviceValue.getIpHist());
		desktop.setFingerprint(deviceValue.getCreateDevicePrint());
		desktop.setFingerprintHash(deviceValue.getFngrPrintHash());
		desktop.setClientIds(deviceValue.getClientIds());
		desktop.setDesktopsInfo1(deviceValue.getDevInfo1());
		desktop.setDesktopsInfo2(deviceValue.getDevInfo2());
		desktop.setGeneration(deviceValue.getGeneration());
		desktop.setCurrentdevicetoken(deviceValue.getCurrDeviceToken());
		desktop.setConfidencefactor(deviceValue.getConfidenceFactor());
		desktop.setCreatedbyuserid(deviceValue.getCreatedByUserID());
		desktop.setLastusedbyuserid(deviceValue.getLastUsedByUserID());
		desktop.setLastipaddress(deviceValue.getLastIpAddress());
		desktop.setLastaccessed(deviceValue.getLastDate());
		desktop.setLastbrowser(deviceValue.getLastBrowser());
		desktop.setLastfingerprint(deviceValue.getLastDevicePrint());
		desktop.setBindingsCount(deviceValue.getBindingsCount());
		desktop.setCreated(deviceValue.getCreateDate());
		desktop.setSimId(deviceValue.getSimId());
		desktop.setOtherId(deviceValue.getOtherId());
		desktop.setHardwareId(deviceValue.getHardwareId());
		desktop.setPhoneNumber(deviceValue.getPhoneNumber());
		desktop.setDeviceType(deviceValue.getDeviceType());

		// The key is set only when an ID is present. Long.parseLong bounds it to the long range,
		// so an ID such as "9223372036854775808" throws NumberFormatException.
		if(deviceValue.getDeviceID() != null) {
			desktop.setPmid(BigInteger.valueOf(Long.parseLong(deviceValue.getDeviceID())));
		}
		
		return desktop;
	}

	/**
	 * Truncates the user agent, creation IP and creator name to their limits and logs each cut.
	 * For example, a 60-character IP keeps its first 50 characters. Any exception is logged and
	 * the value is returned as it stands, so validation never stops add.
	 */
	private DeviceValue validate(DeviceValue deviceValue) {
		try {

			if (!Utils.isNull(deviceValue.getCreateHeaderUserAgent())) {
				if (deviceValue.getCreateHeaderUserAgent().length() > BROWSER_LEN) {	
					deviceValue.setCreateHeaderUserAgent(deviceValue.getCreateHeaderUserAgent().substring(0, BROWSER_LEN));
					logger.warn("Input param BROWSER too long - truncating");
				}
			} else {
				logger.debug("Input param BROWSER is null");
			}

			// The IP check is skipped when the IP is empty by Utils.isNull, and unlike the other
			// two checks it logs nothing in that case.
			if(!Utils.isNull(deviceValue.getCreateIpAddress()) && deviceValue.getCreateIpAddress().length() > IP_LEN) {
				deviceValue.setCreateIpAddress(deviceValue.getCreateIpAddress().substring(0, IP_LEN)); 
				logger.warn("Input param IP too long - truncating");
			}

			if (!Utils.isNull(deviceValue.getCreatedBy())) {
				if (deviceValue.getCreatedBy().length() > USERNAME_LEN) {
					deviceValue.setCreatedBy(deviceValue.getCreatedBy().substring(0, USERNAME_LEN));
					logger.warn("Input param USERNAME too long - truncating");
				}
			} else {
				logger.warn("Input param USERNAME  is null");
			}
		} catch (Exception e) {
			logger.error(e);
		}
		return deviceValue;
	}
}
