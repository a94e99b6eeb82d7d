package com.taldania.forensic;

import com.taldania.api.PassMarkChannelType;
import com.taldania.api.PassMarkContact;
import com.taldania.config.bean.ClassFreeConfigs;
import com.taldania.config.lookup.ConfigLookup;
import com.taldania.config.lookup.ConfigLookupManager;
import com.taldania.internalapi.InternalUser;
import com.taldania.utils.AlarmLogger;
import com.taldania.utils.Utils;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkSession;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.PassMarkUser;
import com.rsa.csd.api.RsaSystem;
import com.rsa.csd.api.events.Event;
import com.rsa.csd.api.facts.AccessException;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.facts.NotFoundException;
import com.rsa.csd.api.facts.PathException;
import com.rsa.csd.api.forensic.FactCalculator;
import com.rsa.csd.api.forensic.FactCalculatorValue;
import com.rsa.csd.api.forensic.ForensicFact;
import com.rsa.csd.api.forensic.ForensicFactSet;
import com.rsa.csd.api.forensic.ForensicRiskMap;
import com.rsa.csd.api.forensic.facts.ShortFact;
import com.rsa.csd.api.forensic.facts.StringFact;
import com.rsa.csd.api.forensic.facts.calculator.BooleanPredictorValue;
import com.rsa.csd.api.forensic.facts.calculator.DoublePredictorValue;
import com.rsa.csd.api.forensic.facts.calculator.IntegerPredictorValue;
import com.rsa.csd.api.geoip.GeoIPException;
import com.rsa.csd.api.geoip.GeoIpData;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.ApplicationConfigService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Base for forensic risk analyzers. loadBaseConfigValues must run before any predictor is
 * executed, because it fills the config lists, internalMap and paramVals that the other methods
 * read.
 */
public abstract class RiskAnalyzer extends ForensicAnalyzerAdapter {
	/**
	 * Shared input for predictors. Config lists and maps are stored here under InternalFacts keys.
	 */
	protected HashMap internalMap = new HashMap(35);
	protected static Logger logger = Logger.getLogger(RiskAnalyzer.class);
	protected static Logger alarm = AlarmLogger.getLogger();
	protected RsaSystem pmSystem;
	protected ConfigLookup configLookup = null;
	protected ClassFreeConfigs paramVals;
	protected boolean populateUserContactFacts = false;

	protected ForensicRiskMap fuzzyWatchList; // fuzzy IP map with numerical
	// values
	protected ForensicIpList watchList; // IP watch list
	protected ForensicRiskMap countryRiskMap; // map of country codes and risk
	// scores
	protected ForensicRiskMap hourRiskMap; // map of hours of week and risk
	// scores
	protected ForensicIpList blackList; // IP black list
	protected ForensicIpList goldenList;
	protected ForensicList countryCodeBlackList; // ForensicList for blacklisted
	// country codes
	protected ForensicList countryCodeWatchList; // ForensicList for watched
	// country codes
	protected ForensicList countryCodeGoldenList; // ForensicList for trusted
	// country codes
	protected ForensicList userBlackList;
	protected ForensicList userBlackListHashed; // ForensicList for User
	// blacklist.
	protected ForensicList userWatchList;
	protected ForensicList userWatchListHashed; // ForensicList for User
	// watchlist.
	protected ForensicList userGoldenList;
	protected ForensicList userGoldenListHashed; // PassMark config list of
													// trusted users
	protected ForensicList spyNames; // ForensicList for spyware names
	/**
	 * Two-decimal format, for example 0.456 formats as "0.46".
	 */
	protected DecimalFormat df = new DecimalFormat("0.00");
	protected ForensicList ispBlackList; // ForensicList for ISPs
	protected ForensicList ispWatchList; // ForensicList for ISPs
	protected ForensicList ispGoldenList; // ForensicList for ISPs
	protected ForensicList cookieBlackList;
	protected ForensicList cookieWatchList;
	protected ForensicList cookieGoldenList;
	protected ForensicList payeeBlackList;
	protected ForensicList payeeWatchList;
	protected ForensicList payeeGoldenList;

	// maps of predictor values to use as data out of range
	protected Map maxValueMap;
	/**
	 * Both maps are keyed by predictor name and hold string values. maxValueMap values are parsed
	 * as doubles when read.
	 */
	protected Map defaultValueMap;

	protected double riskValue = 0.0;
	protected StringBuffer reasonCodes = new StringBuffer(256);
	// buffer for forensic trace details - Where facts or predictors are
	// triggered and what values they have.
	protected StringBuffer forensicTrace = new StringBuffer(512);
	// ArrayList for storing the boolean values
	protected ArrayList booleans;
	/**
	 * Upper bound of the summed risk parts; sigmoidFunction centres and scales its input using
	 * this value.
	 */
	protected double MAX_SCORE = 0.1;

	public static String TRUE = "true";
	public static String FALSE = "false";
	protected static String UNKNOWN = "unknown";
	protected static String NULL = "null";
	protected static String IP = "IP";
	protected static String IP_ORGANIZATION = "IP_ORGANIZATION";
	protected static String IP_REGION = "IP_REGION";
	protected static String IP_COUNTRY_NAME = "IP_COUNTRY_NAME";
	protected static String IP_COUNTRY_CODE = "IPCC";
	protected static String IP_AREA_CODE = "IP_AREA_CODE";
	protected static String IP_LATITUDE = "IP_LATITUDE";
	protected static String IP_LONGITUDE = "IP_LONGITUDE";
	protected static String DEVICE_BOUND_COOKIE = "DEVICE_BOUND_COOKIE";
	protected static String DEVICE_BOUND_FLASH = "DEVICE_BOUND_FLASH";
	protected static String IP_STATE = "IP_STATE";
	protected static String IP_CITY = "IP_CITY";
	protected static String IP_ISP = "IP_ISP";
	protected static String IP_ISPID = "IP_ISPID";
	protected static String IP_VERSION = "V";
	protected static String IP_BITS = "IP_BITS";
	protected static String IP_ANON = "IP_ANON";
	protected static String FMD = "FMD";
	protected static String HMD = "HMD";
	protected static String FIP = "FIP";
	protected static String HOUR_OF_WEEK = "HOUR_OF_WEEK";
	protected static String IP_HOUR_RISK = "HR";
	protected static String IP_COUNTRY_RISK = "CR";
	protected static String IP_NOT_LOCATED = "IPNL";
	protected static String IP_ANONYMIZER = "IPANON";

	public RiskAnalyzer() {
		// The system instance is taken once, at construction, and is used for session and config
		// lookups.
		pmSystem = PassMarkSystemFactory.getInstance();
	}

	protected String getContact(final PassMarkUser pmu,
			final PassMarkChannelType type) {
		// Returns "U" when contact facts are disabled, when the user has anything other than
		// exactly one contact of this type, or when the lookup fails.
		if (populateUserContactFacts) {
			// pmu must be an InternalUser, otherwise the cast throws ClassCastException.
			final InternalUser impl = (InternalUser) pmu;
			try {
				final PassMarkContact contacts[] = impl.findContacts(type, true,
						true);
				if (contacts.length != 1) {
					return "U";
				}
				return contacts[0].getAddress();
			} catch (final PassMarkException e) {
				logger.error("exception fetching user contact info", e);
				return "U";
			}
		} else {
			return "U";
		}
	}

	/**
	 * applies a sigmoid curve to a dimension.
	 * 
	 * @param values
	 *            Double values of risk
	 * @return double risk value
	 */
	double sigmoidFunction(final ArrayList values) {
		// Output curve, with MAX_SCORE 0.1: the sum is centred on 0.05 and scaled so 0.0 and 0.1
		// map to -16.5 and +16.5. ALPHA 0.2 then gives exponents of -3.3 and +3.3. A sum of 0 (or
		// an empty list) yields about 3.56, a sum of 0.05 yields 50.0 and a sum of 0.1 yields
		// about 96.44. Sums outside 0..0.1 move further toward 0 or 100 but never reach them.
		double risk = 0;
		final double ALPHA = 0.2;

		// add risk value parts together
		for (int i = 0; i < values.size(); i++) {
			// Every element must be a Double; any other type throws ClassCastException.
			risk += ((Double) values.get(i)).doubleValue();
		}

		// subtract half the value of all riskAnalyzers to normalize z.
		risk -= (MAX_SCORE / 2);

		// scale the range
		risk = (risk / (MAX_SCORE / 2)) * 16.5;

		// final pass - calculate the sigmoid
		final double e = 2.718281828459045;
		// The factor 16.5 combined with ALPHA 0.2 sets the steepness. Changing either constant
		// changes every score this method produces.
		risk = (1.0 / (1.0 + Math.pow(e, (-1.0 * risk * ALPHA))));

		risk *= 100;
		return risk;
	}

	/**
	 * Uses a ForensicList to test if a string is contained within a list,
	 * ignoring case, and records the result on the given ForensicData.
	 * @param list list to search
	 * @param test data receiving the boolean result
	 * @param testMe string to look for
	 * @return true if the string is on the list
	 */
	boolean stringOnList(final ForensicList list, ForensicData test, String testMe) {
		// A null list raises a config alarm and counts as a miss, but leaves the result on test
		// unset.
		if (list == null) {
			alarmEvent(AlarmLogger.CONFIG, "List element missing from forensic settings");
			logger.error("Required list has not been defined in forensic-settings.xml");
			return false;
		}
		boolean hit = false;
		// A null testMe also leaves test untouched and returns false.
		if (null != testMe) {
			// The comparison ignores case and scans the whole list; there is no early exit after a
			// hit.
			for (final ListIterator it = list.getListedEntries().listIterator(); it.hasNext();) {
				final String entry = (String) it.next();
				if (testMe.toLowerCase().equals(entry.toLowerCase())) {
					hit = true;
				}
			}
			if (hit) {
				test.setBooleanResult(TRUE);
			} else {
				test.setBooleanResult(FALSE);
			}
		}
		return hit;
	}
	
	/**
	 * puts a fact into the factsMap.	
	 * @param factsMap factsMap
	 * @param factName factName
	 * @param value String value for the fact
	 */
	protected void putFact(final Map factsMap, final String factName, final String value) {

		if (factsMap == null) {
			logger.error("null factsMap");
			return;
		}

		if (factName == null) {
			logger.error("null factName");
			return;
		}

		// A null value is stored as an empty-string fact, so the key is always present afterwards.
		// A null map or name only logs and stores nothing.
		if (value != null) {
			factsMap.put(factName, new StringFact(factName, value));
		} else {
			factsMap.put(factName, new StringFact(factName, ""));
		}
	}

	/**
	 * Retrieves the named string fact from the GeoIP data, or null if it is
	 * not available.
	 */
	protected String getStringGeoData(final GeoIpData gip, final String factName) {
		// A GeoIPException is swallowed and gives null, the same result as a missing or valueless
		// fact. A fact that is not a StringFact throws ClassCastException.
		String value = null;
		ForensicFact fact = null;
		try {
			fact = gip.getFact(factName);
			if (fact != null && fact.hasValue()) {
				final StringFact simple = (StringFact) fact;
				value = simple.getValue();
			}
		} catch (final GeoIPException e) {
		}
		return value;
	}

	protected boolean isAnonymizer(final GeoIpData gip) {
		// Returns false when the fact is absent or a GeoIPException occurs.
		boolean value = false;
		ForensicFact fact = null;
		try {
			fact = gip.getFact("ip.network.routingtype");
			if (null == fact) {
				return value;
			}
			final ShortFact simple = (ShortFact) fact;
			final short routingType = simple.getValue();
			// routing type 1 marks an anonymous route
			return routingType == 1;
		} catch (final GeoIPException e) {
		}
		return value;
	}

	/**
	 * dumps beanValues to the logger.
	 * 
	 * @param obj
	 *            Object
	 */
	public void logBean(Object obj) {
		// The bean is dumped only when debug logging is on. A failure while dumping is logged at
		// debug level and not rethrown.
		if (logger.isDebugEnabled()) {
			try {
				logger.debug(Utils.dumpBeanValues(obj));
			} catch (Exception e1) {
				logger.debug(e1);
			}
		}
	}

	protected FactCalculatorValue execPredictor(final FactCalculator target,
			final String name, Event pendingEvent, final Map internalMap,
			final ArrayList riskFactorList, Fact outFacts)
			throws PassMarkException {

		// riskFactorList and outFacts are not checked here. A null in either fails later, after
		// predict has already run.
		if (target == null || name == null || internalMap == null
				|| pendingEvent == null) {
			throw new IllegalArgumentException();
		}

		// Name, default and max must be set before predict, because the predictor reads them while
		// predicting.
		target.setName(name);

		final String def = getPredictorDefault(name);
		// A missing default is logged and still passed on as null.
		if (def == null) {
			logger.error("no default value found for predictor:" + name);
		}
		target.setDefaultValue(def);

		// This is -1 when no usable max is configured for the predictor.
		final double max = getPredictorMax(name);
		target.setMax(max);

		target.predict(internalMap);
		// add risk values to the array
		riskFactorList.add(target);
		assertPredictorValue(target, outFacts);
		return target.getValue();
	}

	/*
	 * function move value from predictor objects to list of assertions
	 */
	private void assertPredictorValue(final FactCalculator target,
			final Fact outFacts) throws PassMarkException {
		FactCalculatorValue val;
		try {
			val = target.getValue();
			// Only boolean, double and integer values are copied into outFacts. A value of any
			// other type is skipped without logging.
			if (val instanceof BooleanPredictorValue) {
				final BooleanPredictorValue bval = (BooleanPredictorValue) val;
				outFacts.add(bval.getName(), new Boolean(bval.getValue()));
			} else if (val instanceof DoublePredictorValue) {
				final DoublePredictorValue dval = (DoublePredictorValue) val;
				outFacts.add(dval.getName(), new Double(dval.getValue()));
			} else if ((Object) val instanceof IntegerPredictorValue) {
				final IntegerPredictorValue ival = (IntegerPredictorValue) (Object) val;
				outFacts.add(ival.getName(), new Integer(ival.getValue()));
			}
		} catch (final AccessException e) {
			logger.error("failed to add predictor to Fact Object: "
					+ target.getName() + ", " + e);
			throw new PassMarkException("Fact Access Error");
		} catch (final PathException e) {
			logger.error("failed to add predictor to Fact Object: "
					+ target.getName() + ", " + e);
			throw new PassMarkException("Fact Path Error");
		}
	}

	/**
	 * Writes weight times the country's risk into countryRisk. For example, weight 0.5 and a
	 * mapped risk of "0.8" give 0.4. A null fact or a code absent from the map gives 0.0, not the
	 * "XX" risk.
	 */
	protected void countryRisk(final Map countryRisks,
			final ForensicNumericData countryRisk,
			final StringFact ipCountryCodeFact) {

		if (ipCountryCodeFact != null) {
			final String countryCode = ipCountryCodeFact.getValue();
			// look for the risk factor based on the country code
			if (countryRisks.get(countryCode) != null) {
				// default to unknown country code if entry is not found
				double risk = getDoubleFromMap(countryRisks, "XX");

				// getDoubleFromMap reports a missing key as -1. Because of that, a country mapped
				// to the value "-1" also falls back to the "XX" risk.
				if (getDoubleFromMap(countryRisks, countryCode) != -1) {
					risk = getDoubleFromMap(countryRisks, countryCode);
				}

				// multiply the risk value by the weight
				final double weight = countryRisk.weight;

				final Double tmp = new Double(weight * risk);
				countryRisk.setNumeric(tmp);

			} else {
				countryRisk.setNumeric(0.0);
			}
		} else {
			// if the countryCodeFact is null just throw a 0 into the
			// countryRiskValue to prevent a break
			countryRisk.setNumeric(0.0);
		}
	}

	/**
	 * getDoubleFromMap
	 * 
	 * @param map
	 * @param key
	 * @return double value or -1 if error.
	 */
	double getDoubleFromMap(final Map map, final String key) {
		// Values are stored as strings. A non-numeric entry throws NumberFormatException instead
		// of returning -1.
		final String tmp = (String) map.get(key);
		if (tmp != null) {
			return Double.parseDouble(tmp);
		} else {
			alarmEvent(AlarmLogger.PASSMARK, "Map element missing from forensic set" + key);
			logger.error("Entry missing from map, name: " + key);
			// -1.0 means the key is absent. Callers cannot tell this apart from a stored value of
			// "-1".
			return -1.0;
		}
	}
	
	protected double getPredictorMax(final String name) {
		// Returns -1 when the map is missing, the name is absent or the value does not parse as a
		// double.
		double max = -1;
		String tmp = null;

		if (maxValueMap != null) {
			if (maxValueMap.containsKey(name)) {
				tmp = (String) maxValueMap.get(name);
				try {
					max = Double.parseDouble(tmp);
				} catch (final Exception e) {
					logger.error("Unable to create a max value for predictor:" + name);
				}
			}
		} else {
			logger.error("MaxMap is not initialized, check config files");
		}
		return max;
	}

	/**
	 * Returns null when the map is missing or has no entry for the name. An absent name is logged
	 * only at debug level.
	 */
	protected String getPredictorDefault(final String name) {
		String tmp = null;
		if (defaultValueMap != null) {
			if (defaultValueMap.containsKey(name)) {
				tmp = (String) defaultValueMap.get(name);
				return tmp;
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("No default value found for predictor: "
							+ name);
				}
				return null;
			}
		} else {
			logger.error("DefaultMap is not initialized, check config files");
			return null;
		}
	}

	/**
	 * 
	 * alarmEvent: log an event to the alarm file context. 
	 * @param type
	 * @param event
	 * 
	 */
	public void alarmEvent(AlarmLogger.EVENT_TYPE type, String event) {
		// Entries are written at error level as "type | event".
		alarm.error(type + " | " + event);
	}

	/**
	 * When true, the config lookup is not tied to the session user.
	 */
	public boolean simulation = false;
	protected ForensicFactSet factMap = null;
	protected Fact incomingFacts = null;
	protected OrgName orgName = null;


	/**
	 * loadBaseConfigValues
	 * 
	 * This method pulls down all of the configuration values from the configLookup
	 * and stores them in basic format for access from the predictors.
	 * 
	 * If any of the lists are incorrectly configured an {@link PassMarkException} will be thrown.
	 * 
	 */
	@SuppressWarnings("rawtypes")
	protected void loadBaseConfigValues() throws PassMarkException {

		PassMarkUser pmUser = null;
		boolean listIdMasking = false;
		ApplicationConfigService configService = (ApplicationConfigService) GenConfigServiceFactory
				.createSVCHandler(ApplicationConfigService.class);
		listIdMasking = configService.getListIdMasking();

		// A user-specific config lookup is used only when incoming facts exist and this is not a
		// simulation. Otherwise the general lookup is used.
		if ((null != incomingFacts) && (!simulation)) {
			String sessionID = (String)getFact("id");
			if(null != sessionID){
				// The "id" fact is read as a session id. If the session or its user is missing,
				// pmUser stays null and orgName is left unchanged.
				PassMarkSession pmSession = pmSystem.getCachedSessionById(sessionID);
				if(null != pmSession){
					pmUser = pmSession.getUser();	
					if(null != pmUser){
						orgName = pmUser.getUserKey().getOrgName();
					}
				}else{
					logger.debug("****invalid session id****");
				}
			}else{
				logger.debug("****pmSessionfact is null****");
			}

			ConfigLookupManager cfgMgr = pmSystem.getConfigLookupManager();

			if (null != cfgMgr) {
				// pmUser may still be null at this point and is passed on as is.
				configLookup = cfgMgr.getConfigLookup(pmUser);
			}
		} else {

			ConfigLookupManager cfgMgr = pmSystem.getConfigLookupManager();

			if (null != cfgMgr) {
				configLookup = cfgMgr.getConfigLookup();
			}
		}

		// Without a config lookup none of the lists can be loaded, so this is fatal.
		if (configLookup == null) {
			logger.error("configLookup is null, unable to execute RiskAnalyzer.");
			throw new PassMarkException("configLookup is null");
		}
		
		// load the risk analyzer parameters.
		paramVals = new ClassFreeConfigs("riskAnalyzerConfig",null);
		if (paramVals == null) {
			alarmEvent(AlarmLogger.CONFIG, "ForensicParameterMap missing from forensic configuration");
			logger.error("ForensicParameterMap missing from configuration");
			throw new PassMarkException("ForensicParameterMap missing from configuration");
		}
		// Contact facts are populated unless the parameter is set to something other than "true".
		populateUserContactFacts = Boolean.parseBoolean(getParamValue("populateUserContactFacts", "true"));

		countryRiskMap = (ForensicRiskMap) configLookup.lookupObject("countryRiskMap", null);

		// The countryRiskMap is not put into internalMap; it is only held in the field.
		if (countryRiskMap == null) {
			alarmEvent(AlarmLogger.CONFIG, "countryRiskMap Map element missing from forensic settings");
			logger.error("Required countryRiskMap Map is missing from the configuration");
			throw new PassMarkException("Required countryRiskMap Map is missing from the configuration");
		}

		hourRiskMap = (ForensicRiskMap) configLookup.lookupObject("hourRiskMap", null);

		// put into Map for hour risk map default value
		internalMap.put(InternalFacts.CONFIG_HOUR_RISK_MAP, hourRiskMap);

		if (hourRiskMap == null) {
			alarmEvent(AlarmLogger.CONFIG, "hourRiskMap Map element missing from forensic settings");
			logger.error("Required hourRiskMap Map is missing from the configuration");
			throw new PassMarkException("Required hourRiskMap Map is missing from the configuration");
		}

		fuzzyWatchList = (ForensicRiskMap) configLookup.lookupObject("fuzzyWatchList", null);

		// put into Map for fuzzy watch list - no default value
		internalMap.put(InternalFacts.CONFIG_FUZZ_WATCH_MAP, fuzzyWatchList);

		if (fuzzyWatchList == null) {
			alarmEvent(AlarmLogger.CONFIG, "fuzzy watchlist Map element missing from forensic settings");
			logger.error("Required fuzzyWatchList Map is missing from the configuration");
			throw new PassMarkException("Required fuzzyWatchList Map is missing from the configuration");
		}

		watchList = (ForensicIpList) configLookup.lookupObject("watchlist", null);

		// put into Map for IP watch list - no default value
		internalMap.put(InternalFacts.CONFIG_IP_WATCH_LIST, watchList);

		if (watchList == null) {
			alarmEvent(AlarmLogger.CONFIG, "watchList element missing from forensic settings");
			logger.error("Required watchList is missing from the configuration");
			throw new PassMarkException("Required watchList is missing from the configuration");
		}

		blackList = (ForensicIpList) configLookup.lookupObject("blacklist", null);

		// put into Map for black watch list - no default value
		internalMap.put(InternalFacts.CONFIG_IP_BLACK_LIST, blackList);

		if (blackList == null) {
			alarmEvent(AlarmLogger.CONFIG, "blacklist element missing from forensic settings");
			logger.error("Required blacklist is missing from the configuration");
			throw new PassMarkException("Required blacklist is missing from the configuration");
		}

		goldenList = (ForensicIpList) configLookup.lookupObject("goldlist", null);

		// put into Map for golden watch list - no default value
		internalMap.put(InternalFacts.CONFIG_IP_GOLDEN_LIST, goldenList);

		if (goldenList == null) {
			alarmEvent(AlarmLogger.CONFIG, "goldlist element missing from forensic settings");
			logger.error("Required goldlist is missing from the configuration");
			throw new PassMarkException("Required goldlist is missing from the configuration");
		}

		countryCodeBlackList = (ForensicList) configLookup.lookupObject(
				"countryCodeBlackList", null);

		internalMap.put(InternalFacts.CONFIG_CC_BLACK_LIST, countryCodeBlackList);

		// Loading stops at the first missing list. Lists later in this sequence keep whatever
		// values they had before.
		if (countryCodeBlackList == null) {
			alarmEvent(AlarmLogger.CONFIG, "countryCodeBlackList element missing from forensic settings");
			logger.error("Required countryCodeBlackList is missing from the configuration");
			throw new PassMarkException("Required countryCodeBlackList is missing from the configuration");
		}

		countryCodeWatchList = (ForensicList) configLookup.lookupObject(
				"countryCodeWatchList", null);

		internalMap.put(InternalFacts.CONFIG_CC_WATCH_LIST, countryCodeWatchList);

		if (countryCodeWatchList == null) {
			alarmEvent(AlarmLogger.CONFIG, "countryCodeWatchList element missing from forensic settings");
			logger.error("Required countryCodeWatchList is missing from the configuration");
			throw new PassMarkException("Required countryCodeWatchList is missing from the configuration");
		}

		countryCodeGoldenList = (ForensicList) configLookup.lookupObject(
				"countryCodeGoldenList", null);

		internalMap.put(InternalFacts.CONFIG_CC_GOLDEN_LIST, countryCodeGoldenList);

		if (countryCodeGoldenList == null) {
			alarmEvent(AlarmLogger.CONFIG, "countryCodeGoldenList element missing from forensic settings");
			logger.error("Required countryCodeGoldenList is missing from the configuration");
			throw new PassMarkException("Required countryCodeGoldenList is missing from the configuration");
		}

		userBlackList = (ForensicList) configLookup.lookupObject(
				"userBlackList", null);

		internalMap.put(InternalFacts.CONFIG_USER_BLACK_LIST, userBlackList);

		if (userBlackList == null) {
			alarmEvent(AlarmLogger.CONFIG, "userBlackList element missing from forensic settings");
			logger.error("Required userBlackList is missing from the configuration");
			throw new PassMarkException("Required userBlackList is missing from the configuration");
		}

		userWatchList = (ForensicList) configLookup.lookupObject(
				"userWatchList", null);

		internalMap.put(InternalFacts.CONFIG_USER_WATCH_LIST, userWatchList);

		if (userWatchList == null) {
			alarmEvent(AlarmLogger.CONFIG, "userWatchList element missing from forensic settings");
			logger.error("Required userWatchList is missing from the configuration");
			throw new PassMarkException("Required userWatchList is missing from the configuration");
		}

		userGoldenList = (ForensicList) configLookup.lookupObject(
				"userGoldenList", null);

		internalMap.put(InternalFacts.CONFIG_USER_GOLDEN_LIST, userGoldenList);

		if (userGoldenList == null) {
			alarmEvent(AlarmLogger.CONFIG, "userGoldenList element missing from forensic settings");
			logger.error("Required userGoldenList is missing from the configuration");
			throw new PassMarkException("Required userGoldenList is missing from the configuration");
		}

		spyNames = (ForensicList) configLookup.lookupObject("spywarelist", null);

		internalMap.put(InternalFacts.CONFIG_SPYWARE_LIST, spyNames);

		if (spyNames == null) {
			alarmEvent(AlarmLogger.CONFIG,"spywarelist element missing from forensic settings");
			logger.error("Required spywarelist is missing from the configuration");
			throw new PassMarkException("Required spywarelist is missing from the configuration");
		}

		ispWatchList = (ForensicList) configLookup.lookupObject("ispWatchList", null);

		internalMap.put(InternalFacts.CONFIG_ISP_WATCH_LIST, ispWatchList);

		if (ispWatchList == null) {
			alarmEvent(AlarmLogger.CONFIG,"ispWatchList element missing from forensic settings");
			logger.error("Required ispWatchList is missing from the configuration");
			throw new PassMarkException("Required ispWatchList is missing from the configuration");
		}

		ispBlackList = (ForensicList) configLookup.lookupObject("ispBlackList", null);

		// put into Map for black watch list - no default value
		internalMap.put(InternalFacts.CONFIG_ISP_BLACK_LIST, ispBlackList);

		if (ispBlackList == null) {
			alarmEvent(AlarmLogger.CONFIG,"ispBlackList element missing from forensic settings");
			logger.error("Required ispBlackList is missing from the configuration");
			throw new PassMarkException("Required ispBlackList is missing from the configuration");
		}

		ispGoldenList = (ForensicList) configLookup.lookupObject("ispGoldenList", null);

		// put into Map for golden watch list
		internalMap.put(InternalFacts.CONFIG_ISP_GOLDEN_LIST, ispGoldenList);

		if (ispGoldenList == null) {
			alarmEvent(AlarmLogger.CONFIG,"ispGoldenList element missing from forensic settings");
			logger.error("Required ispGoldenList is missing from the configuration");
			throw new PassMarkException("Required ispGoldenList is missing from the configuration");
		}

		cookieWatchList = (ForensicList) configLookup.lookupObject("cookieWatchList", null);

		internalMap.put(InternalFacts.CONFIG_COOKIE_WATCH_LIST, cookieWatchList);

		if (cookieWatchList == null) {
			alarmEvent(AlarmLogger.CONFIG,"cookieWatchList element missing from forensic settings");
			logger.error("Required cookieWatchList is missing from the configuration");
			throw new PassMarkException("Required cookieWatchList is missing from the configuration");
		}

		cookieBlackList = (ForensicList) configLookup.lookupObject("cookieBlackList", null);

		// put into Map for black watch list - no default value
		internalMap.put(InternalFacts.CONFIG_COOKIE_BLACK_LIST, cookieBlackList);

		if (cookieBlackList == null) {
			alarmEvent(AlarmLogger.CONFIG,"cookieBlackList element missing from forensic settings");
			logger.error("Required cookieBlackList is missing from the configuration");
			throw new PassMarkException("Required cookieBlackList is missing from the configuration");
		}

		cookieGoldenList = (ForensicList) configLookup.lookupObject("cookieGoldenList", null);

		// put into Map for golden watch list
		internalMap.put(InternalFacts.CONFIG_COOKIE_GOLDEN_LIST, cookieGoldenList);

		if (cookieGoldenList == null) {
			alarmEvent(AlarmLogger.CONFIG,"cookieGoldenList element missing from forensic settings");
			logger.error("Required cookieGoldenList is missing from the configuration");
			throw new PassMarkException("Required cookieGoldenList is missing from the configuration");
		}

		payeeWatchList = (ForensicList) configLookup.lookupObject("payeeWatchList", null);

		internalMap.put(InternalFacts.CONFIG_PAYEE_WATCH_LIST, payeeWatchList);

		if (payeeWatchList == null) {
			alarmEvent(AlarmLogger.CONFIG,"payeeWatchList element missing from forensic settings");
			logger.error("Required payeeWatchList is missing from the configuration");
			throw new PassMarkException("Required payeeWatchList is missing from the configuration");
		}

		payeeBlackList = (ForensicList) configLookup.lookupObject("payeeBlackList", null);

		// put into Map for black watch list - no default value
		internalMap.put(InternalFacts.CONFIG_PAYEE_BLACK_LIST, payeeBlackList);

		if (payeeBlackList == null) {
			alarmEvent(AlarmLogger.CONFIG,"payeeBlackList element missing from forensic settings");
			logger.error("Required payeeBlackList is missing from the configuration");
			throw new PassMarkException("Required payeeBlackList is missing from the configuration");
		}

		payeeGoldenList = (ForensicList) configLookup.lookupObject("payeeGoldenList", null);

		// put into Map for golden watch list
		internalMap.put(InternalFacts.CONFIG_PAYEE_GOLDEN_LIST, payeeGoldenList);

		if (payeeGoldenList == null) {
			alarmEvent(AlarmLogger.CONFIG,"payeeGoldenList element missing from forensic settings");
			logger.error("Required payeeGoldenList is missing from the configuration");
			throw new PassMarkException("Required payeeGoldenList is missing from the configuration");
		}
	}

	/**
	 * getParamValue
	 * pulls parameters from the configuration settings.
	 * @param name parameter name
	 * @param defaultVal value used when the parameter is not set
	 * @return the parameter value
	 */
	protected String getParamValue(final String name, final String defaultVal) {
		// paramVals is assigned only in loadBaseConfigValues. Calling this earlier throws
		// NullPointerException.
		return paramVals.getString(name, defaultVal);
	}
	
	/**
	 * getFact
	 * @param name String lookup name
	 * @return the value of the named fact, or null if not found.
	 */
	protected Object getFact(final String name) {
		// Returns null when there are no incoming facts, when the path is invalid or when the fact
		// is not found. These cases are logged only at debug level.
		Object fact = null;
		if (null != this.incomingFacts) {
			try {
				fact = this.incomingFacts.getValue(name);
			} catch ( PathException e ) {
				if( logger.isDebugEnabled() ) {
					logger.debug( "Fact path error : " + e.getMessage() );
				}
			} catch ( NotFoundException e ) {
				if( logger.isDebugEnabled() ) {
					logger.debug( "Fact not found : " + e.getMessage() );
				}
			}
		}
		return fact;
	}
}
