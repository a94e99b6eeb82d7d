/*
 * Turns a stored device record or an incoming device request into named facts for later rule
 * evaluation. inspect picks a path by the runtime type of its data. A stored device yields
 * identity, registration, history, print, age, user-count and cookie-IP location facts. A request
 * yields IP geolocation, header, user-agent, mobile, phone, device-print, page-DOM, blacklist,
 * script-event and proxy-timing facts. Helpers write through overloaded addFact methods that skip
 * absent values, and the blacklist step reads back facts the DOM step has just written, so that
 * order must hold. The org field, set from outside, selects the configuration region for blacklist
 * lookups.
 */
package com.rsa.csd.forensic.inspectors.impl;

import com.taldania.api.DevicePrint;
import com.taldania.impl.MobileDeviceImpl;
import com.taldania.impl.PassMarkDeviceImpl;
import com.taldania.internalapi.PassMarkDeviceForensics;
import com.taldania.utils.AlarmLogger;
import com.taldania.utils.AppContext;
import com.taldania.utils.Utils;
import com.rsa.csd.api.BrowserEventReportStatus;
import com.rsa.csd.api.ChannelIndicatorType;
import com.rsa.csd.api.CollectionStatus;
import com.rsa.csd.api.GeoLocationUtilsFactory;
import com.rsa.csd.api.History;
import com.rsa.csd.api.PassMarkDevice;
import com.rsa.csd.api.PassMarkDeviceRequest;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.facts.AccessException;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.facts.PathException;
import com.rsa.csd.api.facts.PrimitiveFact;
import com.rsa.csd.api.geoip.GeoIPException;
import com.rsa.csd.api.geoip.GeoIpData;
import com.rsa.csd.api.geoip.GeoIpProvider;
import com.rsa.csd.api.geoip.GeoIpProviderFactory;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.ApplicationConfigService;
import com.rsa.csd.config.interfaces.REConfigService;
import com.rsa.csd.forensic.inspectors.FactInspector;
import com.rsa.csd.monitoring.entities.AlertType;
import com.rsa.csd.monitoring.entities.Event;
import com.rsa.csd.monitoring.service.AlertTypeUtils;
import com.rsa.csd.monitoring.service.Reporter;
import com.rsa.csd.utils.IpUtils;
import com.rsa.csd.utils.SHA1;
import com.rsa.geotools.GeoLocation;
import com.rsa.geotools.IReverseGeoCode;
import com.rsa.geotools.ReverseGeoCodingException;

import java.util.Date;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Holds no state apart from org; each inspect call works only on the Fact it is given and gets
 * configuration and geo services from their factories each time.
 */
public class DeviceInspector implements FactInspector
{
	/**
	 * One million, used in addFactsFromGeoLocation to turn decimal degrees into integers that keep
	 * six decimal places; 12.5 becomes 12500000.
	 */
	private static final double POW_FOR_GEO_LOCATION = Math.pow(10,6); 
	
	private static Logger logger = Logger.getLogger(DeviceInspector.class);
	/**
	 * Region passed to REConfigService in addBlackListFacts; null until setOrg is called.
	 */
	private String org;
	
	/**
	 * Reads the mobile channel indicator setting from the application configuration service on
	 * every call, so a changed setting applies to the next inspection.
	 */
	private boolean isMobileChannelIndicatorEnabled()
	{
		ApplicationConfigService configService = (ApplicationConfigService) GenConfigServiceFactory.createSVCHandler(ApplicationConfigService.class);
		return configService.getMobileChannelIndicator();
	}
	
	/**
	 * Raises an event of alert type "mci_misused" through the repetition-filtered reporter.
	 * Nothing is sent when the reporter or alert type is null, and any exception while looking up
	 * beans or reporting is logged rather than rethrown, so a failure here never stops inspect.
	 * Host, site and component are fixed literals.
	 */
	private void notifyMobileIndicatorMissusedEvent()
	{
		try {
			Reporter reporter = (Reporter)AppContext.getOptionalBean("repetitionFilteredReporter");    		    		
			AlertTypeUtils alertTypeUtils = (AlertTypeUtils)AppContext.getOptionalBean("alertTypeUtils");
			AlertType alertType = alertTypeUtils.getAlertType("mci_misused");
			if (reporter != null && alertType != null){
				Event event = new Event();
				event.setEventTime(new Date());
				event.setAlertType(alertType);
				event.setHostId("hostId");
				event.setSite("site");
				event.setComponent("AA");
				reporter.notifyEvent(event);
			}
		}
		catch (Exception e){
			logger.error("Unable to notify event mci_misused: " + e.getMessage());
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.rsa.csd.forensic.inspectors.FactInspector#inspect(com.rsa.csd.api.facts.Fact, java.lang.Object)
	 */
	@SuppressWarnings("null")
	@Override
	public boolean inspect(Fact facts, Object data)
	{
		// Grows only in the non-aggregator device branch, so inspect returns true only once that
		// branch has reached the age facts; a device request never yields true.
		int changes=0;
		try
		{			
			// A null data returns false before any fact is written.
			if (data == null) {
				logger.debug("Passed data to be inspected is null.");
				return false;
			}
			
			// A stored device object and a device request take separate paths; data of any other
			// type adds nothing and returns false.
			if (data instanceof com.taldania.impl.PassMarkDeviceImpl)
			{
				PassMarkDeviceImpl device = (PassMarkDeviceImpl) data;
				
				String deviceID = device.getDeviceID();
				if (Utils.isNotNull(deviceID)){
					// A mobile device writes its ID under the mobile key, while any other device
					// writes it under both the device and cookie keys; both write trx.pmId. The
					// misuse event fires when a mobile device arrives while the channel indicator
					// setting is off.
					if( device instanceof com.taldania.impl.MobileDeviceImpl){
						logger.debug("Adding Mobile Device ID to forensic facts");
						facts.add("device.source.mobile.deviceId", deviceID);
						facts.add("trx.pmId", deviceID);
						// check the channel indicator config
						if (!isMobileChannelIndicatorEnabled()){
							notifyMobileIndicatorMissusedEvent();
						}
					}
					else{
						logger.debug("Adding Device ID to forensic facts");
						facts.add("device.id", deviceID);
						facts.add("device.source.cookie.id", deviceID);
						facts.add("trx.pmId", deviceID);
					}
				}
				
				// One of device.unregistered or device.source.bound is added for each device
				// reaching this point.
				if(device.isStatus( PassMarkDevice.UNREGISTERED))
				{
					logger.debug("Forensic Fact: Device Unregistered");
					facts.add("device.unregistered", PassMarkDevice.UNREGISTERED);
				}	
				else{
					 facts.add("device.source.bound", Boolean.TRUE); 
				}
				
				// The whole access history goes in as a single fact when present.
				History deviceHistory = device.getAccessHistory();
				if (deviceHistory != null){
					facts.add("device.legacyHistory", deviceHistory);
				}
										
				/* Aggregator devices are left out of the rest of the analysis */
				if (!device.isStatus(PassMarkDevice.AGGREGATOR))
				{
					// The legacy object, prints, age, user count and cookie-IP location are added
					// only for non-aggregator devices.
					facts.add("device.legacyObject", device);
					
					/* Get device facts */
					PassMarkDeviceForensics.RequestFacts lastFacts = device.getLastFacts();
					// Either record may be null on its own, so each is checked separately below.
					PassMarkDeviceForensics.RequestFacts firstFacts = device.getFirstFacts();
								
					/* Last Facts (if exists) */
					if( lastFacts != null )
					{
						logger.debug("Forensic Fact: Retrieving Last Facts");

						DevicePrint lastDeviceprint = (DevicePrint)lastFacts.getDevicePrint();
						facts.add("device.print.legacyPrevious", lastDeviceprint);
						// The previous user agent is added as it stands, and its short hash only
						// when the header passes Utils.isNotNull. addUserAgentFacts hashes the
						// current user agent with the same call, so the two hashes can be
						// compared.
						facts.add("device.print.userAgent.previous.value", lastFacts.getHeaderUserAgent());
						if (Utils.isNotNull(lastFacts.getHeaderUserAgent())) {
							facts.add("device.print.userAgentHash.previous.value", SHA1.SHA1Encoded( lastFacts.getHeaderUserAgent(),
									1, SHA1.SHORT_HASH_REDUCTION ));
						}
					}

					/* First Facts (if exists) */
		
					if( firstFacts != null ){
						logger.debug("Forensic Fact: Retrieving First Facts");
						DevicePrint firstDeviceprint = (DevicePrint)firstFacts.getDevicePrint();
						facts.add("device.print.legacyFirst", firstDeviceprint);
					}
					
					/* Add device age in milliseconds */
					Long deviceAge = device.getAge();
					facts.add("device.age", deviceAge);
					// changes grows by three here and by one after the user count, so a full pass
					// through this branch reaches four.
					changes+=3;
					
					/* Adding Device Age in days */
					Long deviceAgeInDays = deviceAge/(1000*60*60*24);
					// Long division by 86400000 ms truncates: an age of 172800000 ms gives 2 days,
					// and 86399999 ms gives 0.
					facts.add("device.age.in.days", deviceAgeInDays);
					
					/* Adding userCount fact */
					Integer bindingCount = new Integer (device.getBindingCount());
					facts.add("device.userCount", bindingCount);
					changes++;
	
					/*
					 * Get Cookie IP Geo Location information IF possible
					 */
					String cip = device.getCreateIP();
					GeoIpProvider geoProvider = null;
					// Looks up the IP recorded when the device was created. With no provider
					// configured, only a warning is logged and no cookie-IP facts are added.
					geoProvider= GeoIpProviderFactory.getInstance();
					
					GeoIpData cgip = null;
					if (geoProvider == null) {
						logger.warn( "No GeoIpProvider configured for system - cannot do geolocation" );
					} 
					else{
						cgip = geoProvider.getGeoIpData(cip);
					
						// The coordinates are parsed inside their own try. A malformed latitude
						// therefore skips the longitude too, while a latitude already added stays.
						// Country, city and address are added in either case.
						if (cgip != null) {						
						  try { 	
							  String lat = cgip.getLatitude();
						      if (Utils.isNotNull(lat))
							  facts.add("user.cookieIp.current.value.location.coords.latitude", new Float(Float.parseFloat (lat))); 
							  
						      String lon = cgip.getLongitude();
						      if (Utils.isNotNull(lon))
							  facts.add("user.cookieIp.current.value.location.coords.longitude", new Float(Float.parseFloat(lon))); 
						  } 
							
						catch (Exception e) { logger.warn("error parsing cookie ip"+e);
						  }
						  
						  facts.add("user.cookieIp.current.value.location.country.code", cgip.getCountry() );
						  facts.add("user.cookieIp.current.value.location.city", cgip.getCity());
						  facts.add("user.cookieIp.current.value.address", cgip.getAddress()); 
						  
						  logger.debug("Adding Cookie IP Geo to forensic facts"); 
						}
					}
				}
			}
			else if (data instanceof PassMarkDeviceRequest)
			{
				PassMarkDeviceRequest deviceRequest = (PassMarkDeviceRequest) data;

				// The request IP drives the address, class and geolocation facts in
				// populateInetFacts. A GeoIPException there reaches inspect as a PassMarkException
				// and is caught below, and the facts written before it stay in place.
				String ipaddress = deviceRequest.get("ipAddress");
				if (Utils.isNotNull(ipaddress))
					populateInetFacts(facts, ipaddress);

				// Cookie and flash tokens are added only when each passes Utils.isNotNull.
				String cookieToken = deviceRequest.get("cookieToken");
				if (Utils.isNotNull(cookieToken))
					facts.add("device.source.cookie.token", cookieToken);

				String fsoToken = deviceRequest.get("fsoToken");
				if (Utils.isNotNull(fsoToken))
					facts.add("device.source.flash.token", fsoToken);

				addUserAgentFacts(facts, deviceRequest);

				String referrer = deviceRequest.get("http-referer");
				if (Utils.isNotNull(referrer))
				  facts.add("device.header.httpReferrer", referrer);

				String httpAcceptLanguage = deviceRequest.get("http-accept-lang");
				if (Utils.isNotNull(httpAcceptLanguage))
				  facts.add("device.header.httpAcceptLanguage", httpAcceptLanguage);

				String httpAccept = deviceRequest.get("http-accept");
				if (Utils.isNotNull(httpAccept)) {
					facts.add("device.header.httpAccept", httpAccept);
					// The accept header is stored both raw and as a short hash made with the same
					// SHA1.SHA1Encoded arguments as the other short hashes.
					facts.add("device.header.httpAcceptShortHash", SHA1.SHA1Encoded( httpAccept, 1, SHA1.SHORT_HASH_REDUCTION ));
				}
				
				// Addition Facts for Mobile Devices	
				addFactsFromMobileDevice(facts, deviceRequest);
				
				String clientUserCookie = deviceRequest.get("clientGenCookie");
					
				// Goes straight to facts.add with no presence check.
				facts.add("device.source.client.cookie", clientUserCookie);				
															
				// The phone ID is built from countryCode, areaCode (if present), phoneNumber and, if
				// present, extension, joined in that order. "1", "212" and "5550100" become "12125550100".
				// Nothing is added unless both phoneNumber and countryCode are present.
				if(Utils.isNotNull(deviceRequest.get("phoneNumber"))){
					logger.debug("Non NULL phone no found ..Setting it in fact");
					String phoneNo =deviceRequest.get("countryCode");
					if(Utils.isNotNull(phoneNo)){
						if( Utils.isNotNull(deviceRequest.get("areaCode"))){
							phoneNo =phoneNo.concat(deviceRequest.get("areaCode"));
						}
						phoneNo =phoneNo.concat(deviceRequest.get("phoneNumber"));
						if( Utils.isNotNull(deviceRequest.get("extension"))){
							phoneNo = phoneNo.concat((deviceRequest.get("extension")));
						}
						facts.add("device.source.mobile.phoneId", phoneNo);
					}
				}
				
				/* Addition of the injected JavaScript results */
				String devicePrintString = deviceRequest.get("pm_fp");

				/* If we have data then process, otherwise there is nothing to do */
				if (Utils.isNotNull(devicePrintString))
				  addFactsFromDevicePrint(facts, devicePrintString);
				
				// Must run before addBlackListFacts, which reads the iframe, function and input
				// name lists back from facts.
				addFactsFromDomElements(facts, deviceRequest);
				
				addBlackListFacts(facts);
				
				// Runs last; a request without browserEventReportStatus still gets a status fact
				// here.
				addFactsFromJsEvents(facts, deviceRequest);
				
			}

		}
		catch (AccessException ex)
		{
			// All three checked failures are logged with their stack trace and raised as an alarm.
			// The method then still returns from changes, so facts added before the failure
			// remain.
			String msg = "DeviceInspector during inspect method encountered with exception:" + ex.getMessage();
			logger.error(msg, ex);
			AlarmLogger.alarmEvent( AlarmLogger.PASSMARK ,  msg);
		}
		catch (PathException e)
		{
			String msg = "DeviceInspector during inspect method encountered with exception:" + e.getMessage(); 
			logger.error(msg, e);
			AlarmLogger.alarmEvent(AlarmLogger.PASSMARK ,  msg);
		}
		catch (PassMarkException e)
		{
			String msg = "DeviceInspector during inspect method encountered with exception:" + e.getMessage(); 
			logger.error(msg, e);
			AlarmLogger.alarmEvent(AlarmLogger.PASSMARK ,  msg);
		} 
		
		return changes > 0;
	}

	/**
	 * @param facts
	 * @param deviceRequest
	 * @throws PathException
	 * @throws AccessException
	 */
	private void addUserAgentFacts(Fact facts, PassMarkDeviceRequest deviceRequest) throws PathException, AccessException
	{
		// Writes the same string under the print and header keys so browser and mobile rules can
		// use either, plus a short hash comparable with device.print.userAgentHash.previous.value.
		String userAgentString = deviceRequest.get("browserString");
		if (Utils.isNotNull(userAgentString))
		{
			facts.add("device.print.userAgent.current.value", userAgentString);
  	        //adding facts to have same thing in mobile and browser case 
	        facts.add("device.header.userAgent.current.value", userAgentString);
	        facts.add("device.print.userAgentHash.current.value", SHA1.SHA1Encoded( userAgentString
	        		, 1, SHA1.SHORT_HASH_REDUCTION ));
		}
	}

	/**
	 * Adds mobile identifier, network, SDK, geolocation and emulator facts, then classifies the
	 * mobile channel and adds the client timezone. The locals simId, otherId, hardwareId and
	 * phoneNo stay null when the request carries the placeholder literal, so both the facts and
	 * the channel classification treat that value as absent.
	 */
	private void addFactsFromMobileDevice(Fact facts, PassMarkDeviceRequest deviceRequest)
			throws PathException, AccessException 
	{
		String simId = null;
		String phoneNo = null;
		String hardwareId = null;
		String otherId = null;
		String channelIndicator = null;
		String uas = null;
		// A value equal to this literal is passed on as a cast null, so the String addFact
		// overload adds nothing.
		if(deviceRequest.get("simId") != null && deviceRequest.get("simId").equals("02:00:00:00:00:00") ){
			logger.debug("Got 02:00:00:00:00:00 in SimId , Adding NULL in the fact ");
			addFact(facts, "device.source.mobile.simId", (String)null);
		}
		else {
			simId = deviceRequest.get("simId");
			addFact(facts, "device.source.mobile.simId", simId );
		}
		if(deviceRequest.get("otherId") != null && deviceRequest.get("otherId").equals("02:00:00:00:00:00") ){
			logger.debug("Got 02:00:00:00:00:00 in OtherId , Adding NULL in the fact ");
			addFact(facts, "device.source.mobile.otherId", (String)null);
		}
		else {
			otherId = deviceRequest.get("otherId");
			addFact(facts, "device.source.mobile.otherId", otherId);
		}
		if(deviceRequest.get("hardwareId") != null && deviceRequest.get("hardwareId").equals("02:00:00:00:00:00") ){
			logger.debug("Got 02:00:00:00:00:00 in HardwareId , Adding NULL in the fact ");
			addFact(facts, "device.source.mobile.hardwareId", (String)null);
		}
		else {
			hardwareId = deviceRequest.get("hardwareId");
			addFact(facts, "device.source.mobile.hardwareId", hardwareId);
		}		
		
		channelIndicator = deviceRequest.get("channelIndicatorType");
		uas = deviceRequest.get("browserString");

		// Each of these values is added only when it passes Utils.isNotNull in the String
		// overload.
		addFact(facts, "device.source.mobileMacAddress",        deviceRequest.get("wiFiMacAddress"));
		addFact(facts, "device.source.mobileWapId",            deviceRequest.get("wapClientID"));
		addFact(facts, "device.source.mobileVendorId",         deviceRequest.get("vendorClientID"));		
		addFact(facts, "device.source.mobileOsId",             deviceRequest.get("osId"));
		addFact(facts, "sdk.rsaAppKey", deviceRequest.get("rsaApplicationkey"));		
		
		if(deviceRequest.get("devicePhoneId") != null && deviceRequest.get("devicePhoneId").equals("02:00:00:00:00:00") ){
			logger.debug("Got 02:00:00:00:00:00 in Phone No , Adding NULL in the fact ");
			addFact(facts, "device.source.mobile.phoneId", (String)null);
		}
		else {
			phoneNo = deviceRequest.get("devicePhoneId");
			addFact(facts, "device.source.mobile.phoneId", phoneNo);
		}
        
		addFactsFromGeoLocation(facts, deviceRequest);
		addFact(facts, "device.source.mobile.EmulatorValue", deviceRequest.get("emulator"));
		addFact(facts, "device.source.mobile.CompromisedValue", deviceRequest.get("compromised"));
		
		// calculateDeviceType receives the filtered identifiers together with the channel
		// indicator and user agent. For a MOBILE result, having none of the four identifiers marks
		// a mobile browser and having any of them marks an app; a request with only hardwareId
		// gives Application.
		if( ChannelIndicatorType.MOBILE.equals(PassMarkDeviceImpl.calculateDeviceType(simId, phoneNo, hardwareId, otherId, channelIndicator, uas)))
		{
			if(!Utils.isNotNull(simId) && !Utils.isNotNull(phoneNo) && !Utils.isNotNull(hardwareId) && !Utils.isNotNull(otherId)){
				/* MOBILE Browser Case */
				addFact(facts, "calc.mobileChannel", "Browser");
			}else{
				/* MOBILE App Case */
				addFact(facts, "calc.mobileChannel", "Application");
			}
		}
		/***************************************
		* start adding client info facts 
		***************************************/
		/* Adding Timezone information */
		String timezone = deviceRequest.get("pm_fptz");
    	
    	// A leading plus is stripped before parsing, so "+5.5" gives 5.5 and "-3" gives -3.0; an
    	// unparseable value falls back to 0. The same key may be written again from the device
    	// print later in inspect.
    	if (Utils.isNotNull( timezone )) {
    		Float value = new Float(0);
    		
    		if (timezone.startsWith("+")) {
    			timezone = timezone.substring(1);
    		}
    		
    		try {
    			value = Float.valueOf( timezone );
    		} catch (NumberFormatException e) {
    			logger.warn("Invalid timezone value " + timezone + "; using GMT+0");
    		}
    		
    		facts.add("device.print.timezone.current.value", value);
    	}
    	else
    		logger.info("Browser timezone null or missing");
	}	
	
	/**
	 * Coordinates are scaled by POW_FOR_GEO_LOCATION and truncated toward zero by the int cast:
	 * "-0.0000015" scales to about -1.5 and is stored as -1. The raw strings go to reverseGeoCode
	 * for the country. A horizontal accuracy of 0 becomes null and is not added, and timestamp and
	 * status are parsed only when present.
	 */
	private void addFactsFromGeoLocation(Fact facts, PassMarkDeviceRequest deviceRequest) throws PathException,
			AccessException {
		String longitude = deviceRequest.get("geoLocationLongitude");
		addFact(facts, "trx.geoLocationLongitude", Utils.isNotNull(longitude) ? (int)(Double.valueOf(longitude)*POW_FOR_GEO_LOCATION) : null);
		String latitude = deviceRequest.get("geoLocationLatitude");
		addFact(facts, "trx.geoLocationLatitude", Utils.isNotNull(latitude) ? (int)(Double.valueOf(latitude)*POW_FOR_GEO_LOCATION) : null); 
		addFact(facts, "trx.geoLocationCountry", reverseGeoCode(longitude, latitude));
		String horizontalAccuracy = deviceRequest.get("geoLocationHorizontalAccuracy");
		if (Utils.isNotNull(horizontalAccuracy)) {
			int horizontalAccur = Integer.valueOf(horizontalAccuracy);
			addFact(facts, "trx.geoLocationHorizontalAccuracy", horizontalAccur != 0 ? horizontalAccur : null);
		}
		String timestamp = deviceRequest.get("geoLocationTimestamp");
		addFact(facts, "trx.geoLocationTimestamp", Utils.isNotNull(timestamp) ? Long.valueOf(timestamp): null);
       	String statusCode = deviceRequest.get("geoLocationStatusCode");
       	addFact(facts, "trx.geoLocationStatus", Utils.isNotNull(statusCode) ? Integer.valueOf(statusCode) :  null);
	}

	/**
	 * The automation flag becomes a Boolean, and the two status strings are turned into their
	 * types by valueOf and stored as codes. A missing browserEventReportStatus is recorded as the
	 * FailNotRun code rather than left out.
	 */
	private void addFactsFromJsEvents(Fact facts, PassMarkDeviceRequest deviceRequest) throws PathException, AccessException {
		
		String deviceRequestValue = deviceRequest.get("jsEventIsAutomated");
		addFact(facts, "trx.isAutomated", Utils.isNotNull(deviceRequestValue) ?  Boolean.valueOf(deviceRequestValue) : null);
       	
       	deviceRequestValue = deviceRequest.get("manVsMachineCollectionStatus");
       	addFact(facts, "trx.manVsMachineCollectionStatus", Utils.isNotNull(deviceRequestValue) ? CollectionStatus.valueOf(deviceRequestValue).getCode() : null);
       	
		if (deviceRequest.get("browserEventReportStatus") == null) {
			addFact(facts, "trx.rdpTrojanCollectionStatus", BrowserEventReportStatus.FailNotRun.getCode());
		} else {
			BrowserEventReportStatus browserEventReportStatus = BrowserEventReportStatus.valueOf(deviceRequest.get("browserEventReportStatus"));
			addFact(facts, "trx.rdpTrojanCollectionStatus", browserEventReportStatus.getCode());
		}
	}

	/**
	 * Copies the page id and DOM summaries. Count strings are parsed to Integer, name lists stay
	 * as raw strings that addBlackListFacts later splits on commas, domElements becomes the
	 * collection-status integer and domElementsTruncated a Boolean.
	 */
	private void addFactsFromDomElements(Fact facts, PassMarkDeviceRequest deviceRequest) throws PathException, AccessException {
		
		addFact(facts, "trx.webPageId", deviceRequest.get("pageId"));

		String deviceRequestValue = deviceRequest.get("domElementsInputsCount");
		addFact(facts, "trx.webPageInputFields.count", Utils.isNotNull(deviceRequestValue) ? Integer.valueOf(deviceRequestValue) : null);
		
		addFact(facts, "trx.webPageInputFieldNames", deviceRequest.get("domElementsInputs"));

		deviceRequestValue = deviceRequest.get("domElementsIFRamesCount");
		addFact(facts, "trx.webPageIFrames.count", Utils.isNotNull(deviceRequestValue) ? Integer.valueOf(deviceRequestValue) : null);
	
		addFact(facts, "trx.webPageIFrameNames", deviceRequest.get("domElementsIFRames"));
				
		deviceRequestValue = deviceRequest.get("domElementsFunctionCount");
		addFact(facts, "trx.webPageJSFunctions.count", Utils.isNotNull(deviceRequestValue) ? Integer.valueOf(deviceRequestValue) : null);

		deviceRequestValue = deviceRequest.get("domElementsExcludedCount");
		addFact(facts, "trx.webPageJSExcludedFunctionCount", Utils.isNotNull(deviceRequestValue) ? Integer.valueOf(deviceRequestValue) : null);
		
		addFact(facts, "trx.webPageJSFunctionNames", deviceRequest.get("domElementsFunctionNames"));
		
		deviceRequestValue = deviceRequest.get("domElements");
		addFact(facts, "trx.webPageJSCollectionStatus", Utils.isNotNull(deviceRequestValue) ? Integer.valueOf(deviceRequestValue) : null);
		
		deviceRequestValue = deviceRequest.get("domElementsTruncated");
		addFact(facts, "trx.webPageJSFunctions.isTruncated", Utils.isNotNull(deviceRequestValue) ? Boolean.valueOf(deviceRequestValue) : null);

	}
	
	/**
	 * Sets the region from org before reading the three blacklists, then checks each stored name
	 * list against its blacklist. A name list never added yields false, which is still added
	 * because addFact only skips null. The trojan score threshold is added after these.
	 */
	private void addBlackListFacts(Fact facts) throws PathException, AccessException {
		
		REConfigService reConfigService = (REConfigService) GenConfigServiceFactory.createSVCHandler(REConfigService.class);
		reConfigService.setRegionContext(getOrg());
		addFact(facts, "trx.webPageIFrames.isInBlacklist", isOnBlacklist(facts, facts.getFact("trx.webPageIFrameNames"),
				   reConfigService.getBlacklistIframes()));

		addFact(facts, "trx.webPageJSFunctions.isInBlacklist", isOnBlacklist(facts, facts.getFact("trx.webPageJSFunctionNames"),
				reConfigService.getBlacklistFunctionNames()));
		
		addFact(facts, "trx.webPageInputFields.isInBlacklist", isOnBlacklist(facts, facts.getFact("trx.webPageInputFieldNames"),
				reConfigService.getBlacklistInputFields()));

		addFact(facts, "trx.trojanAttackScoreThreshold", getTrojanAttackScoreThreshold());
	}
	
	/**
	 * Reads the minimum risk score through a separate handler from the factory; no region context
	 * is set on this handler here.
	 */
	private int getTrojanAttackScoreThreshold()
	{
		REConfigService reConfigService = (REConfigService) GenConfigServiceFactory.createSVCHandler(REConfigService.class);
		return reConfigService.getTrojanAttackMinRiskScore();
	}

	/**
	 * Casts the fact's value to String and passes it to isOnList; a missing fact gives false.
	 */
	private boolean isOnBlacklist(Fact facts, PrimitiveFact fact, Set<String> BlacklistIframes) {
		if (null != fact) {
			String value = (String) fact.getValue();
			return isOnList(value, BlacklistIframes);
		}
		return false;
	}
	
	
	/**
	 * Splits the value on commas and returns true at the first piece exactly equal to a set entry.
	 * Matching is case-sensitive and spaces are kept, so "a, b" against {"b"} gives false while
	 * "a,b" gives true.
	 */
	private boolean isOnList(String fact, Set<String> set) {
		String [] arrayStr = fact.split(",");
		for (int i=0; i<arrayStr.length; i++) {
			for (String value : set) {
				if (value.equals(arrayStr[i])) {					
					return true;
				}
			}			
		}				
		return false;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	public String getOrg() {
		return org;
	}

	/**
	 * Parses the injected script result into a DevicePrint. It then adds browser, display,
	 * software, language, Java, cookie, script, timezone, OS and browser-version facts, followed
	 * by proxy timing and the script collection status.
	 */
	private void addFactsFromDevicePrint(Fact facts, String devicePrintString) throws PathException, AccessException
	{

		DevicePrint devicePrint = new DevicePrint(devicePrintString);
		String uas = devicePrint.get( DevicePrint.Type.BROWSER );
		 // add fact to store the browser type only if the browser string is not null
		 if (uas != null){		   			
		     addFact(facts, "device.print.browser", uas);
		 }
	  
		 addFact(facts, "device.print.display", devicePrint, DevicePrint.Type.DISPLAY);
		
		/* Add the software fact if possible */
		String software = ((DevicePrint)devicePrint).get( DevicePrint.Type.SOFTWARE );
		// Software is stored raw and as a short hash, and only when present.
		if (Utils.isNotNull(software)) {
			facts.add("device.print.software", software);
    	    facts.add("device.print.softwareShortHash", SHA1.SHA1Encoded( software,
					1, SHA1.SHORT_HASH_REDUCTION ));
		}

		addFact(facts, "device.print.language.current.value", (DevicePrint)devicePrint, DevicePrint.Type.LANGUAGE);
		
		addFact(facts, "device.print.browserLanguage", devicePrint, DevicePrint.Type.LANGUAGE_BROWSER);		
		String userLanguage = devicePrint.get(DevicePrint.Type.LANGUAGE_USER);
		
        addFact(facts, "device.print.userLanguage", userLanguage);		
		addFact(facts, "device.print.systemLanguage", devicePrint, DevicePrint.Type.LANGUAGE_SYSTEM);
		// stringToBoolean maps "0", "false" and "no" to false and a missing value to null, which
		// the Object overload skips.
		addFact(facts, "device.print.java", stringToBoolean( devicePrint.get( DevicePrint.Type.JAVA ) ));
		
		// Add fact only if not null
		addFact(facts, "device.print.cookiesSuppressed", stringToBoolean( devicePrint.get( DevicePrint.Type.COOKIE ) ));
				
        String suppressed = devicePrint.get( DevicePrint.Type.SUPPRESSED );
		// A suppressed value of "true" in any letter case means scripting was off, so
		// device.print.javascript is false; any other present value gives true.
		if (Utils.isNotNull(suppressed)) {
			if ( suppressed.equalsIgnoreCase( "true" ) )
		   		facts.add( "device.print.javascript", false );
			else 
				facts.add( "device.print.javascript", true );
		}
		
		/* Adding Timezone information */
		String timezone = devicePrint.get(DevicePrint.Type.TIMEZONE);
    	
    	// Same parsing as for pm_fptz in addFactsFromMobileDevice. Inspect runs this step later,
    	// so this value is written after that one.
    	if (Utils.isNotNull(timezone)) {
    		Float value = new Float(0);
    		
    		if (timezone.startsWith("+")) {
    			timezone = timezone.substring(1);
    		}
    		
    		try {
    			value = Float.valueOf( timezone );
    		} catch (NumberFormatException e) {
    			logger.warn("Invalid timezone value " + timezone + "; using GMT+0");
    		}
    		
    		facts.add("device.print.timezone.current.value", value);
    	}
    	else
    		logger.info("Browser timezone null or missing");
    	
        addFact(facts, "trx.os", devicePrint, DevicePrint.Type.OS);
        addFact(facts, "trx.browserType", devicePrint, DevicePrint.Type.BROWSER_TYPE);
        addFact(facts, "trx.browserVersion", devicePrint, DevicePrint.Type.BROWSER_MAJOR_VERSION);
                
        // Must run on the same parsed print; it adds the proxy timing difference and its
        // collection status.
        addTimeoutFacts(facts, devicePrint);
		
     	/* Store as Fact for rule evaluation */
		Integer jsCollectionStatus = devicePrint.getJsCollectionStatus().getCode();
		// The collection status read from the parsed print is stored as its integer code for
		// rules.
		facts.add("trx.JSCollectionStatus", jsCollectionStatus);
		
	}
	
	/**
	 * Derives the proxy time difference as external minus internal timeout: 350 and 120 give 230
	 * with status Success. A negative value, a missing value or a non-number gives ParsingFailed
	 * and no difference fact; Integer.parseInt throws NumberFormatException on null as well. The
	 * status code is added in each of these cases.
	 */
	private void addTimeoutFacts(Fact facts, DevicePrint devicePrint) throws PathException, AccessException{
		int externalTimeout;
		int internalTimeout;
		CollectionStatus collectionStatus = null;
		
		try{
			externalTimeout = Integer.parseInt(devicePrint.get(DevicePrint.Type.EXTERNAL_TIMEOUT));
		    internalTimeout = Integer.parseInt(devicePrint.get(DevicePrint.Type.INTERNAL_TIMEOUT));
			
			if (externalTimeout < 0 || internalTimeout < 0){
				collectionStatus = CollectionStatus.ParsingFailed;
			}
			else{
				int calculateTimeDifference = externalTimeout - internalTimeout;
				collectionStatus = CollectionStatus.Success;
			
				addFact(facts, "trx.proxyDetectionTimeDiff", calculateTimeDifference);
			}			
		}
		catch(NumberFormatException e){
			// Timeout information could be missing or not parseable
			collectionStatus = CollectionStatus.ParsingFailed;			
		}
		
		addFact(facts, "trx.proxyDetectionCollectionStatus", collectionStatus.getCode());
	}

	/**
	 * Adds the print attribute only when it passes Utils.isNotNull.
	 */
	private void addFact(Fact facts, String factName, DevicePrint devicePrint, DevicePrint.Type devicePrintAttrType) throws PathException, AccessException
	{
		String value = devicePrint.get(devicePrintAttrType);
    	if (Utils.isNotNull(value)){
    		facts.add(factName, value);
    	}
	}

	/**
	 * Chosen for String arguments, including a null cast to String; the value must pass
	 * Utils.isNotNull rather than only be non-null.
	 */
	private void addFact(Fact facts, String factName, String value) 
			throws PathException, AccessException
	{
    	if (Utils.isNotNull(value)){
    		facts.add(factName, value);
    	}
	}
	
	/**
	 * Used for boxed numbers and Booleans; only null is skipped, so false and 0 are added.
	 */
	private void addFact(Fact facts, String factName, Object value)
			throws PathException, AccessException
	{
    	if (value != null){
    		facts.add(factName, value);
    	}
	}

	/**
	 * Adds the raw address under the device and user keys, the class A, B and C parts for IPv4
	 * addresses, then each geolocation attribute the provider returns. Class facts already present
	 * are left as they are.
	 */
	private void populateInetFacts(Fact facts, String ipaddress) throws PathException, AccessException, PassMarkException {
		facts.add("device.ip.current.value.address", ipaddress);
  	    facts.add("user.ip.current.value.address", ipaddress);

		boolean isIPv4 = IpUtils.isIPv4(ipaddress);
		
		if (Utils.isNotNull(ipaddress))
		{
			// calculateClassABC may return null, in which case no class facts are added.
			String[] ipClassABC = IpUtils.calculateClassABC(ipaddress);
			
			if (isIPv4 && ipClassABC != null)
			{
				if (!facts.containsFact("user.ip.current.value.class.a"))
  				  facts.add("user.ip.current.value.class.a", ipClassABC[0]);
				if (!facts.containsFact("user.ip.current.value.class.b"))
  				  facts.add("user.ip.current.value.class.b", ipClassABC[1]);
				if (!facts.containsFact("user.ip.current.value.class.c"))
  				  facts.add("user.ip.current.value.class.c", ipClassABC[2]);
			}
		}

		/*
		 * GeoIP Start
		 */
		GeoIpProvider geoProvider = null;
		geoProvider= GeoIpProviderFactory.getInstance();

		
		GeoIpData geoipData = null;
		if (geoProvider == null) {
			logger.warn( "No GeoIpProvider configured for system - cannot do geolocation" );
		} else {
			geoipData= geoProvider.getGeoIpData(ipaddress);
		
			// Each attribute is added only when present, and several go under both the user and
			// device keys, some as strings and some as raw values. A GeoIPException is rethrown as
			// PassMarkException, so the remaining attributes are skipped.
			if (geoipData != null)
			{
				try 
				{
					int version = geoipData.getVersionTag();
					facts.add("device.ip.current.value.geofile", version);
					
					Object country = geoipData.getCountry();
					if (country != null)
					{
						facts.add("user.ip.current.value.location.country.code", country.toString());
						facts.add("device.ip.current.value.location.country.code", country.toString());
					}
					
					Number countryId = (Number) geoipData.getValue("ip.location.country");
					if (countryId != null)
					{
						facts.add("device.ip.current.value.location.country.id", countryId.intValue());
					}
				   
					Object city = geoipData.getCity();
					if (city != null)
					{
						facts.add("user.ip.current.value.location.city", city.toString());
						facts.add("device.ip.current.value.location.city", city.toString());
					}

					Object state = geoipData.getValue("ip.location.state");
					if (state != null)
					{
						facts.add("device.ip.current.value.location.state", state);
						facts.add("user.ip.current.value.location.region", state.toString());
						facts.add("device.ip.current.value.location.region", state.toString());
					}

					Object aol = geoipData.getValue("ip.network.aol");
					if (aol != null)
					{
						facts.add("user.ip.current.value.network.isAOL", aol.toString());
					}
					
					Object postCode = geoipData.getValue("ip.location.postalcode");
					if (postCode != null)
					{
						facts.add("user.ip.current.value.location.postalCode", postCode.toString());
					}
					
					Integer locationId = (Integer) geoipData.getValue("ip.location");
					if (locationId != null)
					{
						facts.add("device.ip.current.value.location.id", locationId);
					}
				   
					Number timeZone = (Number) geoipData.getValue("ip.location.timezone");
					if (timeZone != null)
					{
						facts.add("user.ip.current.value.location.timezone", new Float(timeZone.floatValue()));
					}

					Integer networkId = (Integer) geoipData.getValue("ip.network");
					if (networkId != null)
					{
						facts.add("device.ip.current.value.network.id", networkId);
					}

					Object asn = geoipData.getValue("ip.network.asn");
					if (asn != null)
					{
						facts.add("user.ip.current.value.network.asn", geoipData.getValue("ip.network.asn").toString());
					}
					
					Number lineSpeed = (Number) geoipData.getValue("ip.network.linespeed");
					if (lineSpeed != null)
					{
						facts.add("user.ip.current.value.network.lineSpeed", lineSpeed.intValue());
					}
					
					Number tld = (Number) geoipData.getValue("ip.tld");
					if (tld != null)
					{
						facts.add("user.ip.current.value.tld", tld.toString());
						facts.add("device.ip.current.value.tld.id", tld);
					}
					
					Number sld = (Number) geoipData.getValue("ip.sld");
					if (sld != null)
					{
						facts.add("device.ip.current.value.sld.id", sld);
					}

					Object routingType = geoipData.getValue("ip.network.routingtype");
					if (routingType != null)
					{
						facts.add("user.ip.current.value.network.routingType", routingType.toString());
						facts.add("device.ip.current.value.network.routingType", routingType.toString());
					}
                    
					Object connType = geoipData.getValue("ip.network.conntype");
					if (connType != null)
					{
						facts.add("user.ip.current.value.network.connectionType", connType.toString());
						facts.add("device.ip.current.value.network.connectionType", connType.toString());
					}
                    
					Object isp = geoipData.getValue("ip.isp");
					if (isp != null)
					{
						facts.add("user.ip.current.value.isp.id", isp);
						facts.add("device.ip.current.value.isp.id", isp);
						facts.add("ip.isp", geoipData.getIsp());
					}

					/* ISP name is limited to 100 characters */
					String ispName = (String) geoipData.getValue("ip.isp.text");
					if (ispName != null)
					{
						// A name longer than 100 characters is cut to its first 100; a
						// 150-character name keeps characters 0 to 99.
						if (ispName.length() > 100)
						{
							ispName = ispName.substring(0, 100);
						}
						facts.add("user.ip.current.value.isp.name", ispName);
					}
                                        
					Object owner = geoipData.getValue("engine.orgId");
					if (owner != null)
					{
						facts.add("user.ip.current.value.owner", owner);
					}
                    
					Object ipOrg = geoipData.getValue("ip.org");
					if (ipOrg != null)
					{
						facts.add("user.ip.current.value.org.id", ipOrg);
						facts.add("device.ip.current.value.org.id", ipOrg);
					}
                    
					Object dialCode = geoipData.getValue("ip.location.dialcode");
					if (dialCode != null)
					{
						facts.add("user.ip.current.value.location.phonePrefix", dialCode.toString());
						facts.add("device.ip.current.value.location.phonePrefix", dialCode.toString());
					}
				    
					String lat = geoipData.getLatitude();
					if (Utils.isNotNull(lat))
					{
						facts.add("user.ip.current.value.location.coords.latitude", new Float(Float.parseFloat(lat)));
					}

					String lon = geoipData.getLongitude();
					if (Utils.isNotNull(lon))
					{
						facts.add("user.ip.current.value.location.coords.longitude", new Float(Float.parseFloat(lon)));
					}
				} 
				catch (GeoIPException e1)
				{
					throw new PassMarkException(e1);
				}
			}
			else 
			{
				// No data from the provider logs an error and adds no location facts; the address
				// and class facts remain.
				logger.error("Unexpected null geoip data found for address " + ipaddress);
			}
		}
	}

	/**
	 * Returns null for null, false for "0" and for "false" or "no" in any letter case, and true
	 * for anything else, such as "1" or "yes".
	 */
	private Boolean stringToBoolean(String str)
	{
		if (str == null)
			return null;
		if(str.equals("0"))
			return Boolean.FALSE;
		str = str.toLowerCase();
		if(str.equals("false"))
			return Boolean.FALSE;
		if(str.equals("no"))
			return Boolean.FALSE;

		return Boolean.TRUE;
	}
	
	/**
	 * Returns a country code only when both coordinates are non-empty, a reverse geocoder is
	 * available and it finds a location. A ReverseGeoCodingException is logged and yields null
	 * like the other misses. Arguments are longitude then latitude, matching the call in
	 * addFactsFromGeoLocation.
	 */
	private static String reverseGeoCode (String lng, String lat) {
        GeoLocation loc = null;
        
        if ( StringUtils.isNotEmpty(lat) && StringUtils.isNotEmpty(lng)) {
        	IReverseGeoCode reverseGeoCode = GeoLocationUtilsFactory.getReverseGeoCode();
        	if ( reverseGeoCode != null ) {
        		try {
        			loc = reverseGeoCode.reverseGeoCode(lng, lat);
        		} catch (ReverseGeoCodingException e) {
        			logger.error("Failed to reverse to geolocation", e);
        		}
        		if (loc != null){
        			String geoCountryCode = loc.getCountryCode();
        			logger.debug("Geolocation country = "+geoCountryCode);
        			return geoCountryCode ;
        		} else {
        			logger.debug("Cannot obtain a geographical location for latitude: " +lat+" longitude = "+lng);
        		}
        	}
        }
        
        return null;
    }
}
