package com.taldania.forensic.geoip;

import com.taldania.forensic.ForensicIpList;
import com.taldania.utils.Utils;
import com.rsa.csd.api.geoip.GeoIPException;
import com.rsa.csd.api.geoip.GeoIpData;
import com.rsa.csd.api.geoip.GeoIpProvider;
import com.rsa.csd.config.ConfigSpaceReloadEvent;
import com.rsa.csd.utils.IpUtils;

import java.math.BigInteger;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class GeoIpTranslation implements GeoIpProvider,
		ApplicationListener<ApplicationEvent> {
	private static Logger logger = Logger
			.getLogger(GeoIpTranslation.class);
	private static GeoIpProvider impl = null;

	/**
	 * List of private IP addresses and ranges
	 */
	private static ForensicIpList privateIpList = null;

	@Override
	public void initProvider() throws Exception {
		if (impl != null) {
			logger.info("GeoIP Translation provider implemntation: "
					+ impl.getClass().getName());
			impl.initProvider();
		}
	}

	@Override
	public GeoIpData getGeoIpData(String ip) {
		if (Utils.isNull(ip)) {
			GeoIpData newGip = new GeoIpData.GeoIpDataLabeledForNotFound();
			// two question marks for unknown address
			newGip.setCountry("??");
			return newGip;
		}
		GeoIpData gip = null;
		if (impl != null) {
			// get the complete and correct data
			gip = impl.getGeoIpData(ip);
		}
		// Real provider data passes through untouched; only missing or NotFound results get a
		// country code set here.
		if (gip != null && !(gip instanceof GeoIpData.GeoIpDataLabeledForNotFound)) {
			// return valid data
			return gip;
		}
		if (gip == null) {
			// create a "NotFound" object if no valid data returned
			gip = new GeoIpData.GeoIpDataLabeledForNotFound();
		}
		// The data was null or a NOT_FOUND object.
		// Look for IP in list; none is set before the configuration is loaded
		if (privateIpList != null && ipOnList(privateIpList, ip)) {
			// two plus signs for private address
			gip.setCountry("++");
		} else {
			// two question marks for unknown address
			gip.setCountry("??");
		}
		return gip;
	}

	@Override
	public GeoIpData fromSerializedString(String encoded, int offset)
			throws GeoIPException {
		// Without a provider these return null or 0 rather than throwing.
		return impl != null ? impl.fromSerializedString(encoded, offset) : null;
	}

	@Override
	public String idToString(String table, int id) throws GeoIPException {
		return impl != null ? impl.idToString(table, id) : null;
	}

	@Override
	public int stringToId(String table, String value) throws GeoIPException {
		return impl != null ? impl.stringToId(table, value) : 0;
	}

	/**
	 * Sets a static field, so every instance shares the provider and the private list.
	 */
	public void setImpl(GeoIpProvider impl) {
		GeoIpTranslation.impl = impl;
	}

	/**
	 * Checks if ip address matches or is contained in an entry in the list of
	 * network ranges.
	 * 
	 * @param list
	 * @param ip
	 * @return true if the ip is on the list
	 */
	boolean ipOnList(ForensicIpList list, String ip) {
		boolean hit = false;
		// The whole list is walked per call, parsing each range again.
		BigInteger addr = IpUtils.toBigInteger(ip);
		for (int i = 0; i < list.getListedIps().size(); i++) {
			String checkRange = (String) list.getListedIps().get(i);
			BigInteger[] ipRange = IpUtils.toBigIntRange(checkRange);
			if ((addr.compareTo(ipRange[0]) >= 0)
					&& (addr.compareTo(ipRange[1]) <= 0)) {
				// ip in the range
				return true;
			}
			// Also accepts an entry that equals the ip text exactly, in case the range test misses
			// it.
			if (ip.equals(list.getListedIps().get(i))) {
				return true;
			}

		}
		return hit;
	}

	public static ForensicIpList getPrivateIpList() {
		return privateIpList;
	}

	public void setPrivateIpList(ForensicIpList privateIpList) {
		GeoIpTranslation.privateIpList = privateIpList;
	}

	@Override
	public void cleanData() {
		if (impl != null) {
			impl.cleanData();
		}
		// Provider and list stay null until set again, so callers must re-inject after a config
		// reload.
		impl = null;
		privateIpList = null;
	}

	@Override
	public boolean reload() {
		// Throws if no provider has been set.
		return impl.reload();
	}

	@Override
	public void onApplicationEvent(final ApplicationEvent event) {
		// Other application events are ignored.
		if (event instanceof ConfigSpaceReloadEvent) {
			this.cleanData();
		}
	}
}
