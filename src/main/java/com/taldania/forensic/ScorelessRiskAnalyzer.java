/*
 * Turns one incoming fact set into a set of separate risk indicators, with no combined score, and
 * writes them back into that same fact set. analyze(Fact) loads the required risk maps and lat/lon
 * models, then calls derivePredictors. derivePredictors copies the needed facts into the shared
 * internalMap and runs the device-print analysis. analyze then runs a fixed series of list,
 * geography, language, timezone and device predictors and copies each value onto a fresh
 * ScorelessRiskResult. internalMap is where configuration objects, cached facts and the result
 * object pass to predictors and analyzers, so the calls must run in this order: configuration,
 * derivePredictors, predictors, then cleanup.
 */
package com.taldania.forensic;

import com.taldania.api.ScorelessRiskResult;
import com.taldania.config.PassMarkConfigException;
import com.taldania.config.bean.ClassFreeConfigs;
import com.taldania.forensic.deviceprintBN.DeviceprintRiskAnalyzer;
import com.taldania.forensic.deviceprintBN.ModelLoader;
import com.taldania.forensic.latlonrisk.LatLonModelLoader;
import com.taldania.forensic.logging.ForensicLogData;
import com.taldania.forensic.predictor.UserOnBlacklist;
import com.taldania.forensic.predictor.UserOnGoldlist;
import com.taldania.forensic.predictor.UserOnWatchlist;
import com.taldania.utils.AlarmLogger;
import com.taldania.utils.Utils;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.RSAScore;
import com.rsa.csd.api.events.AuthEvent;
import com.rsa.csd.api.events.Event;
import com.rsa.csd.api.facts.AccessException;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.facts.PathException;
import com.rsa.csd.api.forensic.FactCalculatorValue;
import com.rsa.csd.api.forensic.ForensicFactSet;
import com.rsa.csd.api.forensic.ForensicRiskMap;
import com.rsa.csd.api.forensic.facts.calculator.BooleanPredictorValue;
import com.rsa.csd.api.forensic.facts.calculator.ChallengeTryCount;
import com.rsa.csd.api.forensic.facts.calculator.CookieGeoIPLocRisk;
import com.rsa.csd.api.forensic.facts.calculator.CookieIPGeoHourOfWeekRisk;
import com.rsa.csd.api.forensic.facts.calculator.CookieOnBlacklist;
import com.rsa.csd.api.forensic.facts.calculator.CookieOnGoldlist;
import com.rsa.csd.api.forensic.facts.calculator.CookieOnWatchlist;
import com.rsa.csd.api.forensic.facts.calculator.CountryCodeOnBlacklist;
import com.rsa.csd.api.forensic.facts.calculator.CountryCodeOnGoldlist;
import com.rsa.csd.api.forensic.facts.calculator.CountryCodeOnWatchlist;
import com.rsa.csd.api.forensic.facts.calculator.DeviceNotBound;
import com.rsa.csd.api.forensic.facts.calculator.DevicePrintMismatch;
import com.rsa.csd.api.forensic.facts.calculator.DeviceRecoveryRisk;
import com.rsa.csd.api.forensic.facts.calculator.DoublePredictorValue;
import com.rsa.csd.api.forensic.facts.calculator.EFraudNetworkRisk;
import com.rsa.csd.api.forensic.facts.calculator.ForeignIP;
import com.rsa.csd.api.forensic.facts.calculator.IPNotRecognizedDevice;
import com.rsa.csd.api.forensic.facts.calculator.IPNotRecognizedUser;
import com.rsa.csd.api.forensic.facts.calculator.IPOnBlacklist;
import com.rsa.csd.api.forensic.facts.calculator.IPOnGoldlist;
import com.rsa.csd.api.forensic.facts.calculator.IPOnWatchlist;
import com.rsa.csd.api.forensic.facts.calculator.InherentTimeZoneRisk;
import com.rsa.csd.api.forensic.facts.calculator.IntegerPredictorValue;
import com.rsa.csd.api.forensic.facts.calculator.IspOnBlacklist;
import com.rsa.csd.api.forensic.facts.calculator.IspOnGoldlist;
import com.rsa.csd.api.forensic.facts.calculator.IspOnWatchlist;
import com.rsa.csd.api.forensic.facts.calculator.LanguageSettingRisk;
import com.rsa.csd.api.forensic.facts.calculator.PayeeOnBlacklist;
import com.rsa.csd.api.forensic.facts.calculator.PayeeOnGoldlist;
import com.rsa.csd.api.forensic.facts.calculator.PayeeOnWatchlist;
import com.rsa.csd.api.forensic.facts.calculator.SourceGeoIPLocRisk;
import com.rsa.csd.api.forensic.facts.calculator.SpywareRisk;
import com.rsa.csd.api.forensic.latlonrisk.LatLonModel;
import com.rsa.csd.api.forensic.latlonrisk.LatLonRiskAnalyzer;
import com.rsa.csd.api.geoip.GeoIpData;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.REConfigService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Risk analyzer that computes predictor values from the incoming facts and hands them back as a
 * ScorelessRiskResult, stored under
 * "transaction.current.event.current.policyAnalysis.legacyResult", rather than as a combined
 * score. The passBack result is a field that is created afresh at the start of every call on the
 * same instance. Setters that run only when a fact is present (mobile, client cookie, persistent
 * user, city, amounts, IP classes and so on) therefore leave that field at its default when that
 * fact is missing.
 */
public class ScorelessRiskAnalyzer extends RiskAnalyzer {

    private static Logger logger = Logger.getLogger(ScorelessRiskAnalyzer.class);
    /**
     * Refreshed on every analyze call from the config service for the region context chosen there,
     * and mirrored into internalMap under CONFIG_BANK_COUNTRY.
     */
    private String BANK_COUNTRY;
    /**
     * Read from the "anonymizer" parameter with "anonymous" as its default, then mirrored into
     * internalMap under CONFIG_ANONYMIZER.
     */
    private String ANONYMIZER;
    /**
     * boolMap, numericMap, symbolicMap and weightMap are required: loadLocalConfigValues throws if
     * any is absent. derivePredictors does not convert their keys, so internalMap still holds them
     * as ForensicRiskMap objects, not plain maps.
     */
    private ForensicRiskMap boolMap;
    private ForensicRiskMap numericMap;
    private ForensicRiskMap symbolicMap;
    private ForensicRiskMap weightMap;
    /**
     * Required. derivePredictors replaces its internalMap entry with the plain map from
     * getRiskMap, so readers of internalMap get a Map while this field keeps the ForensicRiskMap.
     */
    private ForensicRiskMap UASReplaceMap;
    /**
     * Required. It is passed as a ForensicRiskMap straight to the device-print analyzer in
     * fingerNotMatchDev, even though its internalMap copy has been turned into a plain map by
     * then.
     */
    private ForensicRiskMap devicePrintReplaceMap;
    /**
     * Required. At the start of derivePredictors its risk map becomes the inherited maxValueMap,
     * and its internalMap entry is turned into a plain map.
     */
    private ForensicRiskMap maxMap;
    /**
     * Required. Its risk map becomes the inherited defaultValueMap, but its internalMap entry
     * under CONFIG_DEFAULT_PREDICTOR_MAP is left as a ForensicRiskMap.
     */
    private ForensicRiskMap defaultMap;
    /**
     * cookieGeoMap through tzRiskMap are all required. Each one's internalMap entry is turned into
     * a plain map by derivePredictors before any predictor runs.
     */
    private ForensicRiskMap cookieGeoMap;
    private ForensicRiskMap cookieCountryMap;
    private ForensicRiskMap sourceCountryMap;
    private ForensicRiskMap cookieGeoHOFWMap;
    private ForensicRiskMap sourceGeoHOFWMap;
    private ForensicRiskMap browserLanguageMap;
    private ForensicRiskMap sourceGeoMap;
    private ForensicRiskMap tzRiskMap;
    /**
     * Required. A null lookup makes loadLocalConfigValues throw before any lat/lon model or risk
     * map is read.
     */
    private LatLonModelLoader latLonModelLoader;
    /**
     * Rebuilt on every configuration load, but only when a source model exists. It is built with
     * the fact prefix "device.ip.current.value" and the name "predictor.sourceLatLongRisk", and
     * published under CONFIG_SOURCE_LAT_LON_ANALYZER.
     */
    private LatLonRiskAnalyzer srcLatLonRiskAnalyzer;
    /**
     * Same as the source analyzer, but built from the cookie model with the prefix
     * "device.cookieIp.current.value" and published under CONFIG_COOKIE_LAT_LON_ANALYZER.
     */
    private LatLonRiskAnalyzer cookieLatLonRiskAnalyzer;
    /**
     * Built anew at the start of each analyze(Fact) call. derivePredictors also puts it into internalMap
     * under CACHE_FACT_AUTH_RISK_RESULT, so predictors that read that key see this same object.
     */
    private ScorelessRiskResult passBack = new ScorelessRiskResult();

    /**
     * This overload does no work: it returns the given fact set unchanged. All scoring-free
     * analysis happens in analyze(Fact).
     */
    @Override
    public ForensicFactSet analyze(ForensicFactSet mySet, Event pendingEvent, ForensicLogData forLog) {
        // Neither the event nor the log data is touched here.
        return mySet;
    }

    /**
     * Works in three stages on each call: configuration loading, fact caching with
     * derivePredictors, then the predictor runs that fill passBack. Its return value is always the
     * incoming Fact object, whether or not the result was attached.
     */
    @Override
    public Object analyze(Fact incomingFacts) {
        // Kept in the inherited field because every execPredictor call below is passed
        // this.incomingFacts, not the parameter.
        this.incomingFacts = incomingFacts;
        // Must happen before derivePredictors, which caches this exact object in internalMap.
        // Without the reset, indicators set on an earlier call would carry over into this one
        // whenever a fact is missing now.
        this.passBack = new ScorelessRiskResult();
        // Every call analyzes a new sign-in event. The timestamp logic in derivePredictors may
        // stamp it, and all predictors receive it.
        Event pendingEvent = new AuthEvent(AuthEvent.SESSION_SIGNIN);
        try {
            // A single raw list shared by every execPredictor call in this run and handed on to
            // cleanup.
            ArrayList riskFactorList = new ArrayList();
            try {
                // Base values load first, then local ones. loadLocalConfigValues creates
                // paramVals, which is read a few steps later for geoTolerance, so this order must
                // hold.
                this.loadBaseConfigValues();
                this.loadLocalConfigValues();
                REConfigService configService = (REConfigService)GenConfigServiceFactory.createSVCHandler(REConfigService.class);
                // With no organisation name the region context is "dummy", so the bank country
                // code then comes from that context.
                if (this.orgName == null) {
                    configService.setRegionContext("dummy");
                } else {
                    configService.setRegionContext(this.orgName.toString());
                }

                this.BANK_COUNTRY = configService.getBankRegionCountryCode();
                this.ANONYMIZER = this.getParamValue("anonymizer", "anonymous");
                this.internalMap.put(InternalFacts.CONFIG_BANK_COUNTRY, this.BANK_COUNTRY);
                this.internalMap.put(InternalFacts.CONFIG_ANONYMIZER, this.ANONYMIZER);
                // Defaults to 16.09 when geoTolerance is not configured. It is boxed into
                // internalMap, where code reading it expects a Double.
                double IP_DISTANCE_TOLERANCE = this.paramVals.getDouble("geoTolerance", 16.09D);
                this.internalMap.put(InternalFacts.CONFIG_GEO_DISTANCE_TOLERANCE, new Double(IP_DISTANCE_TOLERANCE));
            } catch (Exception e) {
                logger.error("Error occurred in loading configuration for Analyzer", e);
                return incomingFacts;
            }

            // Must come before every execPredictor call: it converts the config entries to plain
            // lists and maps, caches the facts, registers passBack and runs the device-print
            // analysis. Any exception it throws skips all predictors and reaches the outer catch.
            this.derivePredictors(incomingFacts, pendingEvent);
            // Mobile is set only when a mobile device id fact exists. Otherwise it keeps the
            // default of the freshly built result.
            if (this.incomingFacts.getFact("device.source.mobile.deviceId") != null) {
                this.passBack.setMobile(true);
            }

            // The client-generated cookie must be a String; any other type fails the cast and
            // reaches the outer catch.
            if (this.incomingFacts.getFact("device.source.client.cookie") != null) {
                this.passBack.setClientGenCookie((String)this.incomingFacts.getValue("device.source.client.cookie"));
            }

            // Each pair below runs one predictor under its predictor fact name and copies its
            // value onto passBack. The cast must match the predictor's value type. A wrong type,
            // or a null value reaching getValue, throws to the outer catch, which skips all later
            // predictors and cleanup.
            FactCalculatorValue value = this.execPredictor(new CountryCodeOnBlacklist(), "predictor.countryOnBlacklist", pendingEvent, this.internalMap, riskFactorList, this.incomingFacts);
            this.passBack.setCountryBlacklist(((BooleanPredictorValue)value).getValue());
            value = this.execPredictor(new CountryCodeOnWatchlist(), "predictor.countryOnWatchlist", pendingEvent, this.internalMap, riskFactorList, this.incomingFacts);
            this.passBack.setCountryWatchlist(((BooleanPredictorValue)value).getValue());
            value = this.execPredictor(new CountryCodeOnGoldlist(), "predictor.countryOnGoldenlist", pendingEvent, this.internalMap, riskFactorList, this.incomingFacts);
            this.passBack.setCountryGoldenlist(((BooleanPredictorValue)value).getValue());
            // The user list predictors run with the same internalMap in which derivePredictors
            // placed CACHE_FACT_USER_NAME and CACHE_FACT_USER_ID.
            value = this.execPredictor(new UserOnBlacklist(), "predictor.userOnBlacklist", pendingEvent, this.internalMap, riskFactorList, this.incomingFacts);
            this.passBack.setUserOnBlacklist(((BooleanPredictorValue)value).getValue());
            value = this.execPredictor(new UserOnWatchlist(), "predictor.userOnWatchlist", pendingEvent, this.internalMap, riskFactorList, this.incomingFacts);
            this.passBack.setUserOnWatchlist(((BooleanPredictorValue)value).getValue());
            value = this.execPredictor(new UserOnGoldlist(), "predictor.userOnGoldenlist", pendingEvent, this.internalMap, riskFactorList, this.incomingFacts);
            this.passBack.setUserOnGoldenlist(((BooleanPredictorValue)value).getValue());
            value = this.execPredictor(new IPOnBlacklist(), "predictor.ipOnBlacklist", pendingEvent, this.internalMap, riskFactorList, this.incomingFacts);
            this.passBack.setIPOnBlacklist(((BooleanPredictorValue)value).getValue());
            value = this.execPredictor(new IPOnWatchlist(), "predictor.ipOnWatchlist", pendingEvent, this.internalMap, riskFactorList, this.incomingFacts);
            this.passBack.setIPOnWatchlist(((BooleanPredictorValue)value).getValue());
            value = this.execPredictor(new IPOnGoldlist(), "predictor.ipOnGoldenlist", pendingEvent, this.internalMap, riskFactorList, this.incomingFacts);
            this.passBack.setIPOnGoldenlist(((BooleanPredictorValue)value).getValue());
            value = this.execPredictor(new IspOnBlacklist(), "predictor.ispOnBlacklist", pendingEvent, this.internalMap, riskFactorList, this.incomingFacts);
            this.passBack.setIspOnBlacklist(((BooleanPredictorValue)value).getValue());
            value = this.execPredictor(new IspOnWatchlist(), "predictor.ispOnWatchlist", pendingEvent, this.internalMap, riskFactorList, this.incomingFacts);
            this.passBack.setIspOnWatchlist(((BooleanPredictorValue)value).getValue());
            value = this.execPredictor(new IspOnGoldlist(), "predictor.ispOnGoldenlist", pendingEvent, this.internalMap, riskFactorList, this.incomingFacts);
            this.passBack.setIspOnGoldenlist(((BooleanPredictorValue)value).getValue());
            value = this.execPredictor(new CookieOnBlacklist(), "predictor.cookieOnBlacklist", pendingEvent, this.internalMap, riskFactorList, this.incomingFacts);
            this.passBack.setCookieOnBlacklist(((BooleanPredictorValue)value).getValue());
            value = this.execPredictor(new CookieOnWatchlist(), "predictor.cookieOnWatchlist", pendingEvent, this.internalMap, riskFactorList, this.incomingFacts);
            this.passBack.setCookieOnWatchlist(((BooleanPredictorValue)value).getValue());
            value = this.execPredictor(new CookieOnGoldlist(), "predictor.cookieOnGoldenlist", pendingEvent, this.internalMap, riskFactorList, this.incomingFacts);
            this.passBack.setCookieOnGoldenlist(((BooleanPredictorValue)value).getValue());
            value = this.execPredictor(new PayeeOnBlacklist(), "predictor.payeeOnBlacklist", pendingEvent, this.internalMap, riskFactorList, this.incomingFacts);
            this.passBack.setPayeeOnBlacklist(((BooleanPredictorValue)value).getValue());
            value = this.execPredictor(new PayeeOnWatchlist(), "predictor.payeeOnWatchlist", pendingEvent, this.internalMap, riskFactorList, this.incomingFacts);
            this.passBack.setPayeeOnWatchlist(((BooleanPredictorValue)value).getValue());
            value = this.execPredictor(new PayeeOnGoldlist(), "predictor.payeeOnGoldenlist", pendingEvent, this.internalMap, riskFactorList, this.incomingFacts);
            this.passBack.setPayeeOnGoldenlist(((BooleanPredictorValue)value).getValue());
            // The result of "predictor.deviceNotBound" is stored as UserDeviceNotBound.
            // derivePredictors cached the raw "device.source.bound" fact under
            // CACHE_FACT_DEVICE_BOUND.
            value = this.execPredictor(new DeviceNotBound(), "predictor.deviceNotBound", pendingEvent, this.internalMap, riskFactorList, this.incomingFacts);
            this.passBack.setUserDeviceNotBound(((BooleanPredictorValue)value).getValue());
            // Unlike the list checks, the spyware predictor yields a double, so it is cast to
            // DoublePredictorValue.
            value = this.execPredictor(new SpywareRisk(), "predictor.spywareIdentified", pendingEvent, this.internalMap, riskFactorList, this.incomingFacts);
            this.passBack.setSpywareIndicatorRisk(((DoublePredictorValue)value).getValue());
            value = this.execPredictor(new ForeignIP(), "predictor.foreignIp", pendingEvent, this.internalMap, riskFactorList, this.incomingFacts);
            this.passBack.setForeignIP(((BooleanPredictorValue)value).getValue());
            // The "predictor.ipNotInUserHistory" value is stored in the ISPGeoNotFoundForUser
            // field, and the device-history value on the next pair in ISPGeoNotFoundForDevice.
            value = this.execPredictor(new IPNotRecognizedUser(), "predictor.ipNotInUserHistory", pendingEvent, this.internalMap, riskFactorList, this.incomingFacts);
            this.passBack.setISPGeoNotFoundForUser(((BooleanPredictorValue)value).getValue());
            value = this.execPredictor(new IPNotRecognizedDevice(), "predictor.ipNotInDeviceHistory", pendingEvent, this.internalMap, riskFactorList, this.incomingFacts);
            this.passBack.setISPGeoNotFoundForDevice(((BooleanPredictorValue)value).getValue());
            value = this.execPredictor(new ChallengeTryCount(), "predictor.challengeTryCount", pendingEvent, this.internalMap, riskFactorList, this.incomingFacts);
            // The cast goes through Object. At run time the value must be an
            // IntegerPredictorValue, or a ClassCastException reaches the outer catch and ends the
            // predictor run here.
            this.passBack.setChallengeTryCount(((IntegerPredictorValue)(Object)value).getValue());
            value = this.execPredictor(new LanguageSettingRisk(), "predictor.browserLanguageRisk", pendingEvent, this.internalMap, riskFactorList, this.incomingFacts);
            this.passBack.setBrowserLanguageRisk(((DoublePredictorValue)value).getValue());
            value = this.execPredictor(new EFraudNetworkRisk(), "predictor.eFraudNetworkRisk", pendingEvent, this.internalMap, riskFactorList, this.incomingFacts);
            // The same Object cast as challengeTryCount. The e-fraud network score arrives as an
            // integer, not a double.
            this.passBack.setEfraudNetworkScore(((IntegerPredictorValue)(Object)value).getValue());
            value = this.execPredictor(new DeviceRecoveryRisk(), "predictor.autoRestoreDeviceBindingRisk", pendingEvent, this.internalMap, riskFactorList, this.incomingFacts);
            this.passBack.setDeviceRecoveryRisk(((DoublePredictorValue)value).getValue());
            // The cookie and source geo-hour predictors can rely on the hour-of-week maps that
            // derivePredictors already turned into plain maps under CONFIG_CIP_HOFWR_MAP and
            // CONFIG_SIP_HOFWR_MAP.
            value = this.execPredictor(new CookieIPGeoHourOfWeekRisk(), "predictor.cookieIpGeoHourRisk", pendingEvent, this.internalMap, riskFactorList, this.incomingFacts);
            this.passBack.setCookieIPGeoHourRisk(((DoublePredictorValue)value).getValue());
            value = this.execPredictor(new InherentTimeZoneRisk(), "predictor.inherentTimezoneRisk", pendingEvent, this.internalMap, riskFactorList, this.incomingFacts);
            this.passBack.setInherentTimeZoneRisk(((DoublePredictorValue)value).getValue());
            // The source and cookie geo location predictors run after derivePredictors, which
            // creates CACHE_FACT_SOURCE_IP_GEO and CACHE_FACT_COOKIE_IP_GEO only when latitude,
            // longitude and country code are all present.
            value = this.execPredictor(new SourceGeoIPLocRisk(), "predictor.sourceGeoIpLocationRisk", pendingEvent, this.internalMap, riskFactorList, this.incomingFacts);
            this.passBack.setSourceGeoIPLocRisk(((DoublePredictorValue)value).getValue());
            value = this.execPredictor(new CookieGeoIPLocRisk(), "predictor.cookieGeoIpLocationRisk", pendingEvent, this.internalMap, riskFactorList, this.incomingFacts);
            this.passBack.setCookieGeoIPLocRisk(((DoublePredictorValue)value).getValue());
            // Runs last, after fingerNotMatchDev has already run the device-print analyzer over
            // internalMap at the end of derivePredictors.
            value = this.execPredictor(new DevicePrintMismatch(), "predictor.fingerprintNotMatchDevice", pendingEvent, this.internalMap, riskFactorList, this.incomingFacts);
            this.passBack.setDevicePrintMisMatch(((DoublePredictorValue)value).getValue());
            // The cookie, payee, timestamp and ISP entries below were already written by
            // derivePredictors and are written again here after every predictor has run. The
            // predictors above therefore read the values derivePredictors stored.
            String cookie = (String)this.getFact("device.source.cookie.token");
            if (Utils.isNull(cookie)) {
                // fall back to the flash token when no cookie token is present
                cookie = this.getFact("device.source.flash.token") == null ? "" : (String)this.getFact("device.source.flash.token");
            }

            // On the fallback path the stored cookie is the flash token, or an empty string when
            // that fact is also null.
            this.internalMap.put(InternalFacts.CACHE_FACT_COOKIE, cookie);
            String payeeAccNum = (String)this.getFact("transaction.current.event.current.transfer.other.id");
            // The payee key is written only when Utils.isNotNull accepts the account number.
            // Otherwise CACHE_FACT_PAYEE keeps whatever value it already held.
            if (Utils.isNotNull(payeeAccNum)) {
                this.internalMap.put(InternalFacts.CACHE_FACT_PAYEE, payeeAccNum);
            }

            Date timestamp;
            // If derivePredictors had to stamp the event, this branch now finds that timestamp and
            // reuses it, so both writes store the same Date. For example, an event stamped at time
            // T in derivePredictors is cached as T here too.
            if (pendingEvent != null && pendingEvent.getTimestamp() != null) {
                this.internalMap.put(InternalFacts.CACHE_FACT_SYSTEM_TIMESTAMP, pendingEvent.getTimestamp());
            } else {
                timestamp = new Date(System.currentTimeMillis());
                this.internalMap.put(InternalFacts.CACHE_FACT_SYSTEM_TIMESTAMP, timestamp);
                // pendingEvent cannot be null here because it was created at the top of this
                // method.
                pendingEvent.setTimestamp(timestamp);
            }

            // The ISP id must be an Integer or the cast fails. A null id stores 0 with NOT_LOCATED
            // true; an id of 7 stores 7 with NOT_LOCATED false.
            Integer i = (Integer)this.getFact("user.ip.current.value.isp.id");
            if (i == null) {
                this.internalMap.put(InternalFacts.CACHE_FACT_SOURCE_IP_ISP, new Integer(0));
                this.internalMap.put(InternalFacts.CACHE_FACT_SOURCE_IP_NOT_LOCATED, new Boolean(true));
            } else {
                this.internalMap.put(InternalFacts.CACHE_FACT_SOURCE_IP_ISP, i);
                this.internalMap.put(InternalFacts.CACHE_FACT_SOURCE_IP_NOT_LOCATED, new Boolean(false));
            }

            // Reached only when no exception came earlier, so the result is attached only after
            // every predictor has produced a value.
            this.cleanup(incomingFacts,pendingEvent,riskFactorList);
        } catch (Exception e) {
            String st = "Scoreless Analysis Exception: " + e.getMessage();
            AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, st);
            logger.error(st, e);
        }

        return this.incomingFacts;
    }

    /**
     * Attaches passBack to the fact set. Path and access failures are logged and alarmed but not
     * rethrown, so analyze still returns the facts normally. The returned score is always built
     * with -1 and does not carry the indicators.
     */
    private RSAScore cleanup(Fact incomingFacts, Event pendingEvent, ArrayList riskFactorList) {
        RSAScore score = new RSAScore(-1);

        try {
            // This is the same object cached under CACHE_FACT_AUTH_RISK_RESULT, so it holds every
            // value set by derivePredictors, by the predictors and by any predictor that wrote
            // through the cache.
            incomingFacts.add("transaction.current.event.current.policyAnalysis.legacyResult", this.passBack);
        } catch (PathException e) {
            String msg = "Error adding return objects to fact set:" + e.getMessage();
            logger.error(msg, e);
            AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, msg);
        } catch (AccessException ex) {
            String msg = "Error adding return objects to fact set:" + ex.getMessage();
            logger.error(msg, ex);
            AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, msg);
        }

        return score;
    }

    /**
     * Runs the "devicePrint" analyzer from the configured fingerprint model loader over
     * internalMap and the current event, using the device-print replacement map. When the loader
     * is absent it raises a config alarm and throws, which aborts derivePredictors and, in
     * analyze, the whole predictor run.
     */
    public void fingerNotMatchDev(Map internalMap, Event pendingEvent) throws PassMarkConfigException {
        ModelLoader models = (ModelLoader)this.configLookup.lookupObject("fpModelLoader", null);
        if (models == null) {
            this.alarmEvent(AlarmLogger.CONFIG, "ModelLoader missing from forensic configuration");
            logger.error("ModelLoader missing from configuration");
            throw new PassMarkConfigException("ModelLoader missing from configuration");
        } else {
            // The analyzer receives the same internalMap that the DevicePrintMismatch predictor
            // later reads in analyze.
            DeviceprintRiskAnalyzer analyzer = models.getDeviceprintRiskAnalyzer("devicePrint");
            analyzer.analyze(internalMap, pendingEvent, this.devicePrintReplaceMap);
        }
    }

    /**
     * Requires loadLocalConfigValues to have run on this instance: maxMap and defaultMap are
     * dereferenced on the first two lines, and the conversions below expect the wrapper objects it
     * placed in internalMap. It fills internalMap with converted config and cached facts, sets the
     * fact-only fields of passBack, and ends with the device-print analysis.
     */
    public void derivePredictors(Fact incomingFacts, Event pendingEvent) throws PassMarkException {
        this.maxValueMap = this.maxMap.getRiskMap();
        this.defaultValueMap = this.defaultMap.getRiskMap();
        // Cached before any setter below runs, so the object under this key gains each value as it
        // is set, and predictors reading the key see a single shared result.
        this.internalMap.put(InternalFacts.CACHE_FACT_AUTH_RISK_RESULT, this.passBack);
        // Each call replaces a ForensicList entry with its listed entries. A missing entry is only
        // logged, so predictors for that list then find no entry under its key.
        this.forensicListToList(this.internalMap, InternalFacts.CONFIG_CC_BLACK_LIST);
        this.forensicListToList(this.internalMap, InternalFacts.CONFIG_CC_WATCH_LIST);
        this.forensicListToList(this.internalMap, InternalFacts.CONFIG_CC_GOLDEN_LIST);
        this.forensicListToList(this.internalMap, InternalFacts.CONFIG_IP_BLACK_LIST);
        this.forensicListToList(this.internalMap, InternalFacts.CONFIG_IP_WATCH_LIST);
        this.forensicListToList(this.internalMap, InternalFacts.CONFIG_IP_GOLDEN_LIST);
        this.forensicListToList(this.internalMap, InternalFacts.CONFIG_USER_BLACK_LIST);
        this.forensicListToList(this.internalMap, InternalFacts.CONFIG_USER_WATCH_LIST);
        this.forensicListToList(this.internalMap, InternalFacts.CONFIG_USER_GOLDEN_LIST);
        this.forensicListToList(this.internalMap, InternalFacts.CONFIG_SPYWARE_LIST);
        this.forensicListToList(this.internalMap, InternalFacts.CONFIG_ISP_BLACK_LIST);
        this.forensicListToList(this.internalMap, InternalFacts.CONFIG_ISP_GOLDEN_LIST);
        this.forensicListToList(this.internalMap, InternalFacts.CONFIG_ISP_WATCH_LIST);
        this.forensicListToList(this.internalMap, InternalFacts.CONFIG_COOKIE_BLACK_LIST);
        this.forensicListToList(this.internalMap, InternalFacts.CONFIG_COOKIE_GOLDEN_LIST);
        this.forensicListToList(this.internalMap, InternalFacts.CONFIG_COOKIE_WATCH_LIST);
        this.forensicListToList(this.internalMap, InternalFacts.CONFIG_PAYEE_BLACK_LIST);
        this.forensicListToList(this.internalMap, InternalFacts.CONFIG_PAYEE_GOLDEN_LIST);
        this.forensicListToList(this.internalMap, InternalFacts.CONFIG_PAYEE_WATCH_LIST);
        // Map entries are converted the same way. CONFIG_FUZZ_WATCH_MAP is not loaded by
        // loadLocalConfigValues, so its entry has to be placed in internalMap by some other step,
        // or it is only logged as null.
        this.forensicRiskMapToMap(this.internalMap, InternalFacts.CONFIG_FUZZ_WATCH_MAP);
        this.forensicRiskMapToMap(this.internalMap, InternalFacts.CONFIG_BROWSER_LANGUAGE_MAP);
        this.forensicRiskMapToMap(this.internalMap, InternalFacts.CONFIG_CIP_HOFWR_MAP);
        this.forensicRiskMapToMap(this.internalMap, InternalFacts.CONFIG_COOKIE_CC_RISK_MAP);
        this.forensicRiskMapToMap(this.internalMap, InternalFacts.CONFIG_COOKIE_GEO_MAP);
        this.forensicRiskMapToMap(this.internalMap, InternalFacts.CONFIG_DP_REPLACE_MAP);
        this.forensicRiskMapToMap(this.internalMap, InternalFacts.CONFIG_MAX_PREDICTOR_MAP);
        this.forensicRiskMapToMap(this.internalMap, InternalFacts.CONFIG_SIP_HOFWR_MAP);
        this.forensicRiskMapToMap(this.internalMap, InternalFacts.CONFIG_SOURCE_CC_RISK_MAP);
        this.forensicRiskMapToMap(this.internalMap, InternalFacts.CONFIG_SOURCE_GEO_MAP);
        this.forensicRiskMapToMap(this.internalMap, InternalFacts.CONFIG_TZ_RISK_MAP);
        this.forensicRiskMapToMap(this.internalMap, InternalFacts.CONFIG_UAS_REPLACE_MAP);
        // Raw facts are copied into internalMap under cache keys without checks or conversion. A
        // missing fact is stored as whatever getFact returns for it.
        this.internalMap.put("device.legacyObject", this.getFact("device.legacyObject"));
        this.internalMap.put("user.legacyObject", this.getFact("user.legacyObject"));
        this.internalMap.put(InternalFacts.CACHE_FACT_IP, this.getFact("device.ip.current.value.address"));
        this.internalMap.put(InternalFacts.CACHE_FACT_USER_NAME, this.getFact("engine.entityId"));
        this.internalMap.put(InternalFacts.CACHE_FACT_BROWSER_LANGUAGE, this.getFact("device.print.language.current.value"));
        this.internalMap.put(InternalFacts.CACHE_FACT_USER_ID, this.getFact("user.id"));
        this.internalMap.put(InternalFacts.CACHE_FACT_DEVICE_BOUND, this.getFact("device.source.bound"));
        this.internalMap.put(InternalFacts.CACHE_FACT_BROWSER_UAS, this.getFact("device.print.userAgent.current.value"));
        this.internalMap.put(InternalFacts.CACHE_FACT_HIST_NORM_BROWSER_LANGUAGE, this.getFact("user.deviceprint.language.norm.value"));
        this.internalMap.put(InternalFacts.CACHE_FACT_BROWSER_TIMEZONE, this.getFact("device.print.timezone.current.value"));
        // The challenge try count is the fact the user inspector writes.
        this.internalMap.put(InternalFacts.CACHE_FACT_USER_CHALLENGE_TRYCOUNT, this.getFact("user.challengeCount"));
        this.internalMap.put(InternalFacts.CACHE_FACT_DEVICE_ID, this.getFact("device.id"));
        this.internalMap.put(InternalFacts.CACHE_FACT_USER_ORG, this.getFact("engine.orgId"));
        this.internalMap.put(InternalFacts.CACHE_FACT_BROWSER_ACCEPT_LANGUAGE, this.getFact("device.header.httpAcceptLanguage"));
        this.internalMap.put(InternalFacts.CACHE_FACT_BROWSER_ACCEPT, this.getFact("device.header.httpAccept"));
        this.internalMap.put(InternalFacts.CACHE_FACT_USER_ID, this.getFact("user.id"));
        this.internalMap.put(InternalFacts.CACHE_FACT_HIST_PREV_BROWSER_UAS, this.getFact("device.print.userAgent.previous.value"));
        this.internalMap.put(InternalFacts.CACHE_FACT_HIST_NORM_BROWSER_UAS, this.getFact("user.deviceprint.userAgent.norm.value"));
        this.internalMap.put(InternalFacts.CACHE_FACT_HIST_PREV_BROWSER_LANGUAGE, this.getFact("user.deviceprint.language.previous.value"));
        this.internalMap.put(InternalFacts.CACHE_FACT_HIST_NORM_BROWSER_TIMEZONE, this.getFact("user.deviceprint.timezone.norm.value"));
        this.internalMap.put(InternalFacts.CACHE_FACT_HIST_PREV_BROWSER_TIMEZONE, this.getFact("user.deviceprint.timezone.previous.value"));
        // The source country code is cached here unconditionally. The geo block below writes the
        // same fact value again when the coordinates are also present.
        this.internalMap.put(InternalFacts.CACHE_FACT_SOURCE_IP_COUNTRY_CODE, this.getFact("user.ip.current.value.location.country.code"));
        this.internalMap.put(InternalFacts.CACHE_FACT_SOURCE_IP_STATE_CODE, this.getFact("user.ip.current.value.location.region"));
        // The e-fraud risk score, its expiry date and the enabled flag are cached side by side for
        // the e-fraud network predictor run later in analyze.
        this.internalMap.put(InternalFacts.CACHE_FACT_EFN_IP_RISK, this.getFact("device.ip.current.value.efraud.riskScore"));
        this.internalMap.put(InternalFacts.CACHE_FACT_EFN_IP_EXPIRE_DATE, this.getFact("device.ip.current.value.efraud.expiryDate"));
        this.internalMap.put(InternalFacts.CACHE_FACT_EFN_ENABLED, this.getFact("predictor.eFraudNetworkEnabled"));
        // The cookie token must be a String. When Utils.isNull reports it absent, the flash token
        // takes its place.
        String cookie = (String)this.getFact("device.source.cookie.token");
        if (Utils.isNull(cookie)) {
            // fall back to the flash token when no cookie token is present
            cookie = this.getFact("device.source.flash.token") == null ? "" : (String)this.getFact("device.source.flash.token");
        }

        this.internalMap.put(InternalFacts.CACHE_FACT_COOKIE, cookie);
        String payeeAccNum = (String)this.getFact("transaction.current.event.current.transfer.other.id");
        // The transfer counterparty id is cached only when present, so non-transfer events leave
        // CACHE_FACT_PAYEE unwritten.
        if (Utils.isNotNull(payeeAccNum)) {
            this.internalMap.put(InternalFacts.CACHE_FACT_PAYEE, payeeAccNum);
        }

        Date timestamp;
        // The event's own timestamp is preferred. Only when it is missing is the current time used
        // and written back onto the event, so later reads of the event and of
        // CACHE_FACT_SYSTEM_TIMESTAMP return the same Date.
        if (pendingEvent != null && pendingEvent.getTimestamp() != null) {
            this.internalMap.put(InternalFacts.CACHE_FACT_SYSTEM_TIMESTAMP, pendingEvent.getTimestamp());
        } else {
            timestamp = new Date(System.currentTimeMillis());
            this.internalMap.put(InternalFacts.CACHE_FACT_SYSTEM_TIMESTAMP, timestamp);
            // Guards the write-back, since this method can be called with a null event. In that
            // case only internalMap receives the current time.
            if (pendingEvent != null) {
                pendingEvent.setTimestamp(timestamp);
            }
        }

        Integer i = (Integer)this.getFact("user.ip.current.value.isp.id");
        // A missing ISP id is stored as 0 and marks the source IP as not located; any id, even 0,
        // marks it as located.
        if (i == null) {
            this.internalMap.put(InternalFacts.CACHE_FACT_SOURCE_IP_ISP, new Integer(0));
            this.internalMap.put(InternalFacts.CACHE_FACT_SOURCE_IP_NOT_LOCATED, new Boolean(true));
        } else {
            this.internalMap.put(InternalFacts.CACHE_FACT_SOURCE_IP_ISP, i);
            this.internalMap.put(InternalFacts.CACHE_FACT_SOURCE_IP_NOT_LOCATED, new Boolean(false));
        }

        // The source GeoIpData is built and cached only when latitude, longitude and country code
        // are all non-null. For example, 48.85, 2.35 and a country code give a full geo object,
        // while a missing longitude leaves CACHE_FACT_IP_LAT, CACHE_FACT_IP_LON and
        // CACHE_FACT_SOURCE_IP_GEO unwritten.
        GeoIpData sgip = new GeoIpData();
        // Coordinates must be boxed Floats. Another boxed type fails the cast, and the exception
        // ends derivePredictors.
        Float sourceLat = (Float)this.getFact("user.ip.current.value.location.coords.latitude");
        Float sourceLon = (Float)this.getFact("user.ip.current.value.location.coords.longitude");
        String countryCode = (String)this.getFact("user.ip.current.value.location.country.code");
        if (sourceLat != null && sourceLon != null && countryCode != null) {
            sgip.setLatitude(sourceLat.floatValue());
            this.internalMap.put(InternalFacts.CACHE_FACT_IP_LAT, sourceLat);
            sgip.setLongitude(sourceLon.floatValue());
            this.internalMap.put(InternalFacts.CACHE_FACT_IP_LON, sourceLon);
            sgip.setCountry(countryCode);
            this.internalMap.put(InternalFacts.CACHE_FACT_SOURCE_IP_COUNTRY_CODE, countryCode);
            this.internalMap.put(InternalFacts.CACHE_FACT_SOURCE_IP_GEO, sgip);
        } else {
            logger.debug("could not create source geo fact");
        }

        // The cookie-IP geo data follows the same all-three-present rule, reading from the
        // "user.cookieIp" facts and writing to the cookie cache keys.
        GeoIpData cgip = new GeoIpData();
        Float cookieLat = (Float)this.getFact("user.cookieIp.current.value.location.coords.latitude");
        Float cookieLon = (Float)this.getFact("user.cookieIp.current.value.location.coords.longitude");
        String cookieCountryCode = (String)this.getFact("user.cookieIp.current.value.location.country.code");
        if (cookieLat != null && cookieLon != null && cookieCountryCode != null) {
            cgip.setLatitude(cookieLat.floatValue());
            this.internalMap.put(InternalFacts.CACHE_FACT_COOKIE_LAT, cookieLat);
            cgip.setLongitude(cookieLon.floatValue());
            this.internalMap.put(InternalFacts.CACHE_FACT_COOKIE_LON, cookieLon);
            cgip.setCountry(cookieCountryCode);
            this.internalMap.put(InternalFacts.CACHE_FACT_COOKIE_IP_COUNTRY_CODE, cookieCountryCode);
            this.internalMap.put(InternalFacts.CACHE_FACT_COOKIE_IP_GEO, cgip);
        } else {
            logger.debug("could not create cookie geo fact");
        }

        // UserPersistent is set only when the fact exists; otherwise the fresh result keeps its
        // default.
        Boolean persistent = (Boolean)this.getFact("user.persistent");
        if (persistent != null) {
            this.passBack.setUserPersistent(persistent.booleanValue());
        }

        // The value is taken from internalMap, which holds the source country fact cached above.
        // IPCountryCode is therefore set whenever that fact is non-null, even without coordinates.
        if (this.internalMap.get(InternalFacts.CACHE_FACT_SOURCE_IP_COUNTRY_CODE) != null) {
            String cc = (String)this.internalMap.get(InternalFacts.CACHE_FACT_SOURCE_IP_COUNTRY_CODE);
            this.passBack.setIPCountryCode(cc);
        }

        // The city comes from the "device.ip" facts, while the country code above comes from the
        // "user.ip" facts.
        if (incomingFacts.getFact("device.ip.current.value.location.city") != null) {
            // Each optional fact below has its own try, so a failed cast or lookup only logs and
            // leaves that one field at its default. The remaining fields and the device-print step
            // still run.
            try {
                this.passBack.setIpCityCode((String)incomingFacts.getValue("device.ip.current.value.location.city"));
            } catch (Exception e) {
                logger.error("Failed to get the value fact device.ip.current.value.location.city" + e);
            }
        }

        // The amount must be stored as a Long. Any other type is caught here and the transaction
        // amount stays unset.
        if (incomingFacts.getFact("transaction.current.event.current.transfer.amount.amount") != null) {
            try {
                this.passBack.setTransactionAmount((Long)((Long)incomingFacts.getValue("transaction.current.event.current.transfer.amount.amount")));
            } catch (Exception e) {
                logger.error("Failed to get the value fact transaction.current.event.current.transfer.amount.amount" + e);
            }
        }

        // The USD amount follows the same Long-only rule, independently of the local amount above.
        if (incomingFacts.getFact("transaction.current.event.current.transfer.amount.amountInUSD") != null) {
            try {
                this.passBack.setTransactionAmountInUSD((Long)((Long)incomingFacts.getValue("transaction.current.event.current.transfer.amount.amountInUSD")));
            } catch (Exception e) {
                logger.error("Failed to get the value fact transaction.current.event.current.transfer.amount.amountInUSD" + e);
            }
        }

        // The class A, B and C address facts are copied as Strings, each only when present.
        if (incomingFacts.getFact("user.ip.current.value.class.a") != null) {
            try {
                this.passBack.setClassA((String)incomingFacts.getValue("user.ip.current.value.class.a"));
            } catch (Exception e) {
                logger.error("Failed to get the value fact user.ip.current.value.class.a" + e);
            }
        }

        if (incomingFacts.getFact("user.ip.current.value.class.b") != null) {
            try {
                this.passBack.setClassB((String)incomingFacts.getValue("user.ip.current.value.class.b"));
            } catch (Exception e) {
                logger.error("Failed to get the value fact user.ip.current.value.class.b" + e);
            }
        }

        if (incomingFacts.getFact("user.ip.current.value.class.c") != null) {
            try {
                this.passBack.setClassC((String)incomingFacts.getValue("user.ip.current.value.class.c"));
            } catch (Exception e) {
                logger.error("Failed to get the value fact user.ip.current.value.class.c" + e);
            }
        }

        // This is the ISP name as a String, separate from the numeric
        // "user.ip.current.value.isp.id" cached earlier under CACHE_FACT_SOURCE_IP_ISP.
        if (incomingFacts.getFact("ip.isp") != null) {
            try {
                this.passBack.setIpIsp((String)incomingFacts.getValue("ip.isp"));
            } catch (Exception e) {
                logger.error("Failed to get the value fact ip.isp" + e);
            }
        }

        if (incomingFacts.getFact("device.ip.current.value.address") != null) {
            try {
                this.passBack.setIp((String)incomingFacts.getValue("device.ip.current.value.address"));
            } catch (Exception e) {
                logger.error("Failed to get the value fact device.ip.current.value.address" + e);
            }
        }

        // Read from internalMap, not from the incoming facts, so IpRegion is set only when that
        // key already holds a String at this point.
        if (this.internalMap.get("ip.location.region.text") != null) {
            String ipRegion = (String)this.internalMap.get("ip.location.region.text");
            this.passBack.setIpRegion(ipRegion);
        }

        // Runs last so the device-print analyzer sees every entry cached above, including the
        // converted replacement maps, the geo objects and the cookie.
        this.fingerNotMatchDev(this.internalMap, pendingEvent);
    }

    /**
     * Replaces a ForensicRiskMap entry in place with the plain map from getRiskMap. The entry must
     * still hold the wrapper, because an already converted Map would fail the cast.
     * loadLocalConfigValues restores the wrappers it loads before each derivePredictors call in
     * analyze.
     */
    private void forensicRiskMapToMap(Map map, String name) {
        if (map.get(name) != null) {
            ForensicRiskMap frm = (ForensicRiskMap)map.get(name);
            if (frm != null) {
                Map mp = frm.getRiskMap();
                map.put(name, mp);
            }
        } else {
            // A missing or null entry is only logged. The key stays absent or null, and no
            // exception stops the caller.
            logger.error("config map: " + name + " is null");
        }

    }

    /**
     * Replaces a ForensicList entry with the list from getListedEntries, under the same
     * key-must-hold-the-wrapper rule as the map conversion above. A missing entry is only logged.
     */
    private void forensicListToList(Map map, String name) {
        if (map.get(name) != null) {
            ForensicList fl = (ForensicList)map.get(name);
            if (fl != null) {
                List l = fl.getListedEntries();
                map.put(name, l);
            }
        } else {
            logger.error("config list: " + name + " is null");
        }

    }

    /**
     * Loads the lat/lon models and every required risk map, storing each in its field and in
     * internalMap. It stops at the first required object that is missing, raising a config alarm,
     * logging and throwing, so objects later in the chain keep whatever they held from an earlier
     * call.
     */
    protected void loadLocalConfigValues() throws PassMarkException {
        // Every lookup below goes through configLookup, so it is checked before anything else is
        // touched.
        if (this.configLookup == null) {
            logger.error("configLookup is null, unable to execute RiskAnalyzer.");
            throw new PassMarkException("configLookup is null");
        } else {
            // A new parameter set is built on every load, so paramVals reflects the
            // "riskAnalyzerConfig" settings at the time of the call.
            this.paramVals = new ClassFreeConfigs("riskAnalyzerConfig", null);
            if (this.paramVals == null) {
                this.alarmEvent(AlarmLogger.CONFIG, "ForensicParameterMap missing from forensic configuration");
                logger.error("ForensicParameterMap missing from configuration");
                throw new PassMarkException("ForensicParameterMap missing from configuration");
            } else {
                this.latLonModelLoader = (LatLonModelLoader)this.configLookup.lookupObject("latLonLoader", null);
                if (this.latLonModelLoader == null) {
                    this.alarmEvent(AlarmLogger.CONFIG, "latLonModelLoader missing from forensic configuration");
                    logger.error("latLonModelLoader missing from forensic configuration");
                    throw new PassMarkException("latLonModelLoader missing from forensic configuration");
                } else {
                    // The source model is optional. Without it the method only logs, and the
                    // CONFIG_SOURCE_LAT_LON_ANALYZER entry is not written on this call.
                    LatLonModel srcModel = this.latLonModelLoader.getModel(this.configLookup, LatLonModel.SOURCE_TYPE);
                    if (srcModel != null) {
                        this.srcLatLonRiskAnalyzer = new LatLonRiskAnalyzer(srcModel, "device.ip.current.value", "predictor.sourceLatLongRisk");
                        this.internalMap.put(InternalFacts.CONFIG_SOURCE_LAT_LON_ANALYZER, this.srcLatLonRiskAnalyzer);
                    } else {
                        logger.error("No Model found for Source IP latlon risk");
                    }

                    // The cookie model is optional in the same way, and without it
                    // CONFIG_COOKIE_LAT_LON_ANALYZER is not written.
                    LatLonModel cookieModel = this.latLonModelLoader.getModel(this.configLookup, LatLonModel.COOKIE_TYPE);
                    if (cookieModel != null) {
                        this.cookieLatLonRiskAnalyzer = new LatLonRiskAnalyzer(cookieModel, "device.cookieIp.current.value", "predictor.cookieLatLongRisk");
                        this.internalMap.put(InternalFacts.CONFIG_COOKIE_LAT_LON_ANALYZER, this.cookieLatLonRiskAnalyzer);
                    } else {
                        logger.error("No Model found for Cookie IP latlon risk");
                    }

                    // Each required map is placed into internalMap before its null check. A
                    // missing map therefore leaves a null under its key when the exception is
                    // thrown.
                    this.devicePrintReplaceMap = (ForensicRiskMap)this.configLookup.lookupObject("devicePrintReplaceMap", null);
                    this.internalMap.put(InternalFacts.CONFIG_DP_REPLACE_MAP, this.devicePrintReplaceMap);
                    if (this.devicePrintReplaceMap == null) {
                        this.alarmEvent(AlarmLogger.CONFIG, "devicePrintReplaceMap Map element missing from forensic settings");
                        logger.error("Required devicePrintReplaceMap Map is missing from the configuration");
                        throw new PassMarkException("Required devicePrintReplaceMap Map is missing from the configuration");
                    } else {
                        this.UASReplaceMap = (ForensicRiskMap)this.configLookup.lookupObject("UASReplaceMap", null);
                        this.internalMap.put(InternalFacts.CONFIG_UAS_REPLACE_MAP, this.UASReplaceMap);
                        if (this.UASReplaceMap == null) {
                            this.alarmEvent(AlarmLogger.CONFIG, "UASReplaceMap Map element missing from forensic settings");
                            logger.error("Required UASReplaceMap Map is missing from the configuration");
                            throw new PassMarkException("Required UASReplaceMap Map is missing from the configuration");
                        } else {
                            // From here on each required map is nested under the previous one, so
                            // maps are loaded and checked strictly in this order.
                            this.maxMap = (ForensicRiskMap)this.configLookup.lookupObject("MaxMap", null);
                            this.internalMap.put(InternalFacts.CONFIG_MAX_PREDICTOR_MAP, this.maxMap);
                            if (this.maxMap == null) {
                                this.alarmEvent(AlarmLogger.CONFIG, "MaxMap Map element missing from forensic settings");
                                logger.error("Required MaxMap Map is missing from the configuration");
                                throw new PassMarkException("Required MaxMap Map is missing from the configuration");
                            } else {
                                this.defaultMap = (ForensicRiskMap)this.configLookup.lookupObject("DefaultMap", null);
                                this.internalMap.put(InternalFacts.CONFIG_DEFAULT_PREDICTOR_MAP, this.defaultMap);
                                if (this.defaultMap == null) {
                                    this.alarmEvent(AlarmLogger.CONFIG, "DefaultMap Map element missing from forensic settings");
                                    logger.error("Required DefaultMap Map is missing from the configuration");
                                    throw new PassMarkException("Required DefaultMap Map is missing from the configuration");
                                } else {
                                    // The boolean, numeric, symbolic and weight maps are checked
                                    // and stored like the others but are not converted later, so
                                    // internalMap keeps them as ForensicRiskMap objects.
                                    this.boolMap = (ForensicRiskMap)this.configLookup.lookupObject("boolRisks", null);
                                    this.internalMap.put(InternalFacts.CONFIG_BOOLEAN_PREDICTOR_MAP, this.boolMap);
                                    if (this.boolMap == null) {
                                        this.alarmEvent(AlarmLogger.CONFIG, "boolRisks Map element missing from forensic settings");
                                        logger.error("Required boolRisks Map is missing from the configuration");
                                        throw new PassMarkException("Required boolRisks Map is missing from the configuration");
                                    } else {
                                        this.numericMap = (ForensicRiskMap)this.configLookup.lookupObject("numericRisks", null);
                                        this.internalMap.put(InternalFacts.CONFIG_NUMERIC_PREDICTOR_MAP, this.numericMap);
                                        if (this.numericMap == null) {
                                            this.alarmEvent(AlarmLogger.CONFIG, "numericRisks Map element missing from forensic settings");
                                            logger.error("Required numericRisks Map is missing from the configuration");
                                            throw new PassMarkException("Required numericRisks Map is missing from the configuration");
                                        } else {
                                            this.symbolicMap = (ForensicRiskMap)this.configLookup.lookupObject("symbolicRisks", null);
                                            this.internalMap.put(InternalFacts.CONFIG_SYMBOLIC_PREDICTOR_MAP, this.symbolicMap);
                                            if (this.symbolicMap == null) {
                                                this.alarmEvent(AlarmLogger.CONFIG, "symbolicRisks Map element missing from forensic settings");
                                                logger.error("Required symbolicRisks Map is missing from the configuration");
                                                throw new PassMarkException("Required symbolicRisks Map is missing from the configuration");
                                            } else {
                                                this.weightMap = (ForensicRiskMap)this.configLookup.lookupObject("weights", null);
                                                this.internalMap.put(InternalFacts.CONFIG_WEIGHTS_MAP, this.weightMap);
                                                if (this.weightMap == null) {
                                                    this.alarmEvent(AlarmLogger.CONFIG, "weights Map element missing from forensic settings");
                                                    logger.error("Required weights Map is missing from the configuration");
                                                    throw new PassMarkException("Required weights Map is missing from the configuration");
                                                } else {
                                                    // The cookie and source geography, country,
                                                    // hour-of-week, browser language and timezone maps
                                                    // that follow all feed keys that derivePredictors
                                                    // later turns into plain maps.
                                                    this.cookieGeoMap = (ForensicRiskMap)this.configLookup.lookupObject("cookieGeoMap", null);
                                                    this.internalMap.put(InternalFacts.CONFIG_COOKIE_GEO_MAP, this.cookieGeoMap);
                                                    if (this.cookieGeoMap == null) {
                                                        this.alarmEvent(AlarmLogger.CONFIG, "cookieGeoMap Map element missing from forensic settings");
                                                        logger.error("Required cookieGeoMap Map is missing from the configuration");
                                                        throw new PassMarkException("Required cookieGeoMap Map is missing from the configuration");
                                                    } else {
                                                        this.cookieCountryMap = (ForensicRiskMap)this.configLookup.lookupObject("cookieCountryMap", null);
                                                        this.internalMap.put(InternalFacts.CONFIG_COOKIE_CC_RISK_MAP, this.cookieCountryMap);
                                                        if (this.cookieCountryMap == null) {
                                                            this.alarmEvent(AlarmLogger.CONFIG, "cookieCountryMap Map element missing from forensic settings");
                                                            logger.error("Required cookieCountryMap Map is missing from the configuration");
                                                            throw new PassMarkException("Required cookieCountryMap Map is missing from the configuration");
                                                        } else {
                                                            this.sourceCountryMap = (ForensicRiskMap)this.configLookup.lookupObject("sourceCountryMap", null);
                                                            this.internalMap.put(InternalFacts.CONFIG_SOURCE_CC_RISK_MAP, this.sourceCountryMap);
                                                            if (this.sourceCountryMap == null) {
                                                                this.alarmEvent(AlarmLogger.CONFIG, "sourceCountryMap Map element missing from forensic settings");
                                                                logger.error("Required sourceCountryMap Map is missing from the configuration");
                                                                throw new PassMarkException("Required sourceCountryMap Map is missing from the configuration");
                                                            } else {
                                                                this.cookieGeoHOFWMap = (ForensicRiskMap)this.configLookup.lookupObject("cookieGeoHOFWMap", null);
                                                                this.internalMap.put(InternalFacts.CONFIG_CIP_HOFWR_MAP, this.cookieGeoHOFWMap);
                                                                if (this.cookieGeoHOFWMap == null) {
                                                                    this.alarmEvent(AlarmLogger.CONFIG, "cookieGeoHOFWMap Map element missing from forensic settings");
                                                                    logger.error("Required cookieGeoHOFWMap Map is missing from the configuration");
                                                                    throw new PassMarkException("Required cookieGeoHOFWMap Map is missing from the configuration");
                                                                } else {
                                                                    this.sourceGeoHOFWMap = (ForensicRiskMap)this.configLookup.lookupObject("sourceGeoHOFWMap", null);
                                                                    this.internalMap.put(InternalFacts.CONFIG_SIP_HOFWR_MAP, this.sourceGeoHOFWMap);
                                                                    if (this.sourceGeoHOFWMap == null) {
                                                                        this.alarmEvent(AlarmLogger.CONFIG, "sourceGeoHOFWMap Map element missing from forensic settings");
                                                                        logger.error("Required sourceGeoHOFWMap Map is missing from the configuration");
                                                                        throw new PassMarkException("Required sourceGeoHOFWMap Map is missing from the configuration");
                                                                    } else {
                                                                        this.browserLanguageMap = (ForensicRiskMap)this.configLookup.lookupObject("browserLanguageMap", null);
                                                                        this.internalMap.put(InternalFacts.CONFIG_BROWSER_LANGUAGE_MAP, this.browserLanguageMap);
                                                                        if (this.browserLanguageMap == null) {
                                                                            this.alarmEvent(AlarmLogger.CONFIG, "browserLanguageMap Map element missing from forensic settings");
                                                                            logger.error("Required browserLanguageMap Map is missing from the configuration");
                                                                            throw new PassMarkException("Required browserLanguageMap Map is missing from the configuration");
                                                                        } else {
                                                                            this.sourceGeoMap = (ForensicRiskMap)this.configLookup.lookupObject("sourceGeoMap", null);
                                                                            this.internalMap.put(InternalFacts.CONFIG_SOURCE_GEO_MAP, this.sourceGeoMap);
                                                                            if (this.sourceGeoMap == null) {
                                                                                this.alarmEvent(AlarmLogger.CONFIG, "sourceGeoMap Map element missing from forensic settings");
                                                                                logger.error("Required sourceGeoMap Map is missing from the configuration");
                                                                                throw new PassMarkException("Required sourceGeoMap Map is missing from the configuration");
                                                                            } else {
                                                                                // The timezone risk map is the last required object.
                                                                                // Once it passes, every required field is non-null
                                                                                // and derivePredictors can run.
                                                                                this.tzRiskMap = (ForensicRiskMap)this.configLookup.lookupObject("tzRiskMap", null);
                                                                                this.internalMap.put(InternalFacts.CONFIG_TZ_RISK_MAP, this.tzRiskMap);
                                                                                if (this.tzRiskMap == null) {
                                                                                    this.alarmEvent(AlarmLogger.CONFIG, "tzRiskMap Map element missing from forensic settings");
                                                                                    logger.error("Required tzRiskMap Map is missing from the configuration");
                                                                                    throw new PassMarkException("Required tzRiskMap Map is missing from the configuration");
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
