/*
 * Records device-scoped history facts from a session. It reads the device's current request facts
 * and adds language, timezone, screen, user-agent and source GeoIP facts when each is present. It
 * then adds a bound GeoIP, taken from the source IP for a new device or copied from the device's
 * history, and a BindingFact keyed by the device ID. It returns true only when the session has a
 * forensic device with current facts; exceptions are not caught here.
 */
package com.taldania.history;

import com.taldania.api.DevicePrint;
import com.taldania.internalapi.PassMarkDeviceForensics;
import com.taldania.utils.Utils;
import com.rsa.csd.api.History;
import com.rsa.csd.api.PassMarkDevice;
import com.rsa.csd.api.PassMarkSession;
import com.rsa.csd.api.RSAScore;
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

public class UserHistoryInspector implements HistoryInspector {
	
	@Override
	public boolean inspect(ForensicFactSet facts, Object evidence, boolean isEnrollment, Date timestamp, RSAScore risk) {
		
		boolean isChanged = false;

		if (evidence instanceof PassMarkSession) {
			
			PassMarkSession session = (PassMarkSession) evidence;
			
			PassMarkDevice externalDevice = session.getDevice();
			PassMarkDeviceForensics device = null;
			if (null != externalDevice && externalDevice instanceof PassMarkDeviceForensics) {
				device = (PassMarkDeviceForensics) externalDevice;
			}
			// Evidence that is not a session, or a device without current facts, leaves the fact
			// set unchanged and returns false.
			if ((null != device) && (device.getCurrentFacts() != null)) {
				
				PassMarkDeviceForensics.RequestFacts dpFacts = device.getCurrentFacts();
				DevicePrint devPrint = dpFacts.getDevicePrint();
				
				// Only the device-print fields depend on a print being present; the user agent and
				// GeoIP below are still recorded without one.
				if (devPrint != null) {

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

				String userAgentString = dpFacts.getHeaderUserAgent();
				if (null != userAgentString) {
					facts.putFact(new UserAgentHashFact(userAgentString, isEnrollment, timestamp, risk));
				}

				// GeoIp

				GeoIpData sourceGeoIp = dpFacts.getGeoIpData();
				if (null != sourceGeoIp) {
					facts.putFact(new SourceGeoIpFact(sourceGeoIp, isEnrollment, timestamp, risk));
				}
				//Device binding facts are added after the request facts
				if (device.isStatus(PassMarkDevice.NEW_DEVICE) && null != sourceGeoIp) { //Should we check whether there's anything already in the history?
					// A new device with a known source IP is bound to that IP; every other case
					// falls to copying from history.
					facts.putFact(new BoundGeoIpFact(sourceGeoIp, isEnrollment, timestamp, risk));
				} else {
					//Copy from existing history
					History devHist = device.getAccessHistory();

					// The first "unmapped.hist_source_geoip" entry of the device history is cast
					// to SourceGeoIpFact, and nothing is added when it is unknown or the history
					// is null.
					if (null != devHist) {
						HistoryFact boundGeoIp = devHist.getFirst("unmapped.hist_source_geoip");
						if (!boundGeoIp.isUnknown()) {
							SourceGeoIpFact geoFact = (SourceGeoIpFact) boundGeoIp;
							facts.putFact(new BoundGeoIpFact(geoFact.getValue(), isEnrollment, timestamp, risk));	
						}
					}
				}

				// The binding fact is added whenever current facts exist, even when no GeoIP fact
				// was recorded.
				facts.putFact(new BindingFact(device.getDeviceID(), isEnrollment, timestamp, risk));
				isChanged = true;
			}
		}
		return isChanged;
	}
}
