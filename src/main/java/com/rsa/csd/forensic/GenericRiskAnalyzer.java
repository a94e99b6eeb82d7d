/*
 * Prepares the shared state that fraud-risk predictors read before the risk engine scores a
 * sign-in. analyze clears internalMap and loads the session's configuration through
 * loadBaseConfigValues and then loadLocalConfigValues. derivePredictors then turns the config risk
 * maps into plain maps and copies session facts read through getFact into internalMap. It also
 * derives geo, history and timestamp entries, and hands the map to either the mobile analyzer or
 * the device-print analyzer from the configured model loader. analyze then adds region,
 * anonymizer, language and geo-tolerance entries, and runs every predefined calculated fact whose
 * entry point is preRiskAnalysis against that same map. The per-call state (incoming facts,
 * internalMap, orgName, configLookup, paramVals and the risk maps) lives in instance fields, so
 * one instance holds one analysis at a time.
 */
package com.rsa.csd.forensic;

import com.taldania.config.PassMarkConfigException;
import com.taldania.config.bean.ClassFreeConfigs;
import com.taldania.config.lookup.ConfigLookup;
import com.taldania.config.lookup.ConfigLookupManager;
import com.taldania.forensic.ForensicList;
import com.taldania.forensic.HeaderAnalyzer;
import com.taldania.forensic.deviceprintBN.DeviceprintRiskAnalyzer;
import com.taldania.forensic.deviceprintBN.MobileRiskAnalyzer;
import com.taldania.forensic.deviceprintBN.ModelLoader;
import com.taldania.impl.PassMarkDeviceImpl;
import com.taldania.internalapi.PassMarkDeviceForensics;
import com.taldania.utils.AlarmLogger;
import com.rsa.csd.api.Analyzer;
import com.rsa.csd.api.History;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkDevice;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkSession;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.PassMarkUser;
import com.rsa.csd.api.RsaSystem;
import com.rsa.csd.api.events.AuthEvent;
import com.rsa.csd.api.events.Event;
import com.rsa.csd.api.facts.BoundGeoIpFact;
import com.rsa.csd.api.facts.BrowserLanguageFact;
import com.rsa.csd.api.facts.BrowserTimezoneFact;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.facts.NotFoundException;
import com.rsa.csd.api.facts.PathException;
import com.rsa.csd.api.facts.ScreenSettingsHashFact;
import com.rsa.csd.api.facts.SourceGeoIpFact;
import com.rsa.csd.api.facts.UserAgentHashFact;
import com.rsa.csd.api.forensic.FactCalculator;
import com.rsa.csd.api.forensic.ForensicRiskMap;
import com.taldania.forensic.InternalFacts;
import com.rsa.csd.api.forensic.facts.HistoryFact;
import com.rsa.csd.api.geoip.GeoIpData;
import com.rsa.csd.api.geoip.GeoIpProvider;
import com.rsa.csd.api.geoip.GeoIpProviderFactory;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.ApplicationConfigService;
import com.rsa.csd.config.interfaces.REConfigService;
import com.taldania.utils.Utils;
import com.taldania.utils.memdb.CoordinateColumn;
import com.rsa.fact.service.api.CalculatedFact;
import com.rsa.fact.service.api.FactService;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 *         The GenericRiskAnalyzer evaluates the facts it is given looking for
 *         probable fraud.
 *         
 *    This Analyzer performs two tasks. 
 *    First, it gets information from the configuration and inserts
 *    this information into basic facts in the engine which can then be used
 *    by the risk engine. Second, the class will execute all risk predictors
 *    with entry point preRiskAnalysis. This allows the class to execute
 *    a risk predictor that can make sure that all the data is available
 *    prior to risk evaluation. 
 */
public class GenericRiskAnalyzer implements Analyzer {
	/**
	 * Ordinary diagnostics go here; configuration failures are also written to the separate alarm
	 * logger through alarmEvent.
	 */
	private static Logger logger = Logger.getLogger(GenericRiskAnalyzer.class);
	
	/**
	 * Supplies the predefined facts that analyze scans for pre-risk predictors. setFactService
	 * must be called before analyze, because the lookup on this field sits outside analyze's try
	 * block and would not be caught.
	 */
	FactService	factService = null;
	/**
	 * Reloaded from the MaxMap config entry on every call by loadLocalConfigValues and passed
	 * unchanged to each pre-risk predictor. Its internalMap entry is later replaced by the plain
	 * map, but this field keeps the ForensicRiskMap form.
	 */
	protected ForensicRiskMap maxMap;
    /**
     * Reloaded from DefaultMap on every call. Unlike the other config maps, its internalMap entry
     * is never converted by derivePredictors, so predictors find the ForensicRiskMap object itself
     * under that key.
     */
    protected ForensicRiskMap defaultMap;
	/**
	 * The facts of the current call. getFact reads every session value from here, so it must be
	 * assigned before any load or derive step runs.
	 */
	protected Fact incomingFacts = null;
    /**
     * Shared state for one analysis. Config entries, cached facts and derived values are all
     * written here and handed to predictors and analyzers. It is emptied at the start of each
     * analyze call.
     */
    protected HashMap internalMap = new HashMap( 35 );
	/**
	 * Chosen per user in loadBaseConfigValues. Every later configuration lookup goes through it,
	 * including the risk maps, the spyware list and the model loader.
	 */
	protected ConfigLookup configLookup = null;
	/**
	 * Kept as a field because fingerNotMatchDev passes the ForensicRiskMap form to the
	 * device-print analyzer. By then internalMap's copy has already been turned into a plain map.
	 */
	private ForensicRiskMap devicePrintReplaceMap;
    /**
     * Receives configuration alarms formatted by alarmEvent.
     */
    protected static Logger alarm = AlarmLogger.getLogger();
	/**
	 * Source of cached sessions and of the config lookup manager used in loadBaseConfigValues.
	 */
	protected RsaSystem pmSystem = PassMarkSystemFactory.getInstance();
	/**
	 * Holds the riskAnalyzerConfig parameters and is rebuilt on each call. getParamValue and the
	 * geoTolerance read depend on it, so both only work after loadBaseConfigValues.
	 */
	protected ClassFreeConfigs paramVals;

	/**
	 * Org of the session user, reset to null at the start of loadBaseConfigValues. analyze uses it
	 * to choose the region context for the bank country code.
	 */
	protected OrgName orgName;

	public FactService getFactService() {
		return factService;
	}

	public void setFactService(FactService pred_factService) {
		this.factService = pred_factService;
	}
	
	/**
	 * Called by the risk engine.  
	 * 
	 * This method is used for inserting configuration data into the engine for use by
	 * other predictors and for use by the risk engine.
	 * This method also calls predictors that are needed to execute prior to the risk engine.
	 * 
	 * @param incomingFacts Fact - facts given by the session
	 * 
	 * @return Object
	 * 
	 * @see com.rsa.csd.api.Analyzer#analyze(Fact)
	 * 
	 */
	public Object analyze(final Fact incomingFacts) {
		
		// Stored before anything else because getFact, used by both load steps and by
		// derivePredictors, reads this field.
		this.incomingFacts = incomingFacts;
		// Clearing first keeps entries from the previous call out of this one. The load steps
		// below then put their config objects into the emptied map.
		internalMap.clear();
		
		//Start Building the environment for invoking predictors.
		Event pendingEvent = new AuthEvent(AuthEvent.SESSION_SIGNIN);
		// Read outside the try block, so a null fact service makes analyze throw instead of
		// returning the facts.
		Collection<? extends com.rsa.fact.service.api.Fact> allFacts = 
			factService.getPredefinedFacts().values();
		allFacts.iterator();
		
		String BANK_COUNTRY = null;
		String ANONYMIZER = null;
		String languageCode = null;

		// Any exception from here on is logged by the catch, and analyze still returns the
		// incoming facts. This covers a missing config element, a missing model loader or a bad
		// cast. Steps after the failure, such as the pre-risk predictors, do not run for that
		// call.
		try { 
			
			double IP_DISTANCE_TOLERANCE = 0;

			//load DataSource and Session Specific Configuration Values
			loadBaseConfigValues();
			
			//load those configuration values that can change based upon the DataSource and Session.
			loadLocalConfigValues();
			
			// Must follow both load steps. It converts the ForensicRiskMap and ForensicList
			// entries they put into internalMap, and it reads configLookup to find the model
			// loader.
			derivePredictors( incomingFacts, pendingEvent);
			
			// The region context is set on this service before the bank country code is read from
			// it.
			REConfigService configService = (REConfigService)GenConfigServiceFactory.createSVCHandler( REConfigService.class );				
			
			// Get current IAO from OrgName
			
			if ( orgName == null ) {
			    // With no org name from the session, the literal region "dummy" is used so the
			    // service still has a context.
			    configService.setRegionContext( "dummy" );
			} else {
		            configService.setRegionContext( orgName.toString() );
		        }
	        BANK_COUNTRY = configService.getBankRegionCountryCode();
	        // Falls back to "anonymous" when riskAnalyzerConfig has no anonymizer value.
	        ANONYMIZER = getParamValue( "anonymizer", "anonymous" );
	        internalMap.put(InternalFacts.CONFIG_BANK_COUNTRY, BANK_COUNTRY);
            internalMap.put(InternalFacts.CONFIG_ANONYMIZER, ANONYMIZER);

			ApplicationConfigService config = (ApplicationConfigService)GenConfigServiceFactory.createSVCHandler( ApplicationConfigService.class );
			languageCode = config.getBrowserLanguageLocaleOverwriteParam();
			internalMap.put(InternalFacts.CONFIG_BROWSER_LANGUAGE_LOCALE_OVERWRITE_PARAM, languageCode);

			// Uses 16.09 when geoTolerance is not set in riskAnalyzerConfig. The value is boxed as
			// a Double before it goes into internalMap.
			IP_DISTANCE_TOLERANCE = paramVals.getDouble("geoTolerance", 16.09);

			internalMap.put(InternalFacts.CONFIG_GEO_DISTANCE_TOLERANCE,new Double(IP_DISTANCE_TOLERANCE));

			//Create internal facts that are derived from existing facts which
			//are desired for driving the risk engine.

			for (java.util.Iterator itr = allFacts.iterator(); itr.hasNext();) {
				com.rsa.fact.service.api.Fact factWrapper =
					(com.rsa.fact.service.api.Fact)itr.next();

				// Plain facts are skipped. Only calculated facts registered for the
				// preRiskAnalysis entry point run here, in the iteration order of the predefined
				// fact collection.
				if (factWrapper instanceof CalculatedFact) {
					//Execute all the predictors that wanted to execute prior to the risk engine
					if (((CalculatedFact)factWrapper).getEntryPoint() ==
						CalculatedFact.EntryPoint.preRiskAnalysis) {
						FactCalculator target =
							((CalculatedFact)factWrapper).getFactCalculator();
						String factName = factWrapper.getName();

						((CalculatedFact)factWrapper).execPredictor(target,
						    factName,
						    pendingEvent,
						    internalMap,
						    defaultMap,
						    maxMap,
						    this.incomingFacts);
					}
				}
			}

		} catch (Exception e) {
			logger.error("Error occurred in loading configuration for Analyzer", e);
			return this.incomingFacts;
		}

		// The same incoming fact object is returned on success and on failure, so the caller
		// cannot tell the two apart from the return value.
		return this.incomingFacts;
	}

	/**
	 * Looks up the model loader named fpModelLoader and runs its mobile analyzer on the shared
	 * map. When the loader is absent it raises a config alarm and throws, which analyze catches.
	 * derivePredictors calls it when the token identifiers and user agent mark the request as a
	 * mobile app.
	 */
	public void mobileMatchDevices(final Map internalMap) throws PassMarkConfigException {
		ModelLoader models = (ModelLoader) configLookup.lookupObject("fpModelLoader", null);
		if(models==null){
			alarmEvent(AlarmLogger.CONFIG, "ModelLoader missing from forensic configuration");
			logger.error("ModelLoader missing from configuration");

			throw new PassMarkConfigException("ModelLoader missing from configuration");
		}

		MobileRiskAnalyzer analyzer=models.getMobileRiskAnalyzer();
		analyzer.analyze(internalMap);

	}

	/**
	 * This method takes the incoming fact_map from the risk engine. It uses this
	 * information to derive various predictors before calling the risk engine.
	 * 
	 * @param incomingFacts Fact
	 * @param pendingEvent Event
	 * 
	 * @throws PassMarkException 
	 * 
	 */
	public void derivePredictors(final Fact incomingFacts, Event pendingEvent) throws PassMarkException  {
		//Copy the configuration facts which are maps into values

		forensicRiskMapToMap(internalMap, InternalFacts.CONFIG_BROWSER_LANGUAGE_MAP);         //Map of browser language risk values
		// Each call replaces a ForensicRiskMap entry put by loadLocalConfigValues with its plain
		// risk map. These calls must run once per clear: a second pass would cast an already plain
		// map and throw. DefaultMap is not in this list.
		forensicRiskMapToMap(internalMap, InternalFacts.CONFIG_CIP_HOFWR_MAP);                //Map of cookie IP risk values
		forensicRiskMapToMap(internalMap, InternalFacts.CONFIG_COOKIE_CC_RISK_MAP);           //Map of cookie country values
		forensicRiskMapToMap(internalMap, InternalFacts.CONFIG_COOKIE_GEO_MAP);               //Map of cookie geo values
		// Only internalMap's entry is converted. The devicePrintReplaceMap field keeps the
		// ForensicRiskMap that fingerNotMatchDev needs.
		forensicRiskMapToMap(internalMap, InternalFacts.CONFIG_DP_REPLACE_MAP);                //Map of device print replacement values
		forensicRiskMapToMap(internalMap, InternalFacts.CONFIG_MAX_PREDICTOR_MAP);            //Map of max predictor values
		forensicRiskMapToMap(internalMap, InternalFacts.CONFIG_SIP_HOFWR_MAP);                //Map of source IP risk values
		forensicRiskMapToMap(internalMap, InternalFacts.CONFIG_SOURCE_CC_RISK_MAP);           //Map of source country values
		forensicRiskMapToMap(internalMap, InternalFacts.CONFIG_SOURCE_GEO_MAP);               //Map of source geo values
		forensicRiskMapToMap(internalMap, InternalFacts.CONFIG_TZ_RISK_MAP);                  //Map of browser timezone risk values
		forensicRiskMapToMap(internalMap, InternalFacts.CONFIG_UAS_REPLACE_MAP );             //Map of browser user agent risk values

		// The spyware ForensicList put by loadBaseConfigValues becomes its plain list of entries.
		forensicListToList(internalMap, InternalFacts.CONFIG_SPYWARE_LIST);                 //List of spyware devices

        // The device and user objects are cached under their fact names. The device object is read
        // back further down to get the token identifiers.
        internalMap.put("device.legacyObject", getFact("device.legacyObject"));

        internalMap.put("user.legacyObject", getFact("user.legacyObject"));

        // getFact returns null for a missing or unreadable path, and HashMap accepts null values,
        // so each of these keys is present even when the fact is absent.
        internalMap.put(InternalFacts.CACHE_FACT_IP, getFact("device.ip.current.value.address"));
        internalMap.put(InternalFacts.CACHE_FACT_USER_NAME, getFact("engine.entityId"));
        internalMap.put(InternalFacts.CACHE_FACT_USER_ID, getFact("user.id"));														
        internalMap.put(InternalFacts.CACHE_FACT_DEVICE_BOUND, getFact("device.source.bound"));
        internalMap.put(InternalFacts.CACHE_FACT_BROWSER_UAS, getFact("device.print.userAgent.current.value"));
        internalMap.put(InternalFacts.CACHE_FACT_BROWSER_TIMEZONE, getFact("device.print.timezone.current.value"));
        internalMap.put(InternalFacts.CACHE_FACT_USER_CHALLENGE_TRYCOUNT, getFact("user.challengeCount"));

        internalMap.put(InternalFacts.CACHE_FACT_DEVICE_ID, getFact("device.id"));
        internalMap.put(InternalFacts.CACHE_FACT_USER_ORG, getFact("engine.orgId"));
        internalMap.put(InternalFacts.CACHE_FACT_USER_ID, getFact("user.id"));
        internalMap.put(InternalFacts.CACHE_FACT_HIST_PREV_BROWSER_UAS, getFact("device.print.userAgent.previous.value"));

        // This key is written again below, from the same fact path, when source coordinates exist.
        internalMap.put(InternalFacts.CACHE_FACT_SOURCE_IP_COUNTRY_CODE, getFact("user.ip.current.value.location.country.code"));   //Source IP country code
        internalMap.put(InternalFacts.CACHE_FACT_SOURCE_IP_STATE_CODE, getFact("user.ip.current.value.location.region"));

        internalMap.put(InternalFacts.CACHE_FACT_EFN_IP_RISK, getFact("device.ip.current.value.efraud.riskScore"));
        internalMap.put(InternalFacts.CACHE_FACT_EFN_IP_EXPIRE_DATE, getFact("device.ip.current.value.efraud.expiryDate"));
        internalMap.put(InternalFacts.CACHE_FACT_EFN_ENABLED, getFact("predictor.eFraudNetworkEnabled"));
        internalMap.put(InternalFacts.CACHE_FACT_BROWSER_SCREEN, getFact("device.print.display"));
        internalMap.put(InternalFacts.CACHE_FACT_DEVICE_USER_COUNT, getFact("user.deviceCount"));
        internalMap.put(InternalFacts.CACHE_FACT_USER_DEVICE_COUNT, getFact("device.userCount"));
        
        internalMap.put(InternalFacts.CACHE_FACT_BROWSER_JAVA_NOT_ENABLED, getFact("device.print.java"));
        internalMap.put(InternalFacts.CACHE_FACT_BROWSER_JAVASCRIPT_NOT_ENABLED, getFact("device.print.javascript"));
        internalMap.put(InternalFacts.CACHE_FACT_USER_NEW_COOKIE, getFact("device.source.bound"));
        
        internalMap.put(InternalFacts.CACHE_FACT_DEVICE_AGE, getFact("device.age"));
        internalMap.put(InternalFacts.CACHE_FACT_DEVICE_RECOVERED, getFact("device.source.recoveryMatches"));
        internalMap.put(InternalFacts.CACHE_FACT_DEVICE_RECOVERY_CONFIDENCE, getFact("device.source.recoveryConfidence"));
        
        internalMap.put(InternalFacts.CACHE_FACT_BROWSER_COOKIES_NOT_EN, getFact("device.print.cookiesSuppressed"));
        internalMap.put(InternalFacts.CACHE_FACT_SOURCE_IP_ANONYMOUS, getFact("user.ip.current.value.network.routingType"));
        internalMap.put(InternalFacts.CACHE_FACT_BROWSER_LANGUAGE, getFact("device.print.language.current.value"));

        // The four dates are stored only when present, so for them a missing fact means a missing
        // key rather than a null value. A value that is not a Date throws ClassCastException,
        // which analyze catches.
        Date eventDate = (Date)getFact( "engine.eventTimestamp" );
        if (eventDate != null) internalMap.put(InternalFacts.CACHE_FACT_EVENT_DATE, eventDate);
        Date acctDate = (Date)getFact( "user.account.dateOpened" );
        if (acctDate != null) internalMap.put(InternalFacts.CACHE_FACT_USER_ACCOUNT_DATEOPENED, acctDate);
        Date otherAcctData = (Date)getFact( "transaction.current.event.current.transfer.other.dateOpened" );
        if (otherAcctData != null) internalMap.put(InternalFacts.CACHE_FACT_PAYEE_ACCOUNT_DATEOPENED, otherAcctData);
        Date enrollDate = (Date)getFact( "user.account.dateRegisteredOnlineBanking" );
        if (enrollDate != null) internalMap.put(InternalFacts.CACHE_FACT_USER_ACCOUNT_DATE_REGISTERED, enrollDate);
        
        // Fall back to the flash token when there is no cookie token
        String cookie = (String)getFact( "device.source.cookie.token" );
        // When Utils.isNull accepts the cookie token, the flash token is used instead. If the
        // flash token is null too, an empty string is stored.
        if ( Utils.isNull( cookie ))
            cookie = getFact("device.source.flash.token")==null?"":(String)getFact("device.source.flash.token");
        
        internalMap.put(InternalFacts.CACHE_FACT_COOKIE, cookie);

        // The payee id is stored only when Utils.isNotNull accepts it; otherwise predictors find
        // no key at all.
        String payeeAccNum = (String)getFact( "transaction.current.event.current.transfer.other.id" );
        if (Utils.isNotNull(payeeAccNum))
            internalMap.put(InternalFacts.CACHE_FACT_PAYEE, payeeAccNum);

        // The event's own timestamp takes precedence. Otherwise the current time is stored and,
        // when there is an event, written back to it so the event and the map hold the same
        // instant.
        if (pendingEvent != null && pendingEvent.getTimestamp() != null) {            
        	internalMap.put(InternalFacts.CACHE_FACT_SYSTEM_TIMESTAMP, pendingEvent.getTimestamp());
        } else {
            java.util.Date timestamp = new java.util.Date(System.currentTimeMillis());
            internalMap.put(InternalFacts.CACHE_FACT_SYSTEM_TIMESTAMP, timestamp );
            
            if (pendingEvent != null) {
                pendingEvent.setTimestamp(timestamp);
            }
        }

        // A missing ISP id is recorded as ISP 0 with the not-located flag true. Any present id,
        // including 0 itself, sets the flag false.
        Integer ispId = (Integer)getFact( "user.ip.current.value.isp.id");
        if ( ispId == null ) {
            internalMap.put( InternalFacts.CACHE_FACT_SOURCE_IP_ISP, new Integer(0));
            internalMap.put( InternalFacts.CACHE_FACT_SOURCE_IP_NOT_LOCATED, new Boolean(true ));
        } else {
            internalMap.put( InternalFacts.CACHE_FACT_SOURCE_IP_ISP, ispId);
            internalMap.put( InternalFacts.CACHE_FACT_SOURCE_IP_NOT_LOCATED, new Boolean( false ));
        }

        GeoIpProvider geoProvider = null;
        // With no provider, an empty GeoIpData is used so the coordinate overrides below still
        // have an object to fill.
        geoProvider = GeoIpProviderFactory.getInstance();

        GeoIpData sgip = null;
        if (geoProvider != null) {
            sgip = geoProvider.getGeoIpData( ( String )getFact( "user.ip.current.value.address" ));
        } else {
            sgip = new GeoIpData();
        }

        Float sourceLat = (Float)getFact( "user.ip.current.value.location.coords.latitude");
        Float sourceLon = (Float)getFact( "user.ip.current.value.location.coords.longitude");
	    String countryCode = (String)getFact( "user.ip.current.value.location.country.code");
        String city = (String)getFact( "user.ip.current.value.location.city");
       
        // The source geo object, its latitude and longitude, and the country code are stored only
        // when both coordinates are present. In that case the fact's country and city replace what
        // the provider returned for the address, even when they are null.
        if ((sourceLat!= null)&&(sourceLon!=null)) {
        	sgip.setLatitude(sourceLat);
        	internalMap.put(InternalFacts.CACHE_FACT_IP_LAT, sourceLat );
        	sgip.setLongitude(sourceLon);
        	internalMap.put(InternalFacts.CACHE_FACT_IP_LON, sourceLon );
        	sgip.setCountry( countryCode );
        	internalMap.put( InternalFacts.CACHE_FACT_SOURCE_IP_COUNTRY_CODE, countryCode );
        	sgip.setCity(city);
        	internalMap.put( InternalFacts.CACHE_FACT_SOURCE_IP_GEO, sgip );
        } else logger.debug("could not create source geo fact");

        GeoIpData cgip = null;
	    if (geoProvider != null) {
	    	// The same provider lookup as for the source IP, applied to the address tied to the
	    	// cookie.
	    	cgip = geoProvider.getGeoIpData( ( String )getFact( "user.cookieIp.current.value.address" ));
	    } else {
	    	cgip = new GeoIpData();
	    }

        Float cookieLat = (Float)getFact( "user.cookieIp.current.value.location.coords.latitude");
        Float cookieLon = (Float)getFact( "user.cookieIp.current.value.location.coords.longitude");
	    String cookieCountryCode = (String)getFact( "user.cookieIp.current.value.location.country.code");
        String cookieCity = (String)getFact( "user.cookieIp.current.value.location.city");


        // Cookie geo keys follow the same both-or-nothing rule as the source keys. If either
        // coordinate is missing, none of the four cookie keys is written.
        if ((cookieLat!= null)&&(cookieLon!=null)) {

        	cgip.setLatitude(cookieLat);
        	internalMap.put(InternalFacts.CACHE_FACT_COOKIE_LAT, cookieLat );
        	cgip.setLongitude(cookieLon);
        	internalMap.put(InternalFacts.CACHE_FACT_COOKIE_LON, cookieLon );
        	cgip.setCountry( cookieCountryCode );
        	internalMap.put( InternalFacts.CACHE_FACT_COOKIE_IP_COUNTRY_CODE, cookieCountryCode );
        	cgip.setCity(cookieCity);
        	internalMap.put( InternalFacts.CACHE_FACT_COOKIE_IP_GEO, cgip );
        } else logger.debug("could not create cookie geo fact");

        // Without a user history object, none of the user history keys below are written. The
        // device history is handled separately further down.
        History histU = (History)getFact("user.legacyHistory");
        History histD = (History)getFact("device.legacyHistory");

        if (histU != null){
        	// getAll is called twice because an iterator can be walked only once. This first one
        	// is stored untouched for later readers, and the second is consumed by the average.
        	Iterator userIPH  = histU.getAll("unmapped.hist_source_geoip");
	        if ( userIPH != null ) {
                internalMap.put(InternalFacts.CACHE_FACT_HIST_ALL_USER_IP_GEO, userIPH);
	        }

	        Iterator userIPH_new  = histU.getAll("unmapped.hist_source_geoip");
	        // When no history entry has usable coordinates, the current source GeoIpData stands in
	        // as the average, even if the coordinate block above did not fill it.
	        GeoIpData aGip = calcAvgSourceIPGeo( userIPH_new );
	        if ( aGip != null ) {
                internalMap.put(InternalFacts.CACHE_FACT_HIST_AVG_SOURCE_GEO, aGip );
	        } else {
                internalMap.put(InternalFacts.CACHE_FACT_HIST_AVG_SOURCE_GEO, sgip );	        	
	        }
	        
	        // Norm, first and last entries of the bound geo history. Each helper stores null when
	        // the entry is missing, has no value or is of another fact type.
	        HistoryFact hff = histU.getNorm("unmapped.hist_bound_geoip");
	        assertBoundHistGeoFact(hff, InternalFacts.CACHE_FACT_HIST_NORM_COOKIE_GEO);
	        hff = histU.getFirst("unmapped.hist_bound_geoip");
	        assertBoundHistGeoFact(hff, InternalFacts.CACHE_FACT_HIST_FIRST_COOKIE_GEO);
	        hff = histU.getLast("unmapped.hist_bound_geoip");
	        assertBoundHistGeoFact(hff, InternalFacts.CACHE_FACT_HIST_PREV_COOKIE_GEO);

	        hff = histU.getNorm("unmapped.hist_source_geoip");
	        assertSourceHistGeoFact(hff, InternalFacts.CACHE_FACT_HIST_NORM_SOURCE_GEO);
	        
	        // The timestamp below is taken whenever a last entry exists, even if that entry is not
	        // a source geo fact and the geo key was set to null.
	        hff = histU.getLast("unmapped.hist_source_geoip");
	        assertSourceHistGeoFact(hff, InternalFacts.CACHE_FACT_HIST_PREV_SOURCE_GEO);
	        if (hff != null) {
	        	internalMap.put(InternalFacts.CACHE_FACT_HIST_PREV_SOURCE_IP_TIMESTAMP, hff.getLastAccess());
	        }

	        hff = histU.getFirst("unmapped.hist_source_geoip");
	        assertSourceHistGeoFact(hff, InternalFacts.CACHE_FACT_HIST_FIRST_SOURCE_GEO);
	        
	        // The user-agent and screen helpers store an Integer, 0 when the entry is unusable.
	        // The language and timezone helpers store a String or a Float, null in that case.
	        hff = histU.getNorm("unmapped.hist_user_agent_hash");
	        assertHistUASFact(hff, InternalFacts.CACHE_FACT_HIST_NORM_BROWSER_UAS);
	        
	        hff = histU.getNorm("unmapped.hist_browser_language");
	        assertHistLanguageFact(hff, InternalFacts.CACHE_FACT_HIST_NORM_BROWSER_LANGUAGE);
	        hff = histU.getLast("unmapped.hist_browser_language");
	        assertHistLanguageFact(hff, InternalFacts.CACHE_FACT_HIST_PREV_BROWSER_LANGUAGE);
	        
	        hff = histU.getLast("unmapped.hist_browser_timezone");
	        assertHistTimezoneFact(hff, InternalFacts.CACHE_FACT_HIST_PREV_BROWSER_TIMEZONE);
	        hff = histU.getNorm("unmapped.hist_browser_timezone");
	        assertHistTimezoneFact(hff, InternalFacts.CACHE_FACT_HIST_NORM_BROWSER_TIMEZONE);
	        
	        hff = histU.getNorm("unmapped.hist_screen_settings_hash");
	        assertHistScreenFact(hff, InternalFacts.CACHE_FACT_HIST_NORM_BROWSER_SCREEN);
	        hff = histU.getLast("unmapped.hist_screen_settings_hash");
	        assertHistScreenFact(hff, InternalFacts.CACHE_FACT_HIST_PREV_BROWSER_SCREEN);
        }

        // Only the full source geo iterator is taken from the device history.
        if (histD != null) {
        	Iterator devIPH  = histD.getAll("unmapped.hist_source_geoip");
	        if ( devIPH != null ) {
                internalMap.put(InternalFacts.CACHE_FACT_HIST_ALL_DEVICE_IP_GEO, devIPH);
	        }
        }

        PassMarkDeviceForensics.RequestFacts deviceFromToken=null;

        // The device object is cast to the device implementation class and then to the forensics
        // interface. Any other object type throws ClassCastException, which ends this call through
        // analyze's catch.
        if (internalMap.get("device.legacyObject")!=null){
            PassMarkDevice pmd=(PassMarkDeviceImpl)(internalMap.get("device.legacyObject"));
            PassMarkDeviceForensics pmdfObj = (PassMarkDeviceForensics)pmd;
            deviceFromToken = pmdfObj.getLastFacts();
        }

        // The emulator and compromised flags are cached whether or not the request turns out to be
        // mobile.
        internalMap.put("device.source.mobile.EmulatorValue", getFact("device.source.mobile.EmulatorValue"));
		internalMap.put("device.source.mobile.CompromisedValue",getFact("device.source.mobile.CompromisedValue"));
        String simId=null;
        String phoneNo=null;
        String hardwareId=null;
        String otherId=null;
        String channelIndicator=null;

        // Without a device object or its last request facts, all five identifiers stay null for
        // the mobile check below.
        if (deviceFromToken!=null){
         simId= deviceFromToken.getSimId();
         phoneNo = deviceFromToken.getPhoneNumber();
         hardwareId=deviceFromToken.getHardwareId();
         otherId = deviceFromToken.getOtherId();
         channelIndicator = deviceFromToken.getChannelIndicatorType();
        }

        // Reads only the current and previous user-agent entries cached above.
        UASInfoDerivation(internalMap);
        String uas = (String)internalMap.get(InternalFacts.CACHE_FACT_BROWSER_UAS);

        // The five token identifiers and the current user agent choose the branch: the mobile
        // analyzer for app requests, otherwise the device-print analyzer with the pending event
        // and the replace map. Both branches look up the model loader and throw if it is missing.
        if (PassMarkDeviceImpl.isMobileApp(simId, phoneNo, hardwareId, otherId, channelIndicator, uas)) {
        	mobileMatchDevices(internalMap);
		}
	    else{
        	fingerNotMatchDev(internalMap, pendingEvent);
        }

		// Written after the branch above, so neither analyzer sees this entry. The pre-risk
		// predictors in analyze do see it.
		internalMap.put("trx.rdpTrojanStatus",getFact("trx.rdpTrojanStatus"));

	}
	
	
	/**
	 * Averages latitude and longitude over source geo history entries. It skips other fact types,
	 * facts without a value, null coordinates and any pair containing NaN, and returns null for a
	 * null iterator or when nothing was counted. For entries (10,20), (NaN,5) and (30,40), the NaN
	 * pair is skipped, the sums are 40 and 60 over two entries, and the result is (20,30).
	 */
	private GeoIpData calcAvgSourceIPGeo(Iterator userIPH) {
		if (userIPH == null){ return null;}

		float averageLat = 0;
		float averageLon = 0;
		int i = 0;
        while ( (userIPH != null) && ( userIPH.hasNext() ) ) {
        	HistoryFact tmpSIP = (HistoryFact)userIPH.next();
        	SourceGeoIpFact sgipf = getSourceGeoIpFact(tmpSIP);
        	GeoIpData geo = null;           	
        	if ( (sgipf != null) && (sgipf.hasValue())) {
        		geo = (GeoIpData)sgipf.getValue();
        		CoordinateColumn.Coordinate coord = geo.getCoordinate();
        		if (coord != null) {
	                if ((!Float.isNaN(coord.getLatitude()) && (!Float.isNaN(coord.getLongitude())))){
	    	                averageLat +=  coord.getLatitude();
	    	                averageLon +=  coord.getLongitude();
	    	                i++;
	    	        }
        		} else logger.info("Null coordinates for IP Address "+geo.getAddress());
        	}
        }
        
        // Dividing only when at least one entry was counted avoids a 0/0 NaN result. The returned
        // object carries just latitude and longitude, with no country or city.
        if (i != 0){
        	averageLat = averageLat/i;
        	averageLon = averageLon/i;
        	GeoIpData aGip = new GeoIpData();
        	aGip.setLatitude(averageLat);
        	aGip.setLongitude(averageLon);
        	return aGip;
        } else return null;
	}

	/**
	 * Stores the hashCode of the user-agent history fact object under assertName, or 0 when the
	 * fact is missing, of another type or has no value.
	 */
	private void assertHistUASFact(HistoryFact hff, String assertName) {
        UserAgentHashFact nuas = getUserAgentFact(hff);
        int normUAS = 0;
        if ( ( nuas != null ) && ( nuas.hasValue())) {
            normUAS = nuas.hashCode();
        }
        internalMap.put(assertName, new Integer(normUAS));		
	}

	/**
	 * Stores the GeoIpData of a source geo history fact, or null when the fact is missing, of
	 * another type or has no value.
	 */
	private void assertSourceHistGeoFact(HistoryFact hff, String assertName) {
        SourceGeoIpFact hf = getSourceGeoIpFact(hff);
        GeoIpData geo = null;           	
        if ( ( hf != null ) && ( hf.hasValue())) {
            geo = hf.getValue();
        }
        internalMap.put(assertName, geo);		
	}	
	/**
	 * Same as the source variant, but for bound geo history facts.
	 */
	private void assertBoundHistGeoFact(HistoryFact hff, String assertName) {
        BoundGeoIpFact hf = getBoundGeoIpFact(hff);
        GeoIpData geo = null;           	
        if ( ( hf != null ) && ( hf.hasValue())) {
            geo = hf.getValue();
        }
        internalMap.put(assertName, geo);		
	}
	/**
	 * Stores the timezone value boxed as a Float, or null when the fact is missing, of another
	 * type or has no value.
	 */
	private void assertHistTimezoneFact(HistoryFact hff, String assertName) {
        BrowserTimezoneFact tz = getBrowserTimezoneFact(hff);
        Float normtz = null;
        if ( ( tz != null ) && ( tz.hasValue())) {
            normtz = new Float(tz.getValue());
        }
        internalMap.put(assertName, normtz);		
	}

	/**
	 * Stores the language value as a String, or null when the fact is missing, of another type or
	 * has no value.
	 */
	private void assertHistLanguageFact(HistoryFact hff, String assertName) {
        BrowserLanguageFact nbl = getBrowserLanguageFact(hff);
        String normLang = null;
        if ( ( nbl != null )  && ( nbl.hasValue() )){
            normLang = (String)nbl.getValue();
        }
        internalMap.put(assertName, normLang);		
	}

	/**
	 * Stores the hashCode of the screen-settings history fact object, or 0 when the fact is
	 * missing, of another type or has no value.
	 */
	private void assertHistScreenFact(HistoryFact hff, String assertName) {	
        ScreenSettingsHashFact sc = getScreenSettingsHashFact(hff);
        int screenHash = 0;
        if ( ( sc != null ) && ( sc.hasValue() )){
            screenHash = sc.hashCode();
        }
        internalMap.put(assertName, new Integer(screenHash));		
	}

	/**
	 * Narrows a history fact to this subtype by instanceof. It returns null for null input or any
	 * other type, so callers need only one null check; the other narrowing helpers below follow
	 * the same pattern.
	 */
	private BrowserTimezoneFact getBrowserTimezoneFact(HistoryFact hff) {
        BrowserTimezoneFact temp = null;
        if (hff instanceof BrowserTimezoneFact) {
            temp = (BrowserTimezoneFact) hff;
        }
        return temp;
	}

	/**
	 * Map facts are replaced by the underlying Collections of key and value pairs.
	 * 
	 * @param incomingFacts Map
	 * @param name String
	 */
    private void forensicRiskMapToMap(final Map incomingFacts, String name) {
        // Replaces the named entry in place with its plain risk map, and logs an error when the
        // entry is absent or null. The value must be a ForensicRiskMap, so running this on an
        // already converted entry throws ClassCastException.
        if (incomingFacts.get(name) != null) {
            ForensicRiskMap frm = (ForensicRiskMap)incomingFacts.get( name );
            if ( frm != null ) {
                Map mp = frm.getRiskMap();
                incomingFacts.put( name, mp );
            }
        } else {
            logger.error("config map: "+name+ " is null");
        }
    }


	/**
	 * This method replaces List facts by their underlying listed entries.
	 * 
	 * @param incomingFacts Map
	 * @param name String
	 */
    private void forensicListToList(final Map incomingFacts, String name) {
        // Replaces the named ForensicList entry with its listed entries, and logs an error when
        // the entry is absent. It has the same once-per-clear rule as the map conversion.
        if (incomingFacts.get(name) != null) {
            ForensicList fl = (ForensicList)incomingFacts.get(name);
            if ( fl != null ) {
                List l = fl.getListedEntries();
                incomingFacts.put(name, l);
            }
        } else {
            logger.error("config list: "+name+ " is null");
        }
    }

    /**
     * Returns the parameter value, or the default value if it is not set.  
     * 
     * @param name String
     * @param defaultVal String
     * 
     * @return string - the named value or the default value
     * 
     * @see ClassFreeConfigs#getString(String, String)
     */
    protected String getParamValue( String name, String defaultVal ) {
        // paramVals is built in loadBaseConfigValues, so this helper works only after that step
        // has run in the current analyze call.
        return paramVals.getString( name, defaultVal );
    }



    /**
     * Retrieves the temporary fact whose name is provided.
     * 
     * @param name String
     * 
     * @return Object - whatever is in the fact or null if nothing is there
     */
    protected Object getFact( String name ) {
        // Returns null when no facts are set, when the path is malformed or when the fact is not
        // found. Those two exceptions are only logged at debug level; any other exception from
        // getValue propagates to the caller.
        Object fact = null;

        if (incomingFacts != null) {
            try {
                fact = incomingFacts.getValue(name);
            } catch (PathException e) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Fact path error : " + e.getMessage());
                }
            } catch (NotFoundException e) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Fact not found : " + e.getMessage());
                }
            }
        }
        return fact;
    }

	private SourceGeoIpFact getSourceGeoIpFact(HistoryFact hff) {
        SourceGeoIpFact temp = null;
        if (hff instanceof SourceGeoIpFact) {
            temp = (SourceGeoIpFact) hff;
        }
        return temp;
	}

	private BoundGeoIpFact getBoundGeoIpFact(HistoryFact hff) {
        BoundGeoIpFact temp = null;
        if (hff instanceof BoundGeoIpFact) {
            temp = (BoundGeoIpFact) hff;
        }
        return temp;
	}


	 /*
	    * Converts a history fact to a UserAgent fact.
	    *
	    * @param hff The history fact in hand
	    *
	    * @return The UserAgent object held by the history fact object, or null.
	    *
	    */

	private UserAgentHashFact getUserAgentFact(HistoryFact hff) {
        UserAgentHashFact temp = null;
        if (hff instanceof UserAgentHashFact) {
            temp = (UserAgentHashFact) hff;
        }
        return temp;
	}

	private BrowserLanguageFact getBrowserLanguageFact(HistoryFact hff) {
        BrowserLanguageFact temp = null;
        if (hff instanceof BrowserLanguageFact) {
            temp = (BrowserLanguageFact) hff;
        }
        return temp;
	}


	private ScreenSettingsHashFact getScreenSettingsHashFact(HistoryFact hff) {
	    ScreenSettingsHashFact temp = null;
	    if ( hff instanceof ScreenSettingsHashFact ) {
	        temp = ( ScreenSettingsHashFact )hff;
	    }
	    return temp;
	}

    /**
     * Runs HeaderAnalyzer only when both the current and the previous user-agent strings are
     * present in the map.
     */
    private void UASInfoDerivation(Map incomingFacts){

	  String uas = (String)incomingFacts.get(InternalFacts.CACHE_FACT_BROWSER_UAS);
	  String huas = (String)incomingFacts.get(InternalFacts.CACHE_FACT_HIST_PREV_BROWSER_UAS);
      if (uas!=null && huas!=null) {
          HeaderAnalyzer han = new HeaderAnalyzer();
          han.analyzeHeaders(huas, uas);
      }
    }


   /**
    * Runs the default device print risk analyzer from the configured model loader.
    */

    public void fingerNotMatchDev(Map internalMap, Event pendingEvent) throws PassMarkConfigException{
        ModelLoader models = (ModelLoader) configLookup.lookupObject("fpModelLoader", null);
		if(models==null){
            alarmEvent(AlarmLogger.CONFIG, "ModelLoader missing from forensic configuration");
            logger.error("ModelLoader missing from configuration");

            throw new PassMarkConfigException("ModelLoader missing from configuration");
        }

		// Uses the analyzer registered as devicePrint. It is given the field's ForensicRiskMap
		// form of the replace map, not internalMap's plain copy.
		DeviceprintRiskAnalyzer analyzer=models.getDeviceprintRiskAnalyzer( "devicePrint" );
        analyzer.analyze(internalMap, pendingEvent, devicePrintReplaceMap);

    }


    /**
     * Loads the system configuration from the configuration file.
     * 
     * @throws PassMarkException
     * 
     * @see com.taldania.config.lookup.ConfigLookupManager#getConfigLookup()
     */
    private void loadBaseConfigValues() throws PassMarkException {
		//get the session and look up the user.

		PassMarkUser pmUser = null;
		// Reset so an org from an earlier call never carries into this one. It stays null when the
		// session id, the cached session or its user is missing.
		orgName = null;
        if (incomingFacts != null ) {
            // The session id is read from the fact named id and resolved through the system's
            // session cache.
            String sessionID = (String)getFact("id");

            if (sessionID != null) {
                PassMarkSession pmSession = pmSystem.getCachedSessionById(sessionID);

                if (pmSession != null) {
                    pmUser = pmSession.getUser();

                    if (pmUser != null) {
                        //set the org name.

                        orgName = pmUser.getUserKey().getOrgName();

                    }

                } else {
                    logger.debug("****invalid session id****");
                }

            } else {
                logger.debug("****pmSessionfact is null****");
            }

            // With facts present, the lookup is chosen per user, and null is passed when no user
            // was found. With no facts at all, the no-argument lookup is used.
            ConfigLookupManager cfgMgr = pmSystem.getConfigLookupManager();
            if (cfgMgr != null) {
                configLookup = cfgMgr.getConfigLookup(pmUser);
            }
        } else {
            ConfigLookupManager cfgMgr = pmSystem.getConfigLookupManager();
            if (cfgMgr != null) {
                configLookup = cfgMgr.getConfigLookup();
            }
        }

        // configLookup is not cleared at the start of this method, so when the manager is null a
        // lookup from an earlier call is kept. Only a null field stops the call here.
        if (configLookup == null) {
            logger.error("configLookup is null, unable to execute RiskAnalyzer."); 
            throw new PassMarkException("configLookup is null");
        }

        //get the configuration values.
        paramVals = new ClassFreeConfigs( "riskAnalyzerConfig", null );

        if (paramVals == null) {
			alarmEvent(AlarmLogger.CONFIG, "ForensicParameterMap missing from forensic configuration");
			logger.error("ForensicParameterMap missing from configuration");
			throw new PassMarkException(
				"ForensicParameterMap missing from configuration");
		}

		//deal with the spyware facts.

		ForensicList spyNames = (ForensicList)configLookup.lookupObject("spywarelist", null);
		
		// The list is stored before the null check, so a missing list leaves a null entry and then
		// throws. derivePredictors later turns a present list into a plain list.
		internalMap.put(InternalFacts.CONFIG_SPYWARE_LIST, spyNames);
		if ( spyNames == null ) {
		    alarmEvent(AlarmLogger.CONFIG, "spywarelist element missing from forensic settings");
			logger.error("Required spywarelist is missing from the configuration");
			throw new PassMarkException("Required spywarelist is missing from the configuration");
		}

    }

    /**
     * Loads the system configuration from the configuration file.
     * @throws PassMarkException
     * 
     * @see com.taldania.config.lookup.ConfigLookupManager#getConfigLookup()
     */
    protected void loadLocalConfigValues() throws PassMarkException {

		
		// Each of the twelve maps is stored in internalMap before its null check. The first
		// missing one raises a config alarm and throws, leaving the later maps unloaded for this
		// call.
		maxMap     = (ForensicRiskMap)configLookup.lookupObject("MaxMap", null);
		internalMap.put(InternalFacts.CONFIG_MAX_PREDICTOR_MAP, maxMap);
		if ( maxMap == null ) {
			alarmEvent(AlarmLogger.CONFIG, "MaxMap Map element missing from forensic settings");
			logger.error("Required MaxMap Map is missing from the configuration");
			throw new PassMarkException("Required MaxMap Map is missing from the configuration");
		}

		defaultMap     = (ForensicRiskMap)configLookup.lookupObject("DefaultMap", null);
		internalMap.put(InternalFacts.CONFIG_DEFAULT_PREDICTOR_MAP, defaultMap);
		if ( defaultMap == null ) {
			alarmEvent(AlarmLogger.CONFIG, "DefaultMap Map element missing from forensic settings");
			logger.error("Required DefaultMap Map is missing from the configuration");
			throw new PassMarkException("Required DefaultMap Map is missing from the configuration");
		}

		ForensicRiskMap browserLanguageMap = (ForensicRiskMap)configLookup.lookupObject("browserLanguageMap", null);
		internalMap.put(InternalFacts.CONFIG_BROWSER_LANGUAGE_MAP, browserLanguageMap);
		if ( browserLanguageMap == null ) {
			alarmEvent(AlarmLogger.CONFIG, "browserLanguageMap Map element missing from forensic settings");
			logger.error("Required browserLanguageMap Map is missing from the configuration");
			throw new PassMarkException("Required browserLanguageMap Map is missing from the configuration");
		}

		ForensicRiskMap cookieGeoHOFWMap = (ForensicRiskMap)configLookup.lookupObject("cookieGeoHOFWMap", null);
		internalMap.put(InternalFacts.CONFIG_CIP_HOFWR_MAP, cookieGeoHOFWMap);
		if ( cookieGeoHOFWMap == null ) {
    		alarmEvent(AlarmLogger.CONFIG, "cookieGeoHOFWMap Map element missing from forensic settings");
			logger.error("Required cookieGeoHOFWMap Map is missing from the configuration");
			throw new PassMarkException("Required cookieGeoHOFWMap Map is missing from the configuration");
		}

		ForensicRiskMap cookieCountryMap = (ForensicRiskMap)configLookup.lookupObject("cookieCountryMap", null);
		internalMap.put(InternalFacts.CONFIG_COOKIE_CC_RISK_MAP, cookieCountryMap);
		if ( cookieCountryMap == null ) {
			alarmEvent(AlarmLogger.CONFIG, "cookieCountryMap Map element missing from forensic settings");
			logger.error("Required cookieCountryMap Map is missing from the configuration");
			throw new PassMarkException("Required cookieCountryMap Map is missing from the configuration");
		}

		ForensicRiskMap cookieGeoMap = (ForensicRiskMap)configLookup.lookupObject("cookieGeoMap", null);
		internalMap.put(InternalFacts.CONFIG_COOKIE_GEO_MAP, cookieGeoMap);
		if ( cookieGeoMap == null ) {
			alarmEvent(AlarmLogger.CONFIG, "cookieGeoMap Map element missing from forensic settings");
			logger.error("Required cookieGeoMap Map is missing from the configuration");
			throw new PassMarkException("Required cookieGeoMap Map is missing from the configuration");
		}
	
        // Assigned to the field as well as the map, because the device-print branch reads the
        // field after internalMap's copy has been converted.
        devicePrintReplaceMap=(ForensicRiskMap)configLookup.lookupObject("devicePrintReplaceMap", null);
        internalMap.put(InternalFacts.CONFIG_DP_REPLACE_MAP, devicePrintReplaceMap);
        if( devicePrintReplaceMap== null ) {
        	alarmEvent(AlarmLogger.CONFIG, "devicePrintReplaceMap Map element missing from forensic settings");
        	logger.error("Required devicePrintReplaceMap Map is missing from the configuration");
        	throw new PassMarkException("Required devicePrintReplaceMap Map is missing from the configuration");
        }

        ForensicRiskMap sourceGeoHOFWMap = (ForensicRiskMap)configLookup.lookupObject("sourceGeoHOFWMap", null);
        internalMap.put(InternalFacts.CONFIG_SIP_HOFWR_MAP, sourceGeoHOFWMap);
        if ( sourceGeoHOFWMap == null ) {
        	alarmEvent(AlarmLogger.CONFIG, "sourceGeoHOFWMap Map element missing from forensic settings");
        	logger.error("Required sourceGeoHOFWMap Map is missing from the configuration");
        	throw new PassMarkException("Required sourceGeoHOFWMap Map is missing from the configuration");
        }
        ForensicRiskMap sourceCountryMap = (ForensicRiskMap)configLookup.lookupObject("sourceCountryMap", null);
        internalMap.put(InternalFacts.CONFIG_SOURCE_CC_RISK_MAP, sourceCountryMap);
        if ( sourceCountryMap == null ) {
        	alarmEvent(AlarmLogger.CONFIG, "sourceCountryMap Map element missing from forensic settings");
        	logger.error("Required sourceCountryMap Map is missing from the configuration");
        	throw new PassMarkException("Required sourceCountryMap Map is missing from the configuration");
        }

        ForensicRiskMap sourceGeoMap = (ForensicRiskMap)configLookup.lookupObject("sourceGeoMap", null);
        internalMap.put(InternalFacts.CONFIG_SOURCE_GEO_MAP, sourceGeoMap);
        if ( sourceGeoMap == null ) {
        	alarmEvent(AlarmLogger.CONFIG, "sourceGeoMap Map element missing from forensic settings");
        	logger.error("Required sourceGeoMap Map is missing from the configuration");
        	throw new PassMarkException("Required sourceGeoMap Map is missing from the configuration");
        }

        ForensicRiskMap tzRiskMap = (ForensicRiskMap)configLookup.lookupObject("tzRiskMap", null);
        internalMap.put(InternalFacts.CONFIG_TZ_RISK_MAP, tzRiskMap);
        if ( tzRiskMap == null ) {
        	alarmEvent(AlarmLogger.CONFIG, "tzRiskMap Map element missing from forensic settings");
        	logger.error("Required tzRiskMap Map is missing from the configuration");
        	throw new PassMarkException("Required tzRiskMap Map is missing from the configuration");
        }

        ForensicRiskMap UASReplaceMap = (ForensicRiskMap)configLookup.lookupObject("UASReplaceMap", null);
        internalMap.put(InternalFacts.CONFIG_UAS_REPLACE_MAP, UASReplaceMap);
        if ( UASReplaceMap == null ) {
        	alarmEvent(AlarmLogger.CONFIG, "UASReplaceMap Map element missing from forensic settings");
        	logger.error("Required UASReplaceMap Map is missing from the configuration");
        	throw new PassMarkException("Required UASReplaceMap Map is missing from the configuration");
        }

	}
	
	/* (non-Javadoc)
	 * @see com.rsa.csd.api.Analyzer#update(com.rsa.csd.api.facts.Fact, java.lang.Object)
	 */
	public Object update(Fact fact_map, Object risk_state) {
		// There is no follow-up step: update always returns null.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.rsa.csd.api.Analyzer#commit(com.rsa.csd.api.facts.Fact, java.lang.Object)
	 */
	public void commit(Fact fact_map, Object risk_state) {
	}
	
	/* (non-Javadoc)
	 * @see com.rsa.csd.api.Analyzer#notify(com.rsa.csd.api.Analyzer.NotifyInfo)
	 */
	public Object notify(NotifyInfo notify_info) {
		// Notifications are ignored and always answered with null.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.rsa.csd.api.Analyzer#isAsyncEnabled()
	 */
	public boolean isAsyncEnabled() {
		// Reports synchronous operation. setAsyncEnabled ignores its argument, so this value never
		// changes.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.rsa.csd.api.Analyzer#setAsyncEnabled(boolean)
	 */
	public void setAsyncEnabled(boolean enabled) {
	}

	/* (non-Javadoc)
	 * @see com.rsa.csd.api.Analyzer#isWaitForPriors()
	 */
	public boolean isWaitForPriors() {
		// Always false; setWaitForPriors ignores its argument.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.rsa.csd.api.Analyzer#setWaitForPriors(boolean)
	 */
	public void setWaitForPriors(boolean enabled) {

	}

	 /**
	  * No startup work; the per-call load steps in analyze fetch all configuration.
	  */
	 public void systemInit() {
 	 }	
	
    /**
     * Logs an event through the alarm logger. 
     * 
     * @param type EVENT_TYPE
     * @param event String
     */
    public void alarmEvent(AlarmLogger.EVENT_TYPE type, String event) {
      // Writes the type's string form and the message joined by " | " at error level, for example
      // a CONFIG type followed by "tzRiskMap Map element missing from forensic settings".
      alarm.error(type + " | " + event);
    }

	
}
