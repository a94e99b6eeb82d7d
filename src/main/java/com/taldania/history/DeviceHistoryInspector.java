/*
 * Records history facts from either a session or a device's request facts, choosing the path by
 * the runtime type of evidence. For a session, it first recurses with the device's current
 * RequestFacts and then adds user binding facts: a bound GeoIP taken from the source IP for a new
 * user or copied from the user's history, followed by a BindingFact keyed by the user key. For
 * RequestFacts, it adds language, timezone, screen, user-agent and source GeoIP facts when each is
 * present. Any Throwable is logged and swallowed, and only the session path can return true.
 */
package com.taldania.history;

import com.taldania.api.DevicePrint;
import com.taldania.impl.PassMarkSessionImpl;
import com.taldania.internalapi.PassMarkDeviceForensics;
import com.taldania.utils.Utils;
import com.rsa.csd.api.History;
import com.rsa.csd.api.PassMarkDevice;
import com.rsa.csd.api.RSAScore;
import com.rsa.csd.api.RsaUser;
import com.rsa.csd.api.facts.BindingFact;
import com.rsa.csd.api.facts.BoundGeoIpFact;
import com.rsa.csd.api.facts.BrowserLanguageFact;
import com.rsa.csd.api.facts.BrowserTimezoneFact;
import com.rsa.csd.api.facts.ScreenSettingsHashFact;
import com.rsa.csd.api.facts.SourceGeoIpFact;
import com.rsa.csd.api.facts.UserAgentHashFact;
import com.rsa.csd.api.forensic.ForensicFactSet;
import com.rsa.csd.api.forensic.facts.HistoryFact;
import com.rsa.csd.api.geoip.GeoIpData;

import java.util.Date;

import org.apache.log4j.Logger;

public class DeviceHistoryInspector implements HistoryInspector {

	private static Logger logger = Logger.getLogger(DeviceHistoryInspector.class);

	@Override
	public boolean inspect(ForensicFactSet facts, Object evidence, boolean isEnrollment, Date timestamp, RSAScore risk) {

		boolean isChanged = false;
		try {
			if (evidence instanceof PassMarkSessionImpl) {
				// Session-level history
				PassMarkSessionImpl session = (PassMarkSessionImpl) evidence;

				RsaUser user = (RsaUser) session.getUser();
				PassMarkDevice externalDevice = session.getDevice();
				PassMarkDeviceForensics device = null;
				GeoIpData sourceGeoIp = null;

				// instanceof also rules out a null device, so a session without a forensic device
				// contributes only user facts.
				if (null != externalDevice && externalDevice instanceof PassMarkDeviceForensics) {
					device = (PassMarkDeviceForensics) externalDevice;
					if ((null != device) && (device.getCurrentFacts() != null)) {

						PassMarkDeviceForensics.RequestFacts dpFacts = device.getCurrentFacts();

						// The source GeoIP is kept so that a new user can be bound to it below.
						sourceGeoIp = dpFacts.getGeoIpData();

						// This recursion takes the RequestFacts branch, whose result is always
						// false, so isChanged is set here unconditionally.
						inspect(facts, dpFacts, isEnrollment, timestamp, risk);
						isChanged = true;
					}
				}

				// User facts are added after the device facts
				if (null != user) {

					// If we have a new user, push the source ip in as the bound ip
					if (user.isNew() && null != sourceGeoIp) { // Should we check whether there's anything already in the
						// history?
						facts.putFact(new BoundGeoIpFact(sourceGeoIp, isEnrollment, timestamp, risk));
					} else {
						// Copy from existing history
						History userHist = user.getAccessHistory();

						// Existing users take the bound GeoIP from the first
						// "unmapped.hist_source_geoip" entry of their access history, which is
						// cast to SourceGeoIpFact; nothing is added when that entry is unknown or
						// no history exists.
						if (null != userHist) {
							HistoryFact boundGeoIp = userHist.getFirst("unmapped.hist_source_geoip");
							if (!boundGeoIp.isUnknown()) {
								SourceGeoIpFact geoFact = (SourceGeoIpFact) boundGeoIp;
								facts.putFact(new BoundGeoIpFact(geoFact.getValue(), isEnrollment, timestamp, risk));
							}
						}
					}

					// The binding fact is added for every non-null user, whether new or returning.
					facts.putFact(new BindingFact(user.getUserKey().toString(), isEnrollment, timestamp, risk));
					isChanged = true;
				}
			} else if (evidence instanceof PassMarkDeviceForensics.RequestFacts) {
				// Device-level history
				PassMarkDeviceForensics.RequestFacts request = (PassMarkDeviceForensics.RequestFacts) evidence;

				DevicePrint devPrint = request.getDevicePrint();

				// Device print fields are read only when a device print is present.
				if (null != devPrint) {
				// Device-print fields are added one by one, so a missing field skips only its own
				// fact.
				String language = devPrint.get(DevicePrint.Type.LANGUAGE);
				if (null != language) {
					// You might want to get fancier and preserve any larger list of accepted languages
					facts.putFact(new BrowserLanguageFact(language, isEnrollment, timestamp, risk));
				}

				// TimeZone
				String timeZone = devPrint.get(DevicePrint.Type.TIMEZONE);
				if (Utils.isNotNull(timeZone)) {
					facts.putFact(new BrowserTimezoneFact(timeZone, isEnrollment, timestamp, risk));
				}

				// Screen
				String screenSettings = devPrint.get(DevicePrint.Type.DISPLAY);
				if (null != screenSettings) {
					facts.putFact(new ScreenSettingsHashFact(screenSettings, isEnrollment, timestamp, risk));
				}
				}

				// User Agent

				String userAgentString = request.getHeaderUserAgent();
				// The user agent and source GeoIP come from the request itself and are recorded
				// even when there is no device print; this branch leaves isChanged false.
				if (null != userAgentString) {
					facts.putFact(new UserAgentHashFact(userAgentString, isEnrollment, timestamp, risk));
				}

				// GeoIp

				GeoIpData sourceGeoIp = request.getGeoIpData();
				if (null != sourceGeoIp) {
					facts.putFact(new SourceGeoIpFact(sourceGeoIp, isEnrollment, timestamp, risk));

				}
			}
		} catch (Throwable e) {
			// Facts put before a failure stay in the set, and the return value reflects only the
			// steps completed before the Throwable.
			logger.error(e, e);
		}
		return isChanged;
	}

}
