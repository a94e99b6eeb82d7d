/*
 * Runs single predictors over a hand-filled internal facts map and checks the value each computes.
 * Each test puts a predictor's inputs into facts and calls run, which names the predictor, sets
 * its default and max, calls predict and reads back the result. flag and number then cast that
 * result to a boolean or a double.
 */
package com.rsa.csd.api.forensic.facts.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldania.forensic.InternalFacts;
import com.rsa.csd.api.forensic.FactCalculatorValue;
import com.rsa.csd.api.forensic.ForensicRiskMap;
import com.rsa.csd.api.geoip.GeoIpData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * One test per predictor shape, each run as the risk analyzers run a predictor: name, default and
 * max set, then predict over the internal map.
 */
public class PredictorTest {

    /**
     * JUnit 4 creates a new instance for each test method, so inputs never carry over between
     * tests. Within a test, a later put replaces the value that the next predictor reads.
     */
    private Map facts = new HashMap();

    private FactCalculatorValue run(AbstractPredictor predictor, String def, double max) {
        predictor.setName("predictor.x");
        predictor.setDefaultValue(def);
        predictor.setMax(max);
        predictor.predict(facts);
        return predictor.getValue();
    }

    private boolean flag(AbstractPredictor predictor) {
        return ((BooleanPredictorValue) run(predictor, "false", -1)).getValue();
    }

    private double number(AbstractPredictor predictor, double max) {
        return ((DoublePredictorValue) run(predictor, "0", max)).getValue();
    }

    private static GeoIpData at(float lat, float lon) {
        GeoIpData geo = new GeoIpData();
        geo.setLatitude(lat);
        geo.setLongitude(lon);
        return geo;
    }

    @Test
    public void ipListMatchesAddressesAndRanges() {
        facts.put(InternalFacts.CONFIG_IP_BLACK_LIST, Arrays.asList("192.168.1.5", "10.0.0.0-10.0.0.255", "172.16.0.0/12"));
        facts.put(InternalFacts.CACHE_FACT_IP, "10.0.0.17");
        assertTrue(flag(new IPOnBlacklist()));
        facts.put(InternalFacts.CACHE_FACT_IP, "172.31.9.9");
        assertTrue(flag(new IPOnBlacklist()));
        facts.put(InternalFacts.CACHE_FACT_IP, "10.0.1.1");
        assertFalse(flag(new IPOnBlacklist()));
    }

    @Test
    public void flagIsNegatedWhereTheFactHoldsTheOpposite() {
        // A FALSE in the Java-not-enabled fact makes the predictor true, and the anonymous fact
        // given as the string 1 also reads as true.
        facts.put(InternalFacts.CACHE_FACT_BROWSER_JAVA_NOT_ENABLED, Boolean.FALSE);
        assertTrue(flag(new JavaNotEnabled()));
        facts.put(InternalFacts.CACHE_FACT_SOURCE_IP_ANONYMOUS, "1");
        assertTrue(flag(new IPAnonymous()));
    }

    @Test
    public void currentDiffersFromHistory() {
        facts.put(InternalFacts.CACHE_FACT_BROWSER_TIMEZONE, new Float(-5));
        facts.put(InternalFacts.CACHE_FACT_HIST_PREV_BROWSER_TIMEZONE, new Float(-5));
        assertFalse(flag(new BrowserTimeZoneDifferentPrevious()));
        facts.put(InternalFacts.CACHE_FACT_HIST_PREV_BROWSER_TIMEZONE, new Float(1));
        assertTrue(flag(new BrowserTimeZoneDifferentPrevious()));
    }

    @Test
    public void distanceInKmIsClampedToTheMax() {
        facts.put(InternalFacts.CACHE_FACT_SOURCE_IP_GEO, at(0, 0));
        facts.put(InternalFacts.CACHE_FACT_HIST_PREV_SOURCE_GEO, at(0, 1));
        // One degree of longitude at the equator is about 111.2 km (6371 km times pi/180). A max
        // of -1 leaves that distance whole, while a max of 100 caps it at 100.
        assertEquals(111.2, number(new SourceIPDistanceFromPrevious(), -1), 0.5);
        assertEquals(100, number(new SourceIPDistanceFromPrevious(), 100), 0);
    }

    @Test
    public void mapLookUpFallsBackToTheXXEntry() {
        Map risks = new HashMap();
        risks.put("US", "0.1");
        risks.put("XX", "0.7");
        facts.put(InternalFacts.CONFIG_SOURCE_CC_RISK_MAP, risks);
        // Lower-case us still finds the US entry, and RU has no entry, so it takes the XX entry's
        // 0.7.
        facts.put(InternalFacts.CACHE_FACT_SOURCE_IP_COUNTRY_CODE, "us");
        assertEquals(0.1, number(new SourceIPCountryRisk(), -1), 0);
        facts.put(InternalFacts.CACHE_FACT_SOURCE_IP_COUNTRY_CODE, "RU");
        assertEquals(0.7, number(new SourceIPCountryRisk(), -1), 0);
    }

    @Test
    public void countPassesThroughAsAnInteger() {
        facts.put(InternalFacts.CACHE_FACT_USER_CHALLENGE_TRYCOUNT, new Integer(3));
        assertEquals(3, ((IntegerPredictorValue) (Object) run(new ChallengeTryCount(), "0", -1)).getValue());
    }

    @Test
    public void riskTransformTakesTheBandOfTheMeasure() {
        ForensicRiskMap bands = new ForensicRiskMap();
        // Band keys are the predictor name set by run plus a bound. A count of 2 is above 1 and at
        // most 3, so it takes 0.5; a count of 7 passes every numbered bound and takes the XX band.
        bands.getRiskMap().put("predictor.x.1", "0.0");
        bands.getRiskMap().put("predictor.x.3", "0.5");
        bands.getRiskMap().put("predictor.x.XX", "0.9");
        facts.put(InternalFacts.CONFIG_NUMERIC_PREDICTOR_MAP, bands);
        facts.put(InternalFacts.CACHE_FACT_DEVICE_USER_COUNT, new Integer(2));
        assertEquals(0.5, number(new RiskNumDevicesThisUser(), -1), 0);
        facts.put(InternalFacts.CACHE_FACT_DEVICE_USER_COUNT, new Integer(7));
        assertEquals(0.9, number(new RiskNumDevicesThisUser(), -1), 0);
    }

    @Test
    public void missingInputGivesTheDefault() {
        // Neither a country code nor a risk map is in facts here, so each predictor returns the
        // default string given to run, parsed to its own type.
        facts.put(InternalFacts.CONFIG_CC_BLACK_LIST, Arrays.asList("KP"));
        assertTrue(((BooleanPredictorValue) run(new CountryCodeOnBlacklist(), "true", -1)).getValue());
        assertEquals(0.25, ((DoublePredictorValue) run(new SourceIPCountryRisk(), "0.25", -1)).getValue(), 0);
    }
}
