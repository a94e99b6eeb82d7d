/*
 * Tests the sign-in history that HistoryFactory builds. Each test feeds it fact sets made by
 * signIn, then checks the first, last and most frequent (norm) value under each history key, how
 * the history serializes under a length cap and reads back, and that malformed input is rejected.
 * Keys such as "unmapped.hist_browser_language" name the history entry that each fact type feeds.
 */
package com.rsa.csd.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rsa.csd.api.facts.BrowserLanguageFact;
import com.rsa.csd.api.facts.SourceGeoIpFact;
import com.rsa.csd.api.facts.UserAgentHashFact;
import com.rsa.csd.api.forensic.ForensicFactSet;
import com.rsa.csd.api.forensic.facts.HistoryFact;
import com.rsa.csd.api.geoip.GeoIpData;
import com.taldania.forensic.ForensicPassiveFactSet;

import java.util.Date;

import org.junit.Test;

public class HistoryTest {

    private static final String LANGUAGE = "unmapped.hist_browser_language";
    private static final String SOURCE = "unmapped.hist_source_geoip";

    /**
     * Builds one sign-in whose facts all carry the same time. The language is also put into the
     * user-agent string, so that each sign-in's user-agent hash differs along with its language.
     */
    private static ForensicFactSet signIn(String language, String city, long time) {
        GeoIpData geo = new GeoIpData();
        geo.setCountry("us");
        geo.setCity(city);
        geo.setLatitude(40.7f);
        geo.setLongitude(-74.0f);
        ForensicFactSet set = new ForensicPassiveFactSet();
        set.putFact(new BrowserLanguageFact(language, false, new Date(time), RSAScore.MIN_SCORE));
        set.putFact(new SourceGeoIpFact(geo, false, new Date(time), new RSAScore(10)));
        set.putFact(new UserAgentHashFact("Mozilla/5.0 " + language, false, new Date(time), RSAScore.MIN_SCORE));
        return set;
    }

    @Test
    public void firstLastAndNorm() {
        History history = new HistoryFactory().newHistory(new HistoryFact[0]);
        assertTrue(history.getFirst(LANGUAGE).isUnknown());
        assertFalse(history.getAll(LANGUAGE).hasNext());

        // The languages are expected to be normalized: "lang=fr_FR|userlang=fr" reads back as
        // "fr-fr", and "en-US" and "EN_us" both read back as "en-us". So the norm is en-us with
        // count 2 and the later access time, 3000.
        history.add(signIn("lang=fr_FR|userlang=fr", "Paris", 1000));
        history.add(signIn("en-US", "Boston", 2000));
        history.add(signIn("EN_us", "Boston", 3000));
        history.add(signIn("de", "Berlin", 4000));

        assertEquals("fr-fr", history.getFirst(LANGUAGE).getValue());
        assertEquals("de", history.getLast(LANGUAGE).getValue());
        HistoryFact norm = history.getNorm(LANGUAGE);
        assertEquals("en-us", norm.getValue());
        assertEquals(2, norm.getCount());
        assertEquals(3000, norm.getLastAccess().getTime());
        assertEquals("Boston", ((SourceGeoIpFact) history.getNorm(SOURCE)).getValue().getCity());
        assertEquals("Mozilla/5.0 de".hashCode(), history.getLast("unmapped.hist_user_agent_hash").hashCode());
    }

    @Test
    public void serializesWithinTheLimitAndReadsBack() throws Exception {
        HistoryFactory factory = new HistoryFactory();
        History history = factory.newHistory(new HistoryFact[0]);
        // Thirty distinct languages, then lang5 again at time 99000, so lang5 is the only value
        // seen twice.
        for (int i = 0; i < 30; i++) {
            history.add(signIn("lang" + i, "City" + i, 1000L * i));
        }
        history.add(signIn("lang5", "City5", 99000));

        // Even when capped at 1500 characters, the history must keep lang0 as first and lang5 as
        // norm with count 2, while the uncapped string must round-trip unchanged.
        String full = history.toSerializedString(100000);
        String capped = history.toSerializedString(1500);
        assertTrue(capped.length() <= 1500 && full.length() > 1500);

        History read = factory.fromString(capped);
        assertFalse(read.isRefreshHistory());
        assertEquals("lang0", read.getFirst(LANGUAGE).getValue());
        assertEquals("lang5", read.getNorm(LANGUAGE).getValue());
        assertEquals(2, read.getNorm(LANGUAGE).getCount());
        GeoIpData geo = ((SourceGeoIpFact) read.getFirst(SOURCE)).getValue();
        assertEquals("City0", geo.getCity());
        assertEquals("40.7", geo.getLatitude());
        assertEquals(full, factory.fromString(full).toSerializedString(100000));

        assertNull(factory.fromString(null));
        // Once the factory's version changes, a string written under the old version is expected
        // to be flagged for refresh.
        factory.setVersion(2);
        assertTrue(factory.fromString(full).isRefreshHistory());
    }

    @Test(expected = PassMarkException.class)
    public void corruptHistoryIsRejected() throws Exception {
        // A malformed entry must raise PassMarkException rather than yield a partial history.
        new HistoryFactory().fromString("V=1&0=X,1,2");
    }
}
