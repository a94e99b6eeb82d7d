/*
 * Checks the great-circle distance between geo-IP records and how an IP history list finds a
 * stored record near a new one.
 */
package com.rsa.csd.api.geoip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.rsa.csd.api.IPHistory;
import com.taldania.impl.IPHistoryListImpl;

import org.junit.Test;

public class GeoIpDataTest {

    private static GeoIpData at(float latitude, float longitude, String isp) {
        GeoIpData geo = new GeoIpData();
        geo.setLatitude(latitude);
        geo.setLongitude(longitude);
        geo.setValue("ip.isp.text", isp);
        return geo;
    }

    @Test
    public void distanceInKilometres() {
        GeoIpData london = at(51.5074f, -0.1278f, "a");
        GeoIpData paris = at(48.8566f, 2.3522f, "b");
        // London to Paris is about 343.5 km, while a record with no coordinates gives NaN rather
        // than a distance measured from 0,0.
        assertEquals(343.5, london.getDistance(paris), 1.0);
        assertEquals(0.0, london.getDistance(london), 1e-9);
        assertTrue(Double.isNaN(london.getDistance(new GeoIpData())));
    }

    @Test
    public void ipHistoryFindsTheNearestWithinTolerance() {
        IPHistoryListImpl list = new IPHistoryListImpl();
        list.addAccessEvent(at(51.5074f, -0.1278f, "london-isp"));
        list.addAccessEvent(at(48.8566f, 2.3522f, "paris-isp"));

        GeoIpData nearParis = at(48.90f, 2.30f, "other-isp");
        // Without a tolerance the Paris-area point matches nothing. With 16.09 km it finds the
        // Paris entry about 6 km away but not Lyon, some 390 km off; assertSame shows that find
        // returns the stored entry itself.
        assertNull(list.find(nearParis));
        IPHistory found = list.find(nearParis, 16.09);
        assertEquals("paris-isp", found.getISP());
        assertNull(list.find(at(45.76f, 4.84f, "other-isp"), 16.09));
        assertSame(found, list.getMostRecent());

        // An address located without coordinates is near nothing, also once saved and loaded.
        IPHistoryListImpl noCoords = new IPHistoryListImpl();
        GeoIpData country = new GeoIpData();
        country.setCountry("us");
        noCoords.addAccessEvent(country);
        // The point 0.05,0.05 is under 8 km from 0,0, so a country-only record that counted as 0,0
        // would match it. The external string round trip keeps the record unmatched.
        GeoIpData near = at(0.05f, 0.05f, "other-isp");
        assertNull(noCoords.find(near, 16.09));
        assertNull(IPHistoryListImpl.fromExternalString(noCoords.toExternalString()).find(near, 16.09));
    }
}
