/*
 * Scores a sign-in from a fact set. The incoming facts are read, configuration is loaded, and the
 * values the predictor calculators need are cached in the inherited internalMap. A fixed sequence
 * of predictors then runs; each result is copied into an AuthRiskResult and handed to
 * execPredictor along with a shared riskFactorList. Finally a chain of neural fusion models turns
 * that list into one number, scaled by 1000, which is written back as the policy risk score. The
 * calls must run in this order: base config, local config, derivePredictors, the predictors, then
 * cleanup. Each step reads what the one before it put into internalMap, and passBack is shared by
 * all of them.
 */
package com.taldania.forensic;

import com.taldania.api.AuthRiskResult;
import com.taldania.config.PassMarkConfigException;
import com.taldania.config.bean.ClassFreeConfigs;
import com.taldania.forensic.deviceprintBN.DeviceprintRiskAnalyzer;
import com.taldania.forensic.deviceprintBN.ModelLoader;
import com.taldania.forensic.latlonrisk.LatLonModelLoader;
import com.taldania.forensic.logging.ForensicLogData;
import com.taldania.forensic.neural.NeuralInputPreparation;
import com.taldania.forensic.neural.NeuralLoader;
import com.taldania.forensic.predictor.ModelOutput;
import com.taldania.forensic.predictor.UserOnBlacklist;
import com.taldania.forensic.predictor.UserOnGoldlist;
import com.taldania.forensic.predictor.UserOnWatchlist;
import com.taldania.utils.AlarmLogger;
import com.taldania.utils.Utils;
import com.rsa.csd.api.Analyzer;
import com.rsa.csd.api.History;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.RSAScore;
import com.rsa.csd.api.events.AuthEvent;
import com.rsa.csd.api.events.Event;
import com.rsa.csd.api.facts.AccessException;
import com.rsa.csd.api.facts.BoundGeoIpFact;
import com.rsa.csd.api.facts.BrowserLanguageFact;
import com.rsa.csd.api.facts.BrowserTimezoneFact;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.facts.PathException;
import com.rsa.csd.api.facts.ScreenSettingsHashFact;
import com.rsa.csd.api.facts.SourceGeoIpFact;
import com.rsa.csd.api.facts.UserAgentHashFact;
import com.rsa.csd.api.forensic.FactCalculatorValue;
import com.rsa.csd.api.forensic.ForensicFactSet;
import com.rsa.csd.api.forensic.ForensicRiskMap;
import com.rsa.csd.api.forensic.facts.DoubleFact;
import com.rsa.csd.api.forensic.facts.HistoryFact;
import com.rsa.csd.api.forensic.facts.calculator.BooleanPredictorValue;
import com.rsa.csd.api.forensic.facts.calculator.BrowserLanguageSettingsDifferentNorm;
import com.rsa.csd.api.forensic.facts.calculator.BrowserLanguageSettingsDifferentPrevious;
import com.rsa.csd.api.forensic.facts.calculator.BrowserTimeZoneDifferenceNorm;
import com.rsa.csd.api.forensic.facts.calculator.BrowserTimeZoneDifferencePrevious;
import com.rsa.csd.api.forensic.facts.calculator.BrowserTimeZoneDifferentNorm;
import com.rsa.csd.api.forensic.facts.calculator.BrowserTimeZoneDifferentPrevious;
import com.rsa.csd.api.forensic.facts.calculator.ChallengeTryCount;
import com.rsa.csd.api.forensic.facts.calculator.CookieGeoIPLocRisk;
import com.rsa.csd.api.forensic.facts.calculator.CookieIPCountryRisk;
import com.rsa.csd.api.forensic.facts.calculator.CookieIPDistanceFromFirst;
import com.rsa.csd.api.forensic.facts.calculator.CookieIPDistanceFromNorm;
import com.rsa.csd.api.forensic.facts.calculator.CookieIPDistanceFromPrevious;
import com.rsa.csd.api.forensic.facts.calculator.CookieIPGeoDifferentFromNorm;
import com.rsa.csd.api.forensic.facts.calculator.CookieIPGeoDifferentFromPrevious;
import com.rsa.csd.api.forensic.facts.calculator.CookieIPGeoHourOfWeekRisk;
import com.rsa.csd.api.forensic.facts.calculator.CookieLT5DaysOld;
import com.rsa.csd.api.forensic.facts.calculator.CookieOnBlacklist;
import com.rsa.csd.api.forensic.facts.calculator.CookieOnGoldlist;
import com.rsa.csd.api.forensic.facts.calculator.CookieOnWatchlist;
import com.rsa.csd.api.forensic.facts.calculator.CookiesNotEnabled;
import com.rsa.csd.api.forensic.facts.calculator.CountryCodeOnBlacklist;
import com.rsa.csd.api.forensic.facts.calculator.CountryCodeOnGoldlist;
import com.rsa.csd.api.forensic.facts.calculator.CountryCodeOnWatchlist;
import com.rsa.csd.api.forensic.facts.calculator.DeviceNotBound;
import com.rsa.csd.api.forensic.facts.calculator.DevicePrintMismatch;
import com.rsa.csd.api.forensic.facts.calculator.DeviceRecoveryRisk;
import com.rsa.csd.api.forensic.facts.calculator.DoublePredictorValue;
import com.rsa.csd.api.forensic.facts.calculator.EFraudNetworkRisk;
import com.rsa.csd.api.forensic.facts.calculator.ForeignIP;
import com.rsa.csd.api.forensic.facts.calculator.FuzzyWatchList;
import com.rsa.csd.api.forensic.facts.calculator.GeoDistanceFromSourceIPToCookieIP;
import com.rsa.csd.api.forensic.facts.calculator.IPAnonymous;
import com.rsa.csd.api.forensic.facts.calculator.IPNotLocated;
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
import com.rsa.csd.api.forensic.facts.calculator.JavaNotEnabled;
import com.rsa.csd.api.forensic.facts.calculator.JavascriptNotEnabled;
import com.rsa.csd.api.forensic.facts.calculator.LanguageSettingRisk;
import com.rsa.csd.api.forensic.facts.calculator.NewCookieForUser;
import com.rsa.csd.api.forensic.facts.calculator.NumDevicesThisUser;
import com.rsa.csd.api.forensic.facts.calculator.NumUsersThisDevice;
import com.rsa.csd.api.forensic.facts.calculator.PayeeOnBlacklist;
import com.rsa.csd.api.forensic.facts.calculator.PayeeOnGoldlist;
import com.rsa.csd.api.forensic.facts.calculator.PayeeOnWatchlist;
import com.rsa.csd.api.forensic.facts.calculator.RiskBrowserTimeZoneDifferenceNorm;
import com.rsa.csd.api.forensic.facts.calculator.RiskBrowserTimeZoneDifferencePrevious;
import com.rsa.csd.api.forensic.facts.calculator.RiskCookieAge;
import com.rsa.csd.api.forensic.facts.calculator.RiskCookieIPDistanceFromFirst;
import com.rsa.csd.api.forensic.facts.calculator.RiskCookieIPDistanceFromNorm;
import com.rsa.csd.api.forensic.facts.calculator.RiskCookieIPDistanceFromPrevious;
import com.rsa.csd.api.forensic.facts.calculator.RiskGeoDistanceFromSourceIPToCookieIP;
import com.rsa.csd.api.forensic.facts.calculator.RiskNumDevicesThisUser;
import com.rsa.csd.api.forensic.facts.calculator.RiskNumUsersThisDevice;
import com.rsa.csd.api.forensic.facts.calculator.RiskSourceIPDistanceFromAverage;
import com.rsa.csd.api.forensic.facts.calculator.RiskSourceIPDistanceFromFirst;
import com.rsa.csd.api.forensic.facts.calculator.RiskSourceIPDistanceFromNorm;
import com.rsa.csd.api.forensic.facts.calculator.RiskSourceIPDistanceFromPrevious;
import com.rsa.csd.api.forensic.facts.calculator.ScreenSettingsDifferFromPrevSession;
import com.rsa.csd.api.forensic.facts.calculator.ScreenSettingsDifferentFromNorm;
import com.rsa.csd.api.forensic.facts.calculator.SourceGeoIPLocRisk;
import com.rsa.csd.api.forensic.facts.calculator.SourceIPCountryRisk;
import com.rsa.csd.api.forensic.facts.calculator.SourceIPDistanceFromAverage;
import com.rsa.csd.api.forensic.facts.calculator.SourceIPDistanceFromFirst;
import com.rsa.csd.api.forensic.facts.calculator.SourceIPDistanceFromNorm;
import com.rsa.csd.api.forensic.facts.calculator.SourceIPDistanceFromPrevious;
import com.rsa.csd.api.forensic.facts.calculator.SourceIPGeoHourOfWeekRisk;
import com.rsa.csd.api.forensic.facts.calculator.SourceIPMovedTooFast;
import com.rsa.csd.api.forensic.facts.calculator.SourceIPNotCookieIP;
import com.rsa.csd.api.forensic.facts.calculator.SpywareRisk;
import com.rsa.csd.api.forensic.facts.calculator.UASNotPrevious;
import com.rsa.csd.api.forensic.facts.calculator.UserAgentStringDifferentNorm;
import com.rsa.csd.api.forensic.latlonrisk.LatLonModel;
import com.rsa.csd.api.forensic.latlonrisk.LatLonRiskAnalyzer;
import com.rsa.csd.api.forensic.model.Model;
import com.rsa.csd.api.forensic.neural.NeuralNet;
import com.rsa.csd.api.geoip.GeoIpData;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.REConfigService;
import com.taldania.utils.memdb.CoordinateColumn;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Does its work only in analyze(Fact); the ForensicFactSet overload and the lifecycle and
 * notification overrides below do nothing or return a fixed value. Per-call state is kept in
 * fields, namely passBack, the configuration maps and the fusion models, so one instance serves
 * one analysis at a time.
 */
public class AuthenticationRiskAnalyzer extends RiskAnalyzer {
	
	private static Logger logger = Logger
			.getLogger(AuthenticationRiskAnalyzer.class);
	// these strings are taken from the client configuration variables
	private String BANK_COUNTRY; // bank's country
	/**
	 * Anonymizer marker read from the "anonymizer" parameter, defaulting to "anonymous", and
	 * published to internalMap as CONFIG_ANONYMIZER for the predictors.
	 */
	private String ANONYMIZER;
	/**
	 * Text form of the geo distance tolerance read on each analyze call; with the default 16.09 it
	 * holds "16.09".
	 */
	private String geoTolerance;
	private double risk = 0.0;
	private static double IP_DISTANCE_TOLERANCE;
	/**
	 * Required risk maps. Each one is looked up by loadLocalConfigValues, stored in internalMap
	 * under its CONFIG key and checked for null; a missing one raises a config alarm and aborts
	 * loading. Several of them are later replaced in internalMap by plain Maps through
	 * forensicRiskMapToMap.
	 */
	private ForensicRiskMap boolMap;
	private ForensicRiskMap numericMap;
	private ForensicRiskMap symbolicMap;
	private ForensicRiskMap weightMap;
	private ForensicRiskMap UASReplaceMap;
	/**
	 * Passed as the ForensicRiskMap object itself to the device print analyzer in
	 * fingerNotMatchDev, whereas internalMap ends up holding its converted Map.
	 */
	private ForensicRiskMap devicePrintReplaceMap;
	private ForensicList neuralList;
	private ForensicRiskMap maxMap;
	private ForensicRiskMap defaultMap;
	private ForensicRiskMap cookieGeoMap;
	private ForensicRiskMap cookieCountryMap;
	private ForensicRiskMap sourceCountryMap;
	private ForensicRiskMap cookieGeoHOFWMap;
	private ForensicRiskMap sourceGeoHOFWMap;
	private ForensicRiskMap browserLanguageMap;
	private ForensicRiskMap sourceGeoMap;
	private ForensicRiskMap tzRiskMap;
	/**
	 * Describes the fusion stage: how many nets there are, their names in order, and the input
	 * list for each net. When it is null, netFusion returns -1 and the published score becomes
	 * -1000.
	 */
	private ForensicNeuralList neuralLists;
	/**
	 * Looked up again on each pass of the model-loading loop; a null result throws inside that
	 * loop.
	 */
	private NeuralLoader neuralLoader;
	/**
	 * Source of the source-IP and cookie-IP lat/lon models. It is required, although either model
	 * may be missing.
	 */
	private LatLonModelLoader latLonModelLoader;
	/**
	 * Built only when a model of the matching type exists; once built it is published to
	 * internalMap, so a missing model leaves no analyzer entry for the predictors.
	 */
	private LatLonRiskAnalyzer srcLatLonRiskAnalyzer;
	private LatLonRiskAnalyzer cookieLatLonRiskAnalyzer;
	/**
	 * Index-aligned with FUSION_NET_NAMES and with the nets in neuralLists: models[i] is loaded
	 * under FUSION_NET_NAMES[i] and fed the inputs from neuralLists.getNetList(i).
	 */
	private Model[] models;	//the Model[] of NeuralNets that do the neural fusion
	//declare constants
	private final static String INTERNAL_IP_CC = "++";

	private boolean oobPhoneLog = true;

	// result object passed back in the fact set
	private AuthRiskResult passBack = new AuthRiskResult();

	/**
	 * Names of the fusion {@link Model}s, in the order given by the
	 * configured neural lists.
	 */
	private String[] FUSION_NET_NAMES;
	    
	/**
	 * Returns the given set unchanged; scoring happens only in the Fact overload below.
	 */
	@Override
	public ForensicFactSet analyze(ForensicFactSet mySet, Event pendingEvent,
			 ForensicLogData forLog){
		//nothing is done here; placeholder method.
		return mySet;
		}

	/**
	 * Runs a whole authentication analysis and returns the same Fact set, with
	 * "predictor.policyRiskScore" and the legacy result object added. If configuration loading
	 * fails, the facts come back untouched and nothing is scored. If any later step throws, an
	 * alarm is raised, the error is logged and the facts come back holding only what was added
	 * before the failure.
	 */
	@Override
	public Object analyze(Fact incomingFacts){
		// Kept in the field because the final return and the score write both go through
		// this.incomingFacts.
		this.incomingFacts = incomingFacts;
		// A fresh result object for each call keeps values from an earlier analysis out of this
		// one. derivePredictors then caches this same object in internalMap so predictors can
		// reach it.
		passBack = new AuthRiskResult();
		try{
			// create an Event to attach the Fact set to
			Event pendingEvent = new AuthEvent(AuthEvent.SESSION_SIGNIN);
			// create an ArrayList[ModelOutput] to store the neural outputs as
			// neural net output elements
			ArrayList riskFactorList = new ArrayList();
	
			// stamp the event
			if (getFact("engine.eventTimestamp") != null) {
				// Assumes the fact holds a Date; any other type throws, and the outer handler
				// catches it before anything is scored. The stamped time is what derivePredictors
				// caches as the system timestamp.
				Date currentTime = (Date) getFact("engine.eventTimestamp");
				pendingEvent.setTimestamp(currentTime);
			}
			
			//Load Runtime Configs
			try{
				//load latest configs
				loadBaseConfigValues();
				// Local config must follow base config. It throws when configLookup or any
				// required map is missing, and that lands in the catch below.
				loadLocalConfigValues();
				
				// retrieve client specific parameters from the configuration
				// store in local variables
				REConfigService configService = (REConfigService)GenConfigServiceFactory.createSVCHandler(REConfigService.class);
	
				// Without an organisation the region context falls back to "dummy", so
				// getBankRegionCountryCode still has a context to answer from.
				if (orgName == null) {
					configService.setRegionContext("dummy");
				} else {
					configService.setRegionContext(orgName.toString());
				}
				
				// Depends on the region context just set; reading it before setRegionContext would
				// use whatever context the service already held.
				BANK_COUNTRY = configService.getBankRegionCountryCode();
				ANONYMIZER = getParamValue("anonymizer","anonymous");
				 
				// Predictors read configuration from internalMap rather than from these fields, so
				// the values are copied there on every call.
				internalMap.put(InternalFacts.CONFIG_BANK_COUNTRY, BANK_COUNTRY);
				internalMap.put(InternalFacts.CONFIG_ANONYMIZER, ANONYMIZER);
				// Falls back to 16.09 when the "geoTolerance" parameter is absent.
				double IP_DISTANCE_TOLERANCE = paramVals.getDouble(
						"geoTolerance", 16.09);
				internalMap.put(InternalFacts.CONFIG_GEO_DISTANCE_TOLERANCE, new Double(
						IP_DISTANCE_TOLERANCE));
				// String concatenation gives the decimal text, e.g. 16.09 becomes "16.09".
				geoTolerance = "" + IP_DISTANCE_TOLERANCE;
			}catch(Exception e){
				// A failure here ends the call early. No predictor runs, no score is added and the
				// incoming facts are returned as they came.
				logger.error("Error occurred in loading configuration for Analyzer",e);
				return incomingFacts;
			}
	
			// run the deferred processing for fact derivation (takes raw inputs
			// and processes them into fact values)
			derivePredictors(incomingFacts, pendingEvent);
			
			// Mobile is flagged purely by whether a mobile device id fact is present, whatever its
			// value.
			if (incomingFacts.getFact("device.source.mobile.deviceId") != null){
				passBack.setMobile(true);
			}
	
			// begin executing predictors
			FactCalculatorValue value;
			// Every predictor follows the same pattern: execPredictor gets the calculator, its
			// fact name, the event, internalMap, riskFactorList and the facts. The returned value
			// is cast to the concrete value type that predictor yields and copied into passBack. A
			// wrong cast throws ClassCastException, which skips all remaining predictors and the
			// score.
			value = execPredictor(new CountryCodeOnBlacklist(),
					"predictor.countryOnBlacklist", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setCountryBlacklist(((BooleanPredictorValue) value)
					.getValue());
	
			// The watchlist and golden list checks for country, user, IP, ISP, cookie and payee
			// that follow all read Boolean results in the same way as this one.
			value = execPredictor(new CountryCodeOnWatchlist(),
					"predictor.countryOnWatchlist", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
	
			passBack.setCountryWatchlist(((BooleanPredictorValue) value)
					.getValue());
	
			value = execPredictor(new CountryCodeOnGoldlist(),
					"predictor.countryOnGoldenlist", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setCountryGoldenlist(((BooleanPredictorValue) value)
					.getValue());
	
			value = execPredictor(new UserOnBlacklist(),
					"predictor.userOnBlacklist", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setUserOnBlacklist(((BooleanPredictorValue) value)
					.getValue());
	
			value = execPredictor(new UserOnWatchlist(),
					"predictor.userOnWatchlist", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setUserOnWatchlist(((BooleanPredictorValue) value)
					.getValue());
	
			value = execPredictor(new UserOnGoldlist(),
					"predictor.userOnGoldenlist", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setUserOnGoldenlist(((BooleanPredictorValue) value)
					.getValue());
			value = execPredictor(new IPOnBlacklist(),
					"predictor.ipOnBlacklist", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setIPOnBlacklist(((BooleanPredictorValue) value)
					.getValue());
	
			value = execPredictor(new IPOnWatchlist(),
					"predictor.ipOnWatchlist", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setIPOnWatchlist(((BooleanPredictorValue) value).getValue());
	
			value = execPredictor(new IPOnGoldlist(),
					"predictor.ipOnGoldenlist", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setIPOnGoldenlist(((BooleanPredictorValue) value).getValue());
	
			// Predictors from here on read values cached by derivePredictors in internalMap, so
			// they depend on it having run first.
			value = execPredictor(new DeviceNotBound(),
					"predictor.deviceNotBound", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setUserDeviceNotBound(((BooleanPredictorValue) value)
					.getValue());
			value = execPredictor(new IPNotLocated(),
					"predictor.ipNotLocated", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setUserIPNotLocated(((BooleanPredictorValue) value)
					.getValue());
	
			value = execPredictor(new CookieIPGeoDifferentFromNorm(),
					"predictor.cookieIpDifferentFromNorm",
					pendingEvent, internalMap, riskFactorList, incomingFacts);
			passBack.setCookieIPGeoDifferentFromNorm(((BooleanPredictorValue) value)
					.getValue());
	
			// Spyware risk is numeric, so the value is read as a DoublePredictorValue rather than
			// a Boolean.
			value = execPredictor(new SpywareRisk(),
					"predictor.spywareIdentified", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setSpywareIndicatorRisk(((DoublePredictorValue) value)
					.getValue());
			value = execPredictor(new ForeignIP(),
					"predictor.foreignIp", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setForeignIP(((BooleanPredictorValue) value).getValue());
	
			value = execPredictor(new IPNotRecognizedUser(),
					"predictor.ipNotInUserHistory", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setISPGeoNotFoundForUser(((BooleanPredictorValue) value)
					.getValue());
			value = execPredictor(new IspOnBlacklist(),
					"predictor.ispOnBlacklist", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setIspOnBlacklist(((BooleanPredictorValue) value)
					.getValue());
			value = execPredictor(new IspOnWatchlist(),
					"predictor.ispOnWatchlist", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setIspOnWatchlist(((BooleanPredictorValue) value).getValue());
	
			value = execPredictor(new IspOnGoldlist(),
					"predictor.ispOnGoldenlist", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setIspOnGoldenlist(((BooleanPredictorValue) value).getValue());
			value = execPredictor(new CookieOnBlacklist(),
					"predictor.cookieOnBlacklist", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setCookieOnBlacklist(((BooleanPredictorValue) value)
					.getValue());
			value = execPredictor(new CookieOnWatchlist(),
					"predictor.cookieOnWatchlist", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setCookieOnWatchlist(((BooleanPredictorValue) value)
					.getValue());
			value = execPredictor(new CookieOnGoldlist(),
					"predictor.cookieOnGoldenlist", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setCookieOnGoldenlist(((BooleanPredictorValue) value)
					.getValue());
			value = execPredictor(new PayeeOnBlacklist(),
					"predictor.payeeOnBlacklist", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setPayeeOnBlacklist(((BooleanPredictorValue) value)
					.getValue());
			value = execPredictor(new PayeeOnWatchlist(),
					"predictor.payeeOnWatchlist", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setPayeeOnWatchlist(((BooleanPredictorValue) value)
					.getValue());
			value = execPredictor(new PayeeOnGoldlist(),
					"predictor.payeeOnGoldenlist", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setPayeeOnGoldenlist(((BooleanPredictorValue) value)
					.getValue());
	
			value = execPredictor(new IPNotRecognizedDevice(),
					"predictor.ipNotInDeviceHistory", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setISPGeoNotFoundForDevice(((BooleanPredictorValue) value)
					.getValue());
	
			// Try counts and device/user counts come back as integers.
			value = execPredictor(new ChallengeTryCount(),
					"predictor.challengeTryCount", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			// Going through Object lets the compiler accept a cast from the declared
			// FactCalculatorValue type to IntegerPredictorValue. The check still happens at run
			// time.
			passBack.setChallengeTryCount(((IntegerPredictorValue) (Object) value)
					.getValue());
	
			// ip location features -- Source IP only for single event local
	
			value = execPredictor(new SourceIPDistanceFromAverage(),
					"predictor.sourceIpDistanceFromAverage",
					pendingEvent, internalMap, riskFactorList, incomingFacts);
			passBack.setSourceIPDistanceFromAverage(((DoublePredictorValue) value)
					.getValue());
	
			value = execPredictor(new SourceIPCountryRisk(),
					"predictor.sourceIpCountryRisk", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setSourceIPCountryRisk(((DoublePredictorValue) value)
					.getValue());
	
			value = execPredictor(new CookieIPDistanceFromPrevious(),
					"predictor.cookieIpDistanceFromPrevious",
					pendingEvent, internalMap, riskFactorList, incomingFacts);
			passBack.setCookieIPGeoDistanceFromPrevious(((DoublePredictorValue) value)
					.getValue());
	
			// history based predictors - Browser Headers
	
			value = execPredictor(new UserAgentStringDifferentNorm(),
					"predictor.userAgentStringDifferentFromNorm", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setUserAgentStringDifferentFromNorm(((BooleanPredictorValue) value)
					.getValue());
	
			// History of Weeks
	
			value = execPredictor(new SourceIPGeoHourOfWeekRisk(),
					"predictor.sourceIpGeoHourRisk", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setSourceIPGeoHourRisk(((DoublePredictorValue) value)
					.getValue());
	
			// History of Screen
	
			value = execPredictor(new ScreenSettingsDifferentFromNorm(),
					"predictor.screenSettingsDifferentFromNorm",
					pendingEvent, internalMap, riskFactorList, incomingFacts);
			passBack.setScreenSettingsDifferentFromNorm(((BooleanPredictorValue) value)
					.getValue());
	
			// Relationship History and metrics
	
			value = execPredictor(new NumUsersThisDevice(),
					"predictor.numUserAccountsBoundToDevice", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setNumUserAccountsBoundDevice(((IntegerPredictorValue) (Object) value)
					.getValue());
	
			value = execPredictor(new NumDevicesThisUser(),
					"predictor.numDeviceAccountsBoundToUser", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setNumDevicesBoundUserAccount(((IntegerPredictorValue) (Object) value)
					.getValue());
	
			// browser property Features
	
			value = execPredictor(new LanguageSettingRisk(),
					"predictor.browserLanguageRisk", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setBrowserLanguageRisk(((DoublePredictorValue) value)
					.getValue());
	
			value = execPredictor(new JavaNotEnabled(),
					"predictor.javaNotEnabled", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setJavaNotEnabled(((BooleanPredictorValue) value).getValue());
	
			value = execPredictor(new JavascriptNotEnabled(),
					"predictor.javascriptNotEnabled",
					pendingEvent, internalMap, riskFactorList, incomingFacts);
			passBack.setJavascriptNotEnabled(((BooleanPredictorValue) value)
					.getValue());
	
			// The eFraud score is integer-valued as well, read with the same Object cast.
			value = execPredictor(new EFraudNetworkRisk(),
					"predictor.eFraudNetworkRisk", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setEfraudNetworkScore(((IntegerPredictorValue) (Object) value)
					.getValue());
	
			value = execPredictor(new DeviceRecoveryRisk(),
					"predictor.autoRestoreDeviceBindingRisk", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setDeviceRecoveryRisk(((DoublePredictorValue) value)
					.getValue());
	
			// browser property features
			value = execPredictor(new CookiesNotEnabled(),
					"predictor.cookiesNotEnabled", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setCookiesNotEnabled(((BooleanPredictorValue) value)
					.getValue());
	
			// geo features
	
			value = execPredictor(new CookieIPGeoHourOfWeekRisk(),
					"predictor.cookieIpGeoHourRisk", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setCookieIPGeoHourRisk(((DoublePredictorValue) value)
					.getValue());
	
			value = execPredictor(new CookieIPDistanceFromNorm(),
					"predictor.cookieIpDistanceFromNorm",
					pendingEvent, internalMap, riskFactorList, incomingFacts);
			passBack.setCookieIPGeoDistanceFromNorm(((DoublePredictorValue) value)
					.getValue());
	
			value = execPredictor(new CookieIPDistanceFromFirst(),
					"predictor.cookieIpDistanceFromFirst",
					pendingEvent, internalMap, riskFactorList, incomingFacts);
			passBack.setCookieIPGeoDistanceFromFirst(((DoublePredictorValue) value)
					.getValue());
	
			value = execPredictor(new CookieIPGeoDifferentFromPrevious(),
					"predictor.cookieIpDifferentFromPrevious",
					pendingEvent, internalMap, riskFactorList, incomingFacts);
			passBack.setCookieIPDifferentFromPrevious(((BooleanPredictorValue) value)
					.getValue());
	
			value = execPredictor(new CookieIPCountryRisk(),
					"predictor.cookieIpCountryRisk", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setCookieIPCountryRisk(((DoublePredictorValue) value)
					.getValue());
	
			// browser property features
	
			value = execPredictor(new BrowserTimeZoneDifferentNorm(),
					"predictor.browserTimezoneDifferentFromNorm",
					pendingEvent, internalMap, riskFactorList, incomingFacts);
			passBack.setBrowserTimeZoneDifferentNorm(((BooleanPredictorValue) value)
					.getValue());
	
			value = execPredictor(new BrowserTimeZoneDifferenceNorm(),
					"predictor.browserTimezoneDifferenceFromNorm",
					pendingEvent, internalMap, riskFactorList, incomingFacts);
			passBack.setBrowserTimeZoneDifferenceNorm(((DoublePredictorValue) value)
					.getValue());
			value = execPredictor(new BrowserLanguageSettingsDifferentNorm(),
					"predictor.browserLanguageDifferentFromNorm",
					pendingEvent, internalMap, riskFactorList, incomingFacts);
			passBack.setBrowserLanguageSettingsDifferentNorm(((BooleanPredictorValue) value)
					.getValue());
	
			value = execPredictor(new BrowserLanguageSettingsDifferentPrevious(),
					"predictor.browserLanguageDifferentFromPrevious",
					pendingEvent, internalMap, riskFactorList, incomingFacts);
			passBack.setBrowserLanguageSettingsDifferentPrevious(((BooleanPredictorValue) value)
					.getValue());
	
			value = execPredictor(new InherentTimeZoneRisk(),
					"predictor.inherentTimezoneRisk", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setInherentTimeZoneRisk(((DoublePredictorValue) value)
					.getValue());
	
			// lat/lon ratios
			value = execPredictor(new SourceGeoIPLocRisk(),
					"predictor.sourceGeoIpLocationRisk", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setSourceGeoIPLocRisk(((DoublePredictorValue) value)
					.getValue());
	
			value = execPredictor(new CookieGeoIPLocRisk(),
					"predictor.cookieGeoIpLocationRisk", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setCookieGeoIPLocRisk(((DoublePredictorValue) value)
					.getValue());
	
			// distances & comparisons
	
			value = execPredictor(new GeoDistanceFromSourceIPToCookieIP(),
					"predictor.geoDistanceFromSourceIpToCookieIp",
					pendingEvent, internalMap, riskFactorList, incomingFacts);
			passBack.setGeoDistanceFromSourceIPToCookieIP(((DoublePredictorValue) value)
					.getValue());
			value = execPredictor(new SourceIPNotCookieIP(),
					"predictor.sourceIpNotCookieIp", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setSourceIPNotCookieIP(((BooleanPredictorValue) value)
					.getValue());
	
			value = execPredictor(new UASNotPrevious(),
					"predictor.userAgentStringNotPrevious", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setUASNotPrevious(((BooleanPredictorValue) value).getValue());
	
			// The new-cookie and cookie-age checks can read the cookie token, which
			// derivePredictors never caches as null (it falls back to the flash token or "").
			value = execPredictor(new NewCookieForUser(),
					"predictor.newCookieForUser", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setNewCookieForUser(((BooleanPredictorValue) value).getValue());
	
			value = execPredictor(new ScreenSettingsDifferFromPrevSession(),
					"predictor.screenSettingsDifferFromPreviousSession",
					pendingEvent, internalMap, riskFactorList, incomingFacts);
			passBack.setScreenSettingsDifferFromPrevSession(((BooleanPredictorValue) value)
					.getValue());
	
			value = execPredictor(new CookieLT5DaysOld(),
					"predictor.cookieLessThan5DaysOld", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setCookieLT5DaysOld(((BooleanPredictorValue) value).getValue());
	
			value = execPredictor(new SourceIPMovedTooFast(),
					"predictor.sourceIpMovedTooFast", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
			passBack.setSourceIPMovedTooFast(((BooleanPredictorValue) value)
					.getValue());
			value = execPredictor(new BrowserTimeZoneDifferentPrevious(),
					"predictor.browserTimezoneDifferentPrevious",
					pendingEvent, internalMap, riskFactorList, incomingFacts);
			passBack.setBrowserTimeZoneDifferentPrevious(((BooleanPredictorValue) value)
					.getValue());
			value = execPredictor(new SourceIPDistanceFromFirst(),
					"predictor.sourceIpDistanceFromFirst",
					pendingEvent, internalMap, riskFactorList, incomingFacts);
			passBack.setSourceIPDistanceFromFirst(((DoublePredictorValue) value)
					.getValue());
			value = execPredictor(new FuzzyWatchList(),
					"predictor.fuzzyWatchlistRisk",
					pendingEvent, internalMap, riskFactorList, incomingFacts);
			passBack.setFuzzyWatchlistRisk(((DoublePredictorValue) value)
					.getValue());
			value = execPredictor(new SourceIPDistanceFromPrevious(),
					"predictor.sourceIpDistanceFromPrevious",
					pendingEvent, internalMap, riskFactorList, incomingFacts);
			passBack.setSourceIPDistanceFromPrevious(((DoublePredictorValue) value)
					.getValue());
			value = execPredictor(new SourceIPDistanceFromNorm(),
					"predictor.sourceIpDistanceFromNorm",
					pendingEvent, internalMap, riskFactorList, incomingFacts);
			passBack.setSourceIPDistanceFromNorm(((DoublePredictorValue) value)
					.getValue());
			value = execPredictor(new BrowserTimeZoneDifferencePrevious(),
					"predictor.browserTimezoneDifferencePrevious",
					pendingEvent, internalMap, riskFactorList, incomingFacts);
			passBack.setBrowserTimeZoneDifferencePrevious(((DoublePredictorValue) value)
					.getValue());
			value = execPredictor(new IPAnonymous(),
					"predictor.ipIsAnonymizer",
					pendingEvent, internalMap, riskFactorList, incomingFacts);
			passBack.setIPAnonymizer(((BooleanPredictorValue)value).getValue());
	
			// finger print not matching device
			value = execPredictor(new DevicePrintMismatch(),
					"predictor.fingerprintNotMatchDevice",
					pendingEvent, internalMap, riskFactorList, incomingFacts);
			passBack.setDevicePrintMisMatch(((DoublePredictorValue)value).getValue());
			//getting the ip region from internal facts map and setting it into the authriskresult bean
			if (internalMap.get("ip.location.region.text") !=null)
			{
				String ipRegion = (String) internalMap.get("ip.location.region.text") ;
				passBack.setIpRegion(ipRegion);
			}
			
			// ******* begin risk calculation
			value = execPredictor(new RiskBrowserTimeZoneDifferenceNorm(),
					"predictor.riskBrowserTimeDifferenceNorm",
					pendingEvent, internalMap, riskFactorList, incomingFacts);
	
			value = execPredictor(new RiskBrowserTimeZoneDifferencePrevious(),
					"predictor.riskBrowserTimeDifferencePrevious",
					pendingEvent, internalMap, riskFactorList, incomingFacts);
	
			value = execPredictor(new RiskCookieAge(),
					"predictor.riskCookieAge", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
	
			value = execPredictor(new RiskCookieIPDistanceFromFirst(),
					"predictor.riskCookieIPDistanceFromFirst",
					pendingEvent, internalMap, riskFactorList, incomingFacts);
	
			value = execPredictor(new RiskCookieIPDistanceFromNorm(),
					"predictor.riskCookieIPDistanceFromNorm",
					pendingEvent, internalMap, riskFactorList, incomingFacts);
	
			value = execPredictor(new RiskCookieIPDistanceFromPrevious(),
					"predictor.riskCookieIPDistanceFromPrevious",
					pendingEvent, internalMap, riskFactorList, incomingFacts);
	
			value = execPredictor(new RiskGeoDistanceFromSourceIPToCookieIP(),
					"predictor.riskGeoDistanceFromSourceIPToCookieIP",
					pendingEvent, internalMap, riskFactorList, incomingFacts);
	
			value = execPredictor(new RiskNumDevicesThisUser(),
					"predictor.riskNumDevicesThisUser", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
	
			value = execPredictor(new RiskNumUsersThisDevice(),
					"predictor.riskNumUsersThisDevice", pendingEvent,
					internalMap, riskFactorList, incomingFacts);
	
			value = execPredictor(new RiskSourceIPDistanceFromAverage(),
					"predictor.riskSourceIPDistanceFromAverage",
					pendingEvent, internalMap, riskFactorList, incomingFacts);
	
			value = execPredictor(new RiskSourceIPDistanceFromFirst(),
					"predictor.riskSourceIPDistanceFromFirst",
					pendingEvent, internalMap, riskFactorList, incomingFacts);
	
			value = execPredictor(new RiskSourceIPDistanceFromNorm(),
					"predictor.riskSourceIPDistanceFromNorm",
					pendingEvent, internalMap, riskFactorList, incomingFacts);
	
			value = execPredictor(new RiskSourceIPDistanceFromPrevious(),
					"predictor.riskSourceIPDistanceFromPrevious",
					pendingEvent, internalMap, riskFactorList, incomingFacts);
	
			// cleanup runs fusion over riskFactorList and attaches passBack. The integer it
			// returns is the scaled fusion output, e.g. a final net output of 0.4237 gives 423.
			int score = cleanup(incomingFacts, pendingEvent, riskFactorList);
			// Reached only when every step above succeeded, so a failed analysis carries no
			// policyRiskScore fact.
			this.incomingFacts.add("predictor.policyRiskScore",new Integer(score));
		}catch(Exception e){
				// Any exception from derivation, a predictor cast or fusion ends up here. It
				// raises an alarm and is logged, and then the facts are returned as they stand.
				String st = "Authentication Analysis Exception: " + e.getMessage();
				com.taldania.utils.AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, st);
				logger.error(st,e);
		}
		return this.incomingFacts;
	}//end analyze

	/**
	 * Runs the configured fusion {@link Model}s in order over the
	 * {@link ModelOutput}s collected so far; each net's output is added to
	 * the inputs of the nets that follow.
	 * @param riskFactorList 
	 * 						the list of {@link ModelOutput}s to be fused
	 * 						together; the fusion outputs are appended to it.
	 * @return double 		the output score of the last model,
	 * 			-1 if no neural lists are configured.
	 */
	private double netFusion(ArrayList riskFactorList) {
		List neuralFactors = null;
		
		// No fusion configuration gives -1, which cleanup scales to a score of -1000.
		if(neuralLists==null)
			return -1;
				
		// Built once from the predictor outputs and keyed by name. Each net's output is added to
		// it further down, so net i can take the outputs of nets 0 to i-1 as inputs.
		Map riskFactorMap = NeuralInputPreparation.getNeuralInputMap(riskFactorList);
		int numNets = neuralLists.getNumNets();
		for(int i=0;i<numNets;i++){			
			// Names the inputs for this net and their order, so the vector lines up with what the
			// model expects.
			neuralFactors = neuralLists.getNetList(i);
			NeuralInputPreparation nip = new NeuralInputPreparation();
			//create the array to be used as the calling parameters to the NeuralNet
			double[] caller = nip.prepareInputs(riskFactorMap, neuralFactors);
			// Starts at 0, so a net that throws, or a missing model, still produces an output of
			// 0. That output is recorded and passed to later nets like a real one.
			double ret = 0d;
			try{
				ret = models[i].callModel(caller);

			}catch(Exception e){
				logger.error("Fusion Net has failed to run.");
			}
			// The net's output is wrapped under its configured name so that it looks like any
			// other predictor output in riskFactorList.
			ModelOutput mo = new ModelOutput();
			mo.setName(FUSION_NET_NAMES[i]);
			mo.setValue(ret);
			riskFactorList.add(mo);
			//also record the output in the internal map.
			internalMap.put(FUSION_NET_NAMES[i], new DoubleFact(FUSION_NET_NAMES[i],ret));
			// Makes this output available as an input to the nets still to run in this loop.
			riskFactorMap.put(FUSION_NET_NAMES[i], new NeuralInputPreparation.NeuralInput(mo));
		}
		
		// The last net is treated as the final fusion stage. With two nets, for example, net 1 can
		// take net 0's output as an input, and only net 1's value is returned.
		return ((DoubleFact)internalMap.get(FUSION_NET_NAMES[neuralLists.getNumNets()-1])).getValue();
	}

	/**
	 * Finishes the analysis. It fuses the collected outputs, multiplies by 1000, stores the
	 * unrounded score on passBack, attaches passBack to the fact set, and returns the score
	 * truncated to an int. For example 0.98765 gives 987.65 on passBack and 987 as the return
	 * value.
	 */
	private int cleanup(Fact incomingFacts, Event pendingEvent,
			ArrayList riskFactorList) {
		
		double neuralScore = netFusion(riskFactorList);	
		// Scaling maps a fusion output in [0,1] to [0,1000]; the -1 "no fusion" result becomes
		// -1000.
		neuralScore = neuralScore * 1000;
		passBack.setScore(neuralScore);

		try {
			// If attaching the result object fails, the error is logged and alarmed but the score
			// is still returned and published.
			incomingFacts.add(
					"transaction.current.event.current.policyAnalysis.legacyResult",
					passBack);
		} catch (PathException e) {
			String msg = "Error adding return objects to fact set:"
					+ e.getMessage();
			logger.error(msg, e);
			AlarmLogger.alarmEvent(AlarmLogger.PASSMARK,
					msg);
		} catch (AccessException ex) {
			String msg = "Error adding return objects to fact set:"
					+ ex.getMessage();
			logger.error(msg, ex);
			AlarmLogger.alarmEvent(AlarmLogger.PASSMARK,
					msg);
		}

		// The int cast truncates toward zero, e.g. 423.9 becomes 423 and -0.5 becomes 0.
		return (int) neuralScore;
	}

	/**
	 * Runs the "devicePrint" analyzer from the configured fingerprint model loader over
	 * internalMap. It must run after internalMap holds all cached values, so derivePredictors
	 * calls it last. A missing loader raises a config alarm and throws, and analyze's outer
	 * handler stops scoring.
	 */
	public void fingerNotMatchDev(Map internalMap, Event pendingEvent) throws PassMarkConfigException{
		ModelLoader models = (ModelLoader)configLookup.lookupObject("fpModelLoader", null);
		if(models == null){
			alarmEvent(AlarmLogger.CONFIG,"ModelLoader missing from forensic configuration");
			logger.error("ModelLoader missing from configuration");
			throw new PassMarkConfigException("ModelLoader missing from configuration");
		}
		DeviceprintRiskAnalyzer analyzer = models.getDeviceprintRiskAnalyzer("devicePrint");
		// Gets the ForensicRiskMap field, not the plain Map that internalMap holds under
		// CONFIG_DP_REPLACE_MAP after conversion.
		analyzer.analyze(internalMap, pendingEvent,devicePrintReplaceMap);
	}
	
	/**
	 * Fills internalMap with everything the predictors read: converted config lists and maps, raw
	 * fact values, derived geo data and values taken from history. Along the way it sets several
	 * fields on passBack directly. It needs loadLocalConfigValues to have run, because it reads
	 * maxMap and defaultMap and converts the map entries that loading put there.
	 */
	public void derivePredictors(Fact incomingFacts, Event pendingEvent) throws PassMarkException{

		// base config risks from ForensicBaseRiskAnalyzer
		maxValueMap = ((ForensicRiskMap) maxMap).getRiskMap();
		defaultValueMap = ((ForensicRiskMap) defaultMap).getRiskMap();

		// Cached so predictors can write to or read from the same result object that analyze fills
		// in.
		internalMap.put(InternalFacts.CACHE_FACT_AUTH_RISK_RESULT, passBack);

		// convert config lists from forensic lists to lists
		forensicListToList(this.internalMap,
				InternalFacts.CONFIG_CC_BLACK_LIST);
		forensicListToList(this.internalMap,
				InternalFacts.CONFIG_CC_WATCH_LIST);
		forensicListToList(this.internalMap,
				InternalFacts.CONFIG_CC_GOLDEN_LIST);
		forensicListToList(this.internalMap,
				InternalFacts.CONFIG_IP_BLACK_LIST);
		forensicListToList(this.internalMap,
				InternalFacts.CONFIG_IP_WATCH_LIST);
		forensicListToList(this.internalMap,
				InternalFacts.CONFIG_IP_GOLDEN_LIST);
		forensicListToList(this.internalMap,
				InternalFacts.CONFIG_USER_BLACK_LIST);
		forensicListToList(this.internalMap,
				InternalFacts.CONFIG_USER_WATCH_LIST);
		forensicListToList(this.internalMap,
				InternalFacts.CONFIG_USER_GOLDEN_LIST);
		forensicListToList(this.internalMap,
				InternalFacts.CONFIG_SPYWARE_LIST);
		forensicListToList(this.internalMap,
				InternalFacts.CONFIG_ISP_BLACK_LIST);
		forensicListToList(this.internalMap,
				InternalFacts.CONFIG_ISP_GOLDEN_LIST);
		forensicListToList(this.internalMap,
				InternalFacts.CONFIG_ISP_WATCH_LIST);
		
		forensicListToList(this.internalMap, InternalFacts.CONFIG_COOKIE_BLACK_LIST);
		forensicListToList(this.internalMap, InternalFacts.CONFIG_COOKIE_GOLDEN_LIST);
		forensicListToList(this.internalMap, InternalFacts.CONFIG_COOKIE_WATCH_LIST);
		
		forensicListToList(this.internalMap, InternalFacts.CONFIG_PAYEE_BLACK_LIST);
		forensicListToList(this.internalMap, InternalFacts.CONFIG_PAYEE_GOLDEN_LIST);
		forensicListToList(this.internalMap, InternalFacts.CONFIG_PAYEE_WATCH_LIST);

		// convert config maps from forensic risk maps to maps
		forensicRiskMapToMap(this.internalMap,
				InternalFacts.CONFIG_FUZZ_WATCH_MAP);
		forensicRiskMapToMap(this.internalMap,
				InternalFacts.CONFIG_BROWSER_LANGUAGE_MAP);
		forensicRiskMapToMap(this.internalMap,
				InternalFacts.CONFIG_CIP_HOFWR_MAP);
		forensicRiskMapToMap(this.internalMap,
				InternalFacts.CONFIG_COOKIE_CC_RISK_MAP);
		forensicRiskMapToMap(this.internalMap,
				InternalFacts.CONFIG_COOKIE_GEO_MAP);
		
		forensicRiskMapToMap(this.internalMap, InternalFacts.CONFIG_DP_REPLACE_MAP);
		forensicRiskMapToMap(this.internalMap, InternalFacts.CONFIG_MAX_PREDICTOR_MAP);
		forensicRiskMapToMap(this.internalMap, InternalFacts.CONFIG_SIP_HOFWR_MAP);
		forensicRiskMapToMap(this.internalMap, InternalFacts.CONFIG_SOURCE_CC_RISK_MAP);
		forensicRiskMapToMap(this.internalMap, InternalFacts.CONFIG_SOURCE_GEO_MAP);
		forensicRiskMapToMap(this.internalMap, InternalFacts.CONFIG_TZ_RISK_MAP);
		forensicRiskMapToMap(this.internalMap, InternalFacts.CONFIG_UAS_REPLACE_MAP);
		
		// cache the fact values of the predictors used, together with the
		// related historical data and values
		internalMap.put("device.legacyObject", getFact("device.legacyObject")); 
		internalMap.put("user.legacyObject", getFact("user.legacyObject"));
		internalMap.put(InternalFacts.CACHE_FACT_IP, getFact("device.ip.current.value.address"));
		internalMap.put(InternalFacts.CACHE_FACT_USER_NAME, getFact("engine.entityId"));
		// Caches the value as passed through BrowserLanguageFact, not the raw fact string; see
		// parseBrowserLanguage.
		internalMap.put(InternalFacts.CACHE_FACT_BROWSER_LANGUAGE, parseBrowserLanguage("device.print.language.current.value"));
		internalMap.put(InternalFacts.CACHE_FACT_USER_ID, getFact("user.id"));
		internalMap.put(InternalFacts.CACHE_FACT_DEVICE_BOUND, getFact("device.source.bound"));
		internalMap.put(InternalFacts.CACHE_FACT_BROWSER_UAS, getFact("device.print.userAgent.current.value"));
		internalMap.put(InternalFacts.CACHE_FACT_BROWSER_TIMEZONE, getFact("device.print.timezone.current.value"));
		internalMap.put(InternalFacts.CACHE_FACT_USER_CHALLENGE_TRYCOUNT, getFact("user.challengeCount"));
		internalMap.put(InternalFacts.CACHE_FACT_DEVICE_ID, getFact("device.id"));
		internalMap.put(InternalFacts.CACHE_FACT_USER_ORG, getFact("engine.orgId"));
		internalMap.put(InternalFacts.CACHE_FACT_USER_ID, getFact("user.id"));
		internalMap.put(InternalFacts.CACHE_FACT_HIST_PREV_BROWSER_UAS, getFact("device.print.userAgent.previous.value"));
		// This country code is overwritten further down with the same fact's value when source
		// coordinates exist.
		internalMap.put(InternalFacts.CACHE_FACT_SOURCE_IP_COUNTRY_CODE, getFact("user.ip.current.value.location.country.code"));
		internalMap.put(InternalFacts.CACHE_FACT_SOURCE_IP_STATE_CODE, getFact("user.ip.current.value.location.region"));
		internalMap.put(InternalFacts.CACHE_FACT_EFN_IP_RISK,getFact("device.ip.current.value.efraud.riskScore"));
		internalMap.put(InternalFacts.CACHE_FACT_EFN_IP_EXPIRE_DATE,getFact("device.ip.current.value.efraud.expiryDate"));
		internalMap.put(InternalFacts.CACHE_FACT_EFN_ENABLED,getFact("predictor.eFraudNetworkEnabled"));
		internalMap.put(InternalFacts.CACHE_FACT_BROWSER_SCREEN,getFact("device.print.display"));
				
		internalMap.put(InternalFacts.CACHE_FACT_DEVICE_USER_COUNT, getFact("user.deviceCount"));
		internalMap.put(InternalFacts.CACHE_FACT_USER_DEVICE_COUNT, getFact("device.userCount"));
		internalMap.put(InternalFacts.CACHE_FACT_BROWSER_JAVA_NOT_ENABLED, getFact("device.print.java"));
		internalMap.put(InternalFacts.CACHE_FACT_BROWSER_JAVASCRIPT_NOT_ENABLED, getFact("device.print.javascript"));
		internalMap.put(InternalFacts.CACHE_FACT_USER_NEW_COOKIE, getFact("device.source.bound"));
		internalMap.put(InternalFacts.CACHE_FACT_DEVICE_AGE, getFact("device.age"));
		internalMap.put(InternalFacts.CACHE_FACT_DEVICE_RECOVERED, getFact("device.source.recoveryMatches"));
		internalMap.put(InternalFacts.CACHE_FACT_DEVICE_RECOVERY_CONFIDENCE, getFact("device.source.recoveryConfidence"));
		internalMap.put(InternalFacts.CACHE_FACT_BROWSER_COOKIES_NOT_EN, getFact("device.print.cookiesSuppressed"));
		internalMap.put(InternalFacts.CACHE_FACT_SOURCE_IP_ANONYMOUS,getFact("user.ip.current.value.network.routingType"));
		
		// cookie token, falling back to the flash token
		String cookie = (String)getFact("device.source.cookie.token");
		// Falls back to the flash token when the cookie token is missing, and to "" when both are.
		// CACHE_FACT_COOKIE is therefore never null.
		if(Utils.isNull(cookie)){
			cookie = getFact("device.source.flash.token")==null?"":(String)getFact("device.source.flash.token");
		}
		internalMap.put(InternalFacts.CACHE_FACT_COOKIE, cookie);
		//creating a fact for payee
		String payeeAccNum = (String)getFact("transaction.current.event.current.transfer.other.id");
		// The payee key is written only when a transfer counterparty id is present; otherwise this
		// call stores nothing under it.
		if(Utils.isNotNull(payeeAccNum)){
			internalMap.put(InternalFacts.CACHE_FACT_PAYEE, payeeAccNum);
		}
		
		// Uses the time analyze stamped on the event. When there is none, it takes the current
		// time and stamps the event with it too, so the cached timestamp and the event always
		// agree.
		if (pendingEvent != null && pendingEvent.getTimestamp() != null) {
			internalMap.put(InternalFacts.CACHE_FACT_SYSTEM_TIMESTAMP,
					pendingEvent.getTimestamp());
		} else {//create a new timestamp
			Date timestamp = new Date(System.currentTimeMillis());
			internalMap.put(InternalFacts.CACHE_FACT_SYSTEM_TIMESTAMP,
					timestamp);
			pendingEvent.setTimestamp(timestamp);
		}
		// "Not located" depends only on whether an ISP id is present: a missing id stores ISP 0
		// and not-located true, any id stores false. Coordinates play no part.
		Integer i = (Integer) getFact("user.ip.current.value.isp.id");
		if (i == null) {
			internalMap.put(InternalFacts.CACHE_FACT_SOURCE_IP_ISP, new Integer(0));
			internalMap.put(InternalFacts.CACHE_FACT_SOURCE_IP_NOT_LOCATED, new Boolean(true));
		} else {
			internalMap.put(InternalFacts.CACHE_FACT_SOURCE_IP_ISP, i);
			internalMap.put(InternalFacts.CACHE_FACT_SOURCE_IP_NOT_LOCATED, new Boolean(
					false));			
		}

		// Holds the current source geo. It is filled only when both coordinates exist; otherwise
		// it stays an empty GeoIpData, which can still become the average-geo fallback further
		// down.
		GeoIpData sgip = new GeoIpData();
		Float sourceLat = (Float) getFact("user.ip.current.value.location.coords.latitude");
		Float sourceLon = (Float) getFact("user.ip.current.value.location.coords.longitude");
		String countryCode = (String) getFact("user.ip.current.value.location.country.code");
		String city = (String) getFact("user.ip.current.value.location.city");

		// Both latitude and longitude are needed; with only one, no lat, lon or geo entries are
		// cached for the source IP.
		if (sourceLat != null && sourceLon != null) {
			sgip.setLatitude(sourceLat.floatValue());
			internalMap.put(InternalFacts.CACHE_FACT_IP_LAT, sourceLat);
			sgip.setLongitude(sourceLon.floatValue());
			internalMap.put(InternalFacts.CACHE_FACT_IP_LON, sourceLon);
			sgip.setCountry(countryCode);
			internalMap.put(InternalFacts.CACHE_FACT_SOURCE_IP_COUNTRY_CODE, countryCode);
			sgip.setCity(city);
			internalMap.put(InternalFacts.CACHE_FACT_SOURCE_IP_GEO, sgip);
		} else {
			logger.debug("could not create source geo fact");
		}

		GeoIpData cgip = new GeoIpData();
		Float cookieLat = (Float)getFact("user.cookieIp.current.value.location.coords.latitude");
		Float cookieLon = (Float)getFact("user.cookieIp.current.value.location.coords.longitude");
		String cookieCountryCode = (String)getFact("user.cookieIp.current.value.location.country.code");
		String cookieCity =(String) getFact("user.cookieIp.current.value.location.city");

		// Same rule for the cookie IP: the lat, lon, country and geo entries are cached only when
		// both cookie coordinates exist.
		if ( cookieLat != null && cookieLon != null) {
			cgip.setLatitude(cookieLat.floatValue());
			internalMap.put(InternalFacts.CACHE_FACT_COOKIE_LAT, cookieLat);
			cgip.setLongitude(cookieLon.floatValue());
			internalMap.put(InternalFacts.CACHE_FACT_COOKIE_LON, cookieLon);
			cgip.setCountry(cookieCountryCode);
			internalMap.put(InternalFacts.CACHE_FACT_COOKIE_IP_COUNTRY_CODE, cookieCountryCode);
			cgip.setCity(cookieCity);
			internalMap.put(InternalFacts.CACHE_FACT_COOKIE_IP_GEO, cgip);
		} else {
			logger.debug("could not create cookie geo fact");
		}
		
		
			// The persistence flag is copied only when the fact exists; otherwise passBack keeps
			// its default.
			Object persist = getFact("user.persistent");
			if(persist!=null){
				Boolean persistent = (Boolean)persist;
				
				passBack.setUserPersistent(persistent);
			}
			Boolean aggregatorFact=null;
			// If the aggregator fact holds some other type, the cast fails; that is logged and
			// treated as not an aggregator.
			try{
				aggregatorFact = (Boolean)getFact("device.aggregator");
			}catch(RuntimeException e){
				logger.error("Failed to convert fact device.aggregator to boolean: "+e);
			}
			// Only a Boolean true counts; null, false or a failed cast all store false, so the
			// flag is always set explicitly.
			if (aggregatorFact!=null && aggregatorFact.booleanValue()){
				passBack.setAggregatorDevice(new Boolean(true));
			}else{
				passBack.setAggregatorDevice(new Boolean(false));
			}		
	
		
			// Reads the possibly overwritten internalMap entry, which comes from the same
			// country-code fact either way.
			if (internalMap.get(InternalFacts.CACHE_FACT_SOURCE_IP_COUNTRY_CODE) != null)
			{
				String cc =(String) internalMap.get(InternalFacts.CACHE_FACT_SOURCE_IP_COUNTRY_CODE) ;
					passBack.setIPCountryCode(cc);
			}
			// Each optional field below is copied only when its fact exists. Its own try block
			// means one bad value is logged without stopping the rest.
			if(incomingFacts.getFact("device.ip.current.value.location.city")!=null){
				try {
					passBack.setIpCityCode((String)incomingFacts.getValue("device.ip.current.value.location.city"));
				}catch (Exception e){
					logger.error("Failed to get the value fact device.ip.current.value.location.city"+e);
				}
			}
			if(incomingFacts.getFact("transaction.current.event.current.transfer.amount.amount")!=null){
				try {
					// Assumes the amount is stored as a Long; any other type is logged and the
					// amount left unset.
					passBack.setTransactionAmount((Long)incomingFacts.getValue("transaction.current.event.current.transfer.amount.amount"));
				}catch (Exception e){
					logger.error("Failed to get the value fact transaction.current.event.current.transfer.amount.amount"+e);
				}
			}
			if(incomingFacts.getFact("transaction.current.event.current.transfer.amount.amountInUSD")!=null){
				try {
					passBack.setTransactionAmountInUSD((Long)incomingFacts.getValue("transaction.current.event.current.transfer.amount.amountInUSD"));
				}catch (Exception e){
					logger.error("Failed to get the value fact transaction.current.event.current.transfer.amount.amountInUSD"+e);
				}
			}
			if(incomingFacts.getFact("device.ip.current.value.address")!=null){
				try {
				passBack.setIp((String)incomingFacts.getValue("device.ip.current.value.address"));
				}catch (Exception e){
					logger.error("Failed to get the value fact device.ip.current.value.address"+e);
				}
			}
			if(incomingFacts.getFact("user.ip.current.value.class.a")!=null){
				try {
					passBack.setClassA((String)incomingFacts.getValue("user.ip.current.value.class.a"));
				}catch (Exception e){
					logger.error("Failed to get the value fact user.ip.current.value.class.a"+e);
				}
			}
			if(incomingFacts.getFact("user.ip.current.value.class.b")!=null){
				try {
					passBack.setClassB((String)incomingFacts.getValue("user.ip.current.value.class.b"));
				}catch (Exception e){
					logger.error("Failed to get the value fact user.ip.current.value.class.b"+e);
				}
			}
			if(incomingFacts.getFact("user.ip.current.value.class.c")!=null){
				try {
					passBack.setClassC((String)incomingFacts.getValue("user.ip.current.value.class.c"));
				}catch (Exception e){
					logger.error("Failed to get the value fact user.ip.current.value.class.c"+e);
				}
			}
			if(incomingFacts.getFact("ip.isp")!=null){
				try {
					passBack.setIpIsp((String)incomingFacts.getValue("ip.isp"));
				}catch(Exception e){
					logger.error("Failed to get the value fact ip.isp"+e);
				}
			}
		
		
	
		// Histories are optional, and a missing one skips its whole block, leaving the
		// history-derived keys unset by this call.
		History histU = (History) getFact("user.legacyHistory");
		History histD = (History) getFact("device.legacyHistory");
		
		if(histU!=null){
			Iterator userIPH = histU.getAll("unmapped.hist_source_geoip");
			if(userIPH!=null){
				internalMap.put(InternalFacts.CACHE_FACT_HIST_ALL_USER_IP_GEO, userIPH);
			}
			// The average is taken over every source-geo history entry with valid coordinates.
			// When there are none, the current source geo is used instead, and it may carry no
			// coordinates. A fresh iterator is averaged, as the cached one is left for the predictors.
			GeoIpData aGip = calcAvgSourceIPGeo(histU.getAll("unmapped.hist_source_geoip"));
			if(aGip!=null){
				internalMap.put(InternalFacts.CACHE_FACT_HIST_AVG_SOURCE_GEO, aGip);
			}else{
				internalMap.put(InternalFacts.CACHE_FACT_HIST_AVG_SOURCE_GEO, sgip);
			}
			// Norm, first and last entries of the bound (cookie) geo history. The helper stores
			// the geo, or null when the entry is missing or of another type.
			HistoryFact hff = (HistoryFact) histU.getNorm(
					"unmapped.hist_bound_geoip");
			assertBoundHistGeoFact(hff,
					InternalFacts.CACHE_FACT_HIST_NORM_COOKIE_GEO);
			hff = histU.getFirst("unmapped.hist_bound_geoip");
			assertBoundHistGeoFact(hff,
					InternalFacts.CACHE_FACT_HIST_FIRST_COOKIE_GEO);
			hff = histU.getLast("unmapped.hist_bound_geoip");
			assertBoundHistGeoFact(hff,
					InternalFacts.CACHE_FACT_HIST_PREV_COOKIE_GEO);

			// Source geo history gives the norm, the previous entry and the first entry; the
			// previous entry also supplies a timestamp.
			hff = histU.getNorm("unmapped.hist_source_geoip");
			assertSourceHistGeoFact(hff,
					InternalFacts.CACHE_FACT_HIST_NORM_SOURCE_GEO);

			hff = histU.getLast("unmapped.hist_source_geoip");
			assertSourceHistGeoFact(hff,
					InternalFacts.CACHE_FACT_HIST_PREV_SOURCE_GEO);

			// Only the previous entry's last-access time is cached. It is skipped when the history
			// has no last entry.
			if (hff != null) {
				internalMap.put(InternalFacts.CACHE_FACT_HIST_PREV_SOURCE_IP_TIMESTAMP, hff
						.getLastAccess());
			}
			hff = histU.getFirst("unmapped.hist_source_geoip");
			assertSourceHistGeoFact(hff,
					InternalFacts.CACHE_FACT_HIST_FIRST_SOURCE_GEO);

			// User agent, language, timezone and screen values from history are each stored as a
			// value or as a marker for absence: null, or 0 for the hash-based ones.
			hff = histU.getNorm("unmapped.hist_user_agent_hash");
			assertHistUASFact(hff,
					InternalFacts.CACHE_FACT_HIST_NORM_BROWSER_UAS);

			hff = histU.getNorm("unmapped.hist_browser_language");
			assertHistLanguageFact(hff,
					InternalFacts.CACHE_FACT_HIST_NORM_BROWSER_LANGUAGE);

			hff = histU.getLast("unmapped.hist_browser_language");
			assertHistLanguageFact(hff,
					InternalFacts.CACHE_FACT_HIST_PREV_BROWSER_LANGUAGE);

			hff = histU.getLast("unmapped.hist_browser_timezone");
			assertHistTimezoneFact(hff,
					InternalFacts.CACHE_FACT_HIST_PREV_BROWSER_TIMEZONE);

			hff = histU.getNorm("unmapped.hist_browser_timezone");
			assertHistTimezoneFact(hff,
					InternalFacts.CACHE_FACT_HIST_NORM_BROWSER_TIMEZONE);

			hff = histU.getNorm("unmapped.hist_screen_settings_hash");
			assertHistScreenFact(hff,
					InternalFacts.CACHE_FACT_HIST_NORM_BROWSER_SCREEN);

			hff = histU.getLast("unmapped.hist_screen_settings_hash");
			assertHistScreenFact(hff,
					InternalFacts.CACHE_FACT_HIST_PREV_BROWSER_SCREEN);
		}
		// Device history contributes only the full source-geo iterator.
		if(histD!=null){
			Iterator devIPH = histD.getAll("unmapped.hist_source_geoip");
			if(devIPH!=null){
				internalMap.put(InternalFacts.CACHE_FACT_HIST_ALL_DEVICE_IP_GEO, devIPH);
			}
		}
		// Must run after the current and previous user agent strings are cached, since it reads
		// both from internalMap.
		UASInfoDerivation(internalMap);
		//create the devPrintFact with the derivative custom facts:
		fingerNotMatchDev(internalMap,pendingEvent);
	}
	
	/**
	 * Returns the plain arithmetic mean of latitude and longitude over the history entries that
	 * are SourceGeoIpFacts with non-NaN coordinates. For example, entries at (40,-74) and (42,-72)
	 * give (41,-73). A null iterator, or no usable entry, gives null, and the caller then falls
	 * back to the current source geo. Entries with null coordinates are logged and skipped.
	 */
	private GeoIpData calcAvgSourceIPGeo(Iterator userIPH){
		if(userIPH==null)
			return null;
		float averageLat = 0f;
		float averageLon = 0f;

		int numRecords = 0;

		while (userIPH != null && userIPH.hasNext()) {
			HistoryFact tmpSIP = (HistoryFact) userIPH.next();

			// IP source geo is used in distance from average
			SourceGeoIpFact sgipf = getSourceGeoIpFact(tmpSIP);
			GeoIpData geo = null;

			// Entries of any other fact type, or without a value, are skipped without counting
			// toward the average.
			if (sgipf != null && sgipf.hasValue()) {
				geo = (GeoIpData) sgipf.getValue();
				CoordinateColumn.Coordinate coord = geo.getCoordinate();
				if (coord == null) {
					logger.warn("Null coordinates for IP Address "
							+ geo.getAddress());
				} else {
					// Add to total for average computation if the coordinates
					// are not NaN
					if (!Float.isNaN(coord.getLatitude())
							&& !Float.isNaN(coord.getLongitude())) {
						averageLat += coord.getLatitude();
						averageLon += coord.getLongitude();

						numRecords++;
					}
				}
			}
		}

		// The guard prevents a division by zero when every entry was skipped.
		if (numRecords != 0) {
			// Compute Average
			averageLat = averageLat / (float) numRecords;
			averageLon = averageLon / (float) numRecords;
			// Only latitude and longitude are set on the result; country and city stay unset.
			GeoIpData aGip = new GeoIpData();
			aGip.setLatitude(averageLat);
			aGip.setLongitude(averageLon);
			return aGip;
		}else{
			return null;
		}
		
		
	}


	/**
	 * Always writes the key, with the language or with null. Every call therefore replaces
	 * whatever the key held before.
	 */
	private void assertHistLanguageFact(HistoryFact hff, String assertName) {
		BrowserLanguageFact nbl = getBrowserLanguageFact(hff);
		String normLang = null;
		if (nbl != null && nbl.hasValue()) {
			normLang = nbl.getValue();
		}

		internalMap.put(assertName, normLang);

	}

	/**
	 * Stores the hash code of the screen settings fact object, or 0 when there is no matching fact
	 * with a value, so 0 stands for "no history".
	 */
	private void assertHistScreenFact(HistoryFact hff, String assertName) {
		ScreenSettingsHashFact sc = getScreenSettingsHashFact(hff);
		int screenHash = 0;
		if (sc != null && sc.hasValue()) {
			screenHash = sc.hashCode();
		}
		internalMap.put(assertName, new Integer(screenHash));

	}

	/**
	 * Stores the timezone as a Float, or null when no matching fact with a value exists.
	 */
	private void assertHistTimezoneFact(HistoryFact hff, String assertName) {
		BrowserTimezoneFact tz = getBrowserTimezoneFact(hff);
		Float normtz = null;
		if (tz != null && tz.hasValue()) {
			normtz = new Float(tz.getValue());
		}

		internalMap.put(assertName, normtz);

	}

	/**
	 * Stores the hash code of the user agent hash fact object, or 0 when none is usable; 0 again
	 * stands for absence.
	 */
	private void assertHistUASFact(HistoryFact hff, String assertName) {
		UserAgentHashFact nuas = getUserAgentFact(hff);
		int normUAS = 0;
		if (nuas != null && nuas.hasValue()) {
			normUAS = nuas.hashCode();
		}
		internalMap.put(assertName, new Integer(normUAS));

	}

	/**
	 * Stores the source geo data, or null. A history entry of another fact type also gives null.
	 */
	private void assertSourceHistGeoFact(HistoryFact hff, String assertName) {
		SourceGeoIpFact hf = getSourceGeoIpFact(hff);
		GeoIpData geo = null;
		if (hf != null && hf.hasValue()) {
			geo = (GeoIpData) hf.getValue();
		}
		internalMap.put(assertName, geo);

	}
	
	/**
	 * Stores the bound geo data, or null, just like the source geo helper.
	 */
	private void assertBoundHistGeoFact(HistoryFact hff, String assertName) {
		BoundGeoIpFact hf = getBoundGeoIpFact(hff);
		GeoIpData geo = null;
		if (hf != null && hf.hasValue()) {
			geo = (GeoIpData) hf.getValue();
		}
		internalMap.put(assertName, geo);
	}

	/**
	 * Narrows a history fact to one concrete type. A null argument, or one of any other type,
	 * returns null, since instanceof is false for null.
	 */
	private SourceGeoIpFact getSourceGeoIpFact(HistoryFact hff) {
		if (hff instanceof SourceGeoIpFact) {
			return (SourceGeoIpFact) hff;
		}
		return null;
	}
	
	/**
	 * Same narrowing for bound geo facts.
	 */
	private BoundGeoIpFact getBoundGeoIpFact(HistoryFact hff){
		if(hff instanceof BoundGeoIpFact){
			return (BoundGeoIpFact)hff;
		}
		return null;
	}

	/**
	 * Same narrowing for user agent hash facts.
	 */
	private UserAgentHashFact getUserAgentFact(HistoryFact hff) {
		if (hff instanceof UserAgentHashFact) {
			return (UserAgentHashFact) hff;
		}
		return null;
	}
	/**
	 * Same narrowing for browser language facts.
	 */
	private BrowserLanguageFact getBrowserLanguageFact(HistoryFact hff) {
		if (hff instanceof BrowserLanguageFact) {
			return (BrowserLanguageFact) hff;
		}
		return null;
	}

	/**
	 * Same narrowing for browser timezone facts.
	 */
	private BrowserTimezoneFact getBrowserTimezoneFact(HistoryFact hff) {
		if (hff instanceof BrowserTimezoneFact) {
			return (BrowserTimezoneFact) hff;
		}
		return null;
	}

	/**
	 * Same narrowing for screen settings hash facts.
	 */
	private ScreenSettingsHashFact getScreenSettingsHashFact(HistoryFact hff) {
		if (hff instanceof ScreenSettingsHashFact) {
			return (ScreenSettingsHashFact) hff;
		}
		return null;
	}

	/**
	 * Despite its parameter name, it is called with internalMap. It compares the previous user
	 * agent with the current one and stores the header analysis on passBack. When either string is
	 * missing it stores null, so no analysis from earlier remains.
	 */
	private void UASInfoDerivation(Map incomingFacts) {
		
		
		String uas = (String) incomingFacts
				.get(InternalFacts.CACHE_FACT_BROWSER_UAS);
		String huas = (String) incomingFacts
				.get(InternalFacts.CACHE_FACT_HIST_PREV_BROWSER_UAS);

		if (uas != null && huas != null) {
			HeaderAnalyzer han = new HeaderAnalyzer();
			// The previous string goes first and the current one second.
			HeaderAnalyzerInfo hani = han.analyzeHeaders(huas, uas);
			passBack.setHeaderAnalyzerInfo(hani);
		} else {
			passBack.setHeaderAnalyzerInfo(null);
		}
		
	}

	/**
	 * Replaces the ForensicRiskMap under a key with its plain Map, in place. The entry must still
	 * be a ForensicRiskMap, since a key already converted would fail the cast. A missing entry is
	 * only logged.
	 */
	private void forensicRiskMapToMap(Map incomingFacts, String name) {

		if(incomingFacts.get(name) != null)
		{
			ForensicRiskMap frm = (ForensicRiskMap) incomingFacts.get(name);
			if(frm!=null){
				Map mp = frm.getRiskMap();
				incomingFacts.put(name, mp);
			}
		}
		else
			logger.error("config map: "+name+" is null");
	}
	
	/**
	 * Replaces the ForensicList under a key with its list of entries, in place. As with maps, the
	 * entry must not already be converted, and a missing entry is only logged.
	 */
	private void forensicListToList(Map incomingFacts, String name) {

		if(incomingFacts.get(name) != null)
		{
			ForensicList fl = (ForensicList) incomingFacts
				.get(name);
			if(fl!=null){
				List l = fl.getListedEntries();
				incomingFacts.put(name, l);
			}
		}
		else
			logger.error("config list: "+name+" is null");
	}
	
	/**
	 * Loads the per-analyzer configuration into fields and into internalMap. The lat/lon analyzers
	 * and the fusion models are optional; the replace maps and risk maps are required. It must run
	 * before derivePredictors, which converts these entries and reads maxMap and defaultMap.
	 */
	protected  void loadLocalConfigValues() throws PassMarkException
	{
		//get a nice set of configuration values
		if (configLookup == null) {
			logger.error("configLookup is null, unable to execute RiskAnalyzer.");
			throw new PassMarkException("configLookup is null");
		}
		// Parameters come from the "riskAnalyzerConfig" block; analyze reads the geo tolerance
		// through it.
		paramVals = new ClassFreeConfigs("riskAnalyzerConfig",null);
		
		if (paramVals == null) {
			alarmEvent(AlarmLogger.CONFIG,"ForensicParameterMap missing from forensic configuration");
			logger.error("ForensicParameterMap missing from configuration");
			throw new PassMarkException("ForensicParameterMap missing from configuration");
		}
		
		// The loader itself is required even though each of its two models is optional.
		latLonModelLoader = (LatLonModelLoader)configLookup.lookupObject("latLonLoader", null);
		if(latLonModelLoader == null){
			alarmEvent(AlarmLogger.CONFIG,"latLonModelLoader missing from forensic configuration");
			logger.error("latLonModelLoader missing from forensic configuration");
			throw new PassMarkException("latLonModelLoader missing from forensic configuration");
		}
		// A missing source model is only logged. No analyzer is published, and any earlier
		// analyzer object is left in the field.
		LatLonModel srcModel = latLonModelLoader.getModel(configLookup, LatLonModel.SOURCE_TYPE);
		if(srcModel!=null){
			srcLatLonRiskAnalyzer = new LatLonRiskAnalyzer(srcModel,"device.ip.current.value","predictor.sourceLatLongRisk");
			internalMap.put(InternalFacts.CONFIG_SOURCE_LAT_LON_ANALYZER, srcLatLonRiskAnalyzer);		
		}else
			logger.error("No Model found for Source IP latlon risk");
		// Same rule for the cookie IP model.
		LatLonModel cookieModel = latLonModelLoader.getModel(configLookup, LatLonModel.COOKIE_TYPE);
		if(cookieModel!=null){
			cookieLatLonRiskAnalyzer = new LatLonRiskAnalyzer(cookieModel,"device.cookieIp.current.value","predictor.cookieLatLongRisk");
			internalMap.put(InternalFacts.CONFIG_COOKIE_LAT_LON_ANALYZER, cookieLatLonRiskAnalyzer);
		}else
			logger.error("No Model found for Cookie IP latlon risk");
		// Absent lists mean no fusion; models and FUSION_NET_NAMES are then left as they were.
		neuralLists = (ForensicNeuralList) configLookup.lookupObject("neuralLists", null);
		NeuralNet neuralNetwork = null;

		//create the array of NeuralNet models to fuse
		if(neuralLists!=null){
			// Both arrays are sized from the configured net count, so indices match across names,
			// models and the input lists.
			models = new Model[neuralLists.getNumNets()];
			FUSION_NET_NAMES = new String[neuralLists.getNumNets()];
			
			try{
				for(int i=0;i<neuralLists.getNumNets();i++){
					// Names are copied in configured order; the last name marks the net whose
					// output becomes the score.
					FUSION_NET_NAMES[i] = (String) neuralLists.getNetNames().get(i);
				}
				
				for (int j = 0 ; j < neuralLists.getNumNets(); j++) {
					// The PassMarkException thrown just below is caught by the handler at the end
					// of this block. That raises an alarm but lets loading continue; nets not yet
					// loaded stay null in models, and netFusion records 0 for them.
					neuralLoader = (NeuralLoader) configLookup.lookupObject("neuralLoader", null);
					
					if(neuralLoader == null){
						alarmEvent(AlarmLogger.CONFIG,"neuralLoader missing from forensic configuration");
						logger.error("neuralLoader missing from forensic configuration");
						throw new PassMarkException("neuralLoader missing from forensic configuration");
					}
					// Loading by name keeps models[j] paired with FUSION_NET_NAMES[j].
					neuralNetwork = neuralLoader.getNeuralNet(configLookup, FUSION_NET_NAMES[j]);
					models[j] = neuralNetwork;
				}
			}catch(Exception e){
				alarmEvent(AlarmLogger.CONFIG,"Problem with the forensic configs pertaining to the fusion system");
			}
			
		}
		// Each required map is stored in internalMap before its null check, so a missing map
		// leaves null under its key before the exception is thrown.
		devicePrintReplaceMap = (ForensicRiskMap) configLookup.lookupObject("devicePrintReplaceMap", null);
		internalMap.put(InternalFacts.CONFIG_DP_REPLACE_MAP, devicePrintReplaceMap);
		if (devicePrintReplaceMap == null) {
			alarmEvent(AlarmLogger.CONFIG,"devicePrintReplaceMap Map element missing from forensic settings");
			logger.error("Required devicePrintReplaceMap Map is missing from the configuration");
			throw new PassMarkException("Required devicePrintReplaceMap Map is missing from the configuration");
		}

		UASReplaceMap = (ForensicRiskMap) configLookup.lookupObject("UASReplaceMap", null);
		internalMap.put(InternalFacts.CONFIG_UAS_REPLACE_MAP, UASReplaceMap);
		if (UASReplaceMap == null) {
			alarmEvent(AlarmLogger.CONFIG,"UASReplaceMap Map element missing from forensic settings");
			logger.error("Required UASReplaceMap Map is missing from the configuration");
			throw new PassMarkException("Required UASReplaceMap Map is missing from the configuration");
		}

		// derivePredictors reads this map and DefaultMap below directly, turning them into the
		// inherited maxValueMap and defaultValueMap.
		maxMap = (ForensicRiskMap) configLookup.lookupObject("MaxMap", null);
		internalMap.put(InternalFacts.CONFIG_MAX_PREDICTOR_MAP, maxMap);
		if (maxMap == null) {
			alarmEvent(AlarmLogger.CONFIG,"MaxMap Map element missing from forensic settings");
			logger.error("Required MaxMap Map is missing from the configuration");
			throw new PassMarkException("Required MaxMap Map is missing from the configuration");
		}

		defaultMap = (ForensicRiskMap) configLookup.lookupObject("DefaultMap", null);
		internalMap.put(InternalFacts.CONFIG_DEFAULT_PREDICTOR_MAP, defaultMap);
		if (defaultMap == null) {
			alarmEvent(AlarmLogger.CONFIG,"DefaultMap Map element missing from forensic settings");
			logger.error("Required DefaultMap Map is missing from the configuration");
			throw new PassMarkException("Required DefaultMap Map is missing from the configuration");
		}

		// The boolean, numeric and symbolic risk maps and the weights are only published here;
		// predictors read them from internalMap.
		boolMap = (ForensicRiskMap) configLookup.lookupObject("boolRisks", null);
		internalMap.put(InternalFacts.CONFIG_BOOLEAN_PREDICTOR_MAP, boolMap);
		if (boolMap == null) {
			alarmEvent(AlarmLogger.CONFIG,"boolRisks Map element missing from forensic settings");
			logger.error("Required boolRisks Map is missing from the configuration");
			throw new PassMarkException("Required boolRisks Map is missing from the configuration");
		}

		numericMap = (ForensicRiskMap) configLookup.lookupObject("numericRisks", null);
		internalMap.put(InternalFacts.CONFIG_NUMERIC_PREDICTOR_MAP, numericMap);
		if (numericMap == null) {
			alarmEvent(AlarmLogger.CONFIG,"numericRisks Map element missing from forensic settings");
			logger.error("Required numericRisks Map is missing from the configuration");
			throw new PassMarkException("Required numericRisks Map is missing from the configuration");
		}

		symbolicMap = (ForensicRiskMap) configLookup.lookupObject("symbolicRisks", null);
		internalMap.put(InternalFacts.CONFIG_SYMBOLIC_PREDICTOR_MAP, symbolicMap);
		if (symbolicMap == null) {
			alarmEvent(AlarmLogger.CONFIG,"symbolicRisks Map element missing from forensic settings");
			logger.error("Required symbolicRisks Map is missing from the configuration");
			throw new PassMarkException("Required symbolicRisks Map is missing from the configuration");
		}

		weightMap = (ForensicRiskMap) configLookup.lookupObject("weights", null);
		internalMap.put(InternalFacts.CONFIG_WEIGHTS_MAP, weightMap);
		if (weightMap == null) {
			alarmEvent(AlarmLogger.CONFIG,"weights Map element missing from forensic settings");
			logger.error("Required weights Map is missing from the configuration");
			throw new PassMarkException("Required weights Map is missing from the configuration");
		}

		// The geo, country, hour-of-week, language and timezone maps below are later converted to
		// plain Maps by derivePredictors.
		cookieGeoMap = (ForensicRiskMap) configLookup.lookupObject("cookieGeoMap", null);
		internalMap.put(InternalFacts.CONFIG_COOKIE_GEO_MAP, cookieGeoMap);
		if (cookieGeoMap == null) {
			alarmEvent(AlarmLogger.CONFIG,"cookieGeoMap Map element missing from forensic settings");
			logger.error("Required cookieGeoMap Map is missing from the configuration");
			throw new PassMarkException("Required cookieGeoMap Map is missing from the configuration");
		}

		cookieCountryMap = (ForensicRiskMap) configLookup.lookupObject("cookieCountryMap", null);
		internalMap.put(InternalFacts.CONFIG_COOKIE_CC_RISK_MAP, cookieCountryMap);
		if (cookieCountryMap == null) {
			alarmEvent(AlarmLogger.CONFIG,"cookieCountryMap Map element missing from forensic settings");
			logger.error("Required cookieCountryMap Map is missing from the configuration");
			throw new PassMarkException("Required cookieCountryMap Map is missing from the configuration");
		}

		sourceCountryMap = (ForensicRiskMap) configLookup
				.lookupObject("sourceCountryMap", null);
		internalMap.put(InternalFacts.CONFIG_SOURCE_CC_RISK_MAP, sourceCountryMap);
		if (sourceCountryMap == null) {
			alarmEvent(AlarmLogger.CONFIG,"sourceCountryMap Map element missing from forensic settings");
			logger.error("Required sourceCountryMap Map is missing from the configuration");
			throw new PassMarkException("Required sourceCountryMap Map is missing from the configuration");
		}

		cookieGeoHOFWMap = (ForensicRiskMap) configLookup.lookupObject("cookieGeoHOFWMap", null);
		internalMap.put(InternalFacts.CONFIG_CIP_HOFWR_MAP, cookieGeoHOFWMap);
		if (cookieGeoHOFWMap == null) {
			alarmEvent(AlarmLogger.CONFIG,"cookieGeoHOFWMap Map element missing from forensic settings");
			logger.error("Required cookieGeoHOFWMap Map is missing from the configuration");
			throw new PassMarkException("Required cookieGeoHOFWMap Map is missing from the configuration");
		}

		sourceGeoHOFWMap = (ForensicRiskMap) configLookup.lookupObject("sourceGeoHOFWMap", null);
		internalMap.put(InternalFacts.CONFIG_SIP_HOFWR_MAP, sourceGeoHOFWMap);
		if (sourceGeoHOFWMap == null) {
			alarmEvent(AlarmLogger.CONFIG,"sourceGeoHOFWMap Map element missing from forensic settings");
			logger.error("Required sourceGeoHOFWMap Map is missing from the configuration");
			throw new PassMarkException("Required sourceGeoHOFWMap Map is missing from the configuration");
		}

		browserLanguageMap = (ForensicRiskMap) configLookup
				.lookupObject("browserLanguageMap", null);
		internalMap.put(InternalFacts.CONFIG_BROWSER_LANGUAGE_MAP, browserLanguageMap);
		if (browserLanguageMap == null) {
			alarmEvent(AlarmLogger.CONFIG,"browserLanguageMap Map element missing from forensic settings");
			logger.error("Required browserLanguageMap Map is missing from the configuration");
			throw new PassMarkException("Required browserLanguageMap Map is missing from the configuration");
		}

		sourceGeoMap = (ForensicRiskMap) configLookup.lookupObject("sourceGeoMap", null);
		internalMap.put(InternalFacts.CONFIG_SOURCE_GEO_MAP, sourceGeoMap);
		if (sourceGeoMap == null) {
			alarmEvent(AlarmLogger.CONFIG,"sourceGeoMap Map element missing from forensic settings");
			logger.error("Required sourceGeoMap Map is missing from the configuration");
			throw new PassMarkException("Required sourceGeoMap Map is missing from the configuration");
		}

		tzRiskMap = (ForensicRiskMap) configLookup.lookupObject("tzRiskMap", null);
		internalMap.put(InternalFacts.CONFIG_TZ_RISK_MAP, tzRiskMap);
		if (tzRiskMap == null) {
			alarmEvent(AlarmLogger.CONFIG,"tzRiskMap Map element missing from forensic settings");
			logger.error("Required tzRiskMap Map is missing from the configuration");
			throw new PassMarkException("Required tzRiskMap Map is missing from the configuration");
		}

		

	}
	
	/**
	 * No-op lifecycle hook; it holds no resources.
	 */
	public void systemDestroy() {
		
	}

	/**
	 * No-op; all configuration is loaded fresh on each analyze call instead.
	 */
	@Override
	public void systemInit() {
		
	}

	/**
	 * Ignores the flag; isWaitForPriors below always reports false.
	 */
	@Override
	public void setWaitForPriors(boolean t) {
		
	}

	/**
	 * Fixed at false whatever setWaitForPriors received.
	 */
	@Override
	public boolean isWaitForPriors() {
		return false;
	}
	/**
	 * No-op; this analyzer does not take fact-set updates.
	 */
	@Override
	public void update(ForensicFactSet facts) {
		
	}

	/**
	 * Asynchronous mode is never reported, and setAsyncEnabled below ignores its argument.
	 */
	@Override
	public boolean isAsyncEnabled() {
		return false;
	}

	/**
	 * Fixed at true, separately from isWaitForPriors.
	 */
	@Override
	public boolean waitForPriors() {
		return true;
	}

	@Override
	public void setAsyncEnabled(boolean enable) {
		
	}

	/**
	 * No-op notification hook.
	 */
	@Override
	public void notify(ForensicFactSet facts) {
		
	}

	/**
	 * No-op; nothing is persisted on commit.
	 */
	@Override
	public void commit(ForensicFactSet facts) {
		
	}

	/**
	 * No-op; the risk state is not used.
	 */
	@Override
	public void commit(Fact fact_map, Object risk_state) {
		
	}

	/**
	 * Returns null for any notification.
	 */
	@Override
	public Object notify(Analyzer.NotifyInfo notify_info) {
		return null;
	}

	/**
	 * Returns null; no risk state is produced on update.
	 */
	@Override
	public Object update(Fact fact_map, Object risk_state) {
		return null;
	}
	
	/**
	 * Takes a fact path, not a language string. It reads the fact and passes it through a
	 * BrowserLanguageFact built with the epoch date and the minimum score, so the cached value is
	 * what that fact type's getValue returns. Returns null when the fact is absent.
	 */
	public String parseBrowserLanguage(String name) {
		String lang = (String)getFact(name);
		String ret = null;
		if(lang != null)
		{
			BrowserLanguageFact blf = new BrowserLanguageFact(lang, true, new Date(0), RSAScore.MIN_SCORE);
			ret = blf.getValue();
		}
		return ret;
	}
	
}
