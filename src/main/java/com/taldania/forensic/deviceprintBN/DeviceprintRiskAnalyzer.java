/*
 * Scores how likely two device fingerprints are to come from different machines, and turns that
 * score into a risk fact. A model file is loaded into a SimpleDM. Its component bucket map also
 * initialises ObsVector and is handed to each MachinePrint, and while no model is held both
 * computeRisk overloads return -1. analyze and getMatchScore build two caret-separated device
 * strings, one from the device's current request facts and one from its last stored facts, and
 * pass them to computeRisk. computeRisk parses them, builds an observation map and returns one
 * minus the model's same-machine posterior. analyze replaces a -1 with 0.5 and getMatchScore
 * replaces it with 0.99, and main runs a fixed table of string pairs against a model file named on
 * the command line.
 */
package com.taldania.forensic.deviceprintBN;

import com.taldania.api.DevicePrint;
import com.taldania.api.DevicePrint.Type;
import com.taldania.config.lookup.ConfigLookup;
import com.taldania.forensic.InternalFacts;
import com.taldania.impl.PassMarkDeviceImpl;
import com.taldania.internalapi.PassMarkDeviceForensics;
import com.taldania.internalapi.PassMarkDeviceForensics.RequestFacts;
import com.taldania.utils.Utils;
import com.rsa.csd.api.PassMarkDevice;
import com.rsa.csd.api.PassMarkUser;
import com.rsa.csd.api.events.Event;
import com.rsa.csd.api.forensic.ForensicRiskMap;
import com.rsa.csd.api.forensic.facts.DoubleFact;
import com.rsa.csd.api.geoip.GeoIpData;
import com.rsa.csd.impl.RsaUserImpl;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class DeviceprintRiskAnalyzer {
	/**
	 * Device ID written into the current string when neither the formatted string nor the device
	 * object supplies one; formatTestDevString also returns this marker on its own when there are
	 * no current request facts.
	 */
	private static final String UNKNOWN_DEVICE = "unknownDevice";
    protected static Logger logger = Logger.getLogger(DeviceprintRiskAnalyzer.class);
    
	/**
	 * Model used by every scoring path; it stays null until a load succeeds, and both computeRisk
	 * overloads then return -1 instead of throwing.
	 */
	private SimpleDM m_DM = null;
	/**
	 * Minimum length for browser, screen and software values in formatFingerNN; any shorter value
	 * is written as the text "null".
	 */
	private int DMN = 2 ;  
	
	/**
	 * Loads no model, so a caller must call loadModelFile before scoring, as main does, or every
	 * risk comes back as the -1 sentinel.
	 */
	public DeviceprintRiskAnalyzer() {
	}
	/**
	 * A null name is only logged and loading is still attempted; any exception from the load is
	 * logged and swallowed, so construction never fails but the analyzer may hold no model.
	 */
	public DeviceprintRiskAnalyzer(String modelFileName,  ConfigLookup configLookup) {
		if (modelFileName == null) {
			logger.error("FingerPrint Model file name is null");		
		}
		 
		try {
			if (logger.isDebugEnabled()) {logger.debug("Loading Fingerprint model file : "+modelFileName);}
			loadModelFile(modelFileName, configLookup);
		}
		catch(Exception e) {
			logger.error("Error on load of FingerPrint Model file, name = "+modelFileName, e);			
		}
	}
	
	/**
	 * The model is assigned before ObsVector.init so that init reads the new model's bucket map;
	 * if the SimpleDM constructor throws, the field keeps its earlier value and init is skipped.
	 * ObsVector.init is called on the class, not on an instance.
	 */
	public void loadModelFile(String modelFileName, ConfigLookup configLookup) throws Exception {
		m_DM = new SimpleDM(modelFileName, configLookup);
		ObsVector.init(m_DM.getComponentBucketMap());
	}
	
	/**
	 * Same sequence as the ConfigLookup overload but builds the model from the file name alone;
	 * main uses this form.
	 */
	public void loadModelFile(String modelFileName) throws Exception {
		m_DM = new SimpleDM(modelFileName);
		ObsVector.init(m_DM.getComponentBucketMap());
	}
	
	/**
	 * Returns the model's map directly, so this throws NullPointerException when no model has been
	 * loaded.
	 */
	public HashMap getBucketMaps () {
		return m_DM.getComponentBucketMap();
	}
	
	/**
	 *  Computes the risk of two MachinePrint objects
	 */
	public double computeRisk(MachinePrint prev,  MachinePrint curr) throws Exception {
		// -1 means "no answer", both for a missing model and for a missing print; callers compare
		// against -1 and substitute their own default.
		if (m_DM == null) {			
			return -1; // Model was not loaded
		}
		
		if ((prev == null)||(curr == null)) {
			return -1; // Missing input
		}
		
		// Strip these out in a new observation vector class
		ObsVector obsVec = new ObsVector(Constants.same, prev, curr);
		// The observation vector takes Constants.same and the two prints in prev, curr order, and
		// is flattened into the map that the model's calculateProbability reads.
		HashMap obsMap = obsVec.toHashMap();				

		// Now classify the observations using the model
		double prob = computeSameMachinePosterior(obsMap);		
		// Risk is the complement of the same-machine posterior, so a posterior of 0.75 yields a
		// risk of 0.25.
		double risk = 1-prob;
		return risk;
	}
	
	/**
	 * Computes the risk of two device fingerprint strings
	 */
	public double computeRisk(String candidateFingerprint,
			String currFingerprint) throws Exception {
		// The model check comes first because parsing below needs the model's bucket map.
		if (m_DM == null) {			
			return -1; // Model was not loaded
		}
		if ((candidateFingerprint == null)||(currFingerprint == null)) {			
			return -1; // Missing input
		}
    	// Converts candidate and current device strings into MachinePrint objects
		HashMap bucketMaps = m_DM.getComponentBucketMap();
		// Both prints are built from the same bucket map, so the two strings are parsed against
		// the same buckets.
		MachinePrint mpCandidate = new MachinePrint(bucketMaps);
		// parseData returns false for a string it cannot parse; the candidate is parsed first, so
		// a bad candidate returns -1 before the current string is touched.
		boolean status = mpCandidate.parseData(candidateFingerprint);
		if (!status) {			
			return -1; // Device fingerprint is malformed
		}		
		MachinePrint mpCurr = new MachinePrint(bucketMaps);
		status = mpCurr.parseData(currFingerprint);
		if (!status) {			
			return -1; // Device fingerprint is malformed
		}
		// Strip these out in a new observation vector class
		ObsVector obsVec = new ObsVector(Constants.same, mpCandidate, mpCurr);
		// The candidate takes the first position, matching prev in the MachinePrint overload.
		HashMap obsMap = obsVec.toHashMap();			
		
		// Now classify the observations using the model
		double prob = computeSameMachinePosterior(obsMap);
				
		// A posterior of 1 gives risk 0 and a posterior of 0 gives risk 1.
		double risk = 1-prob;
		return risk;		
	}	
	
	/**
	 *  Computes the probability that the two MachinePrint objects (aka as decisionInputs)
	 *  were generated from the same machine.
	 */
	private double computeSameMachinePosterior(HashMap decisionInputs) throws Exception
	{		
		// Scores the same observation map once under the label "SameMachine" and once under
		// "DiffMachine".
		double trueProb = m_DM.calculateProbability(decisionInputs,"SameMachine");
		double impProb = m_DM.calculateProbability(decisionInputs,"DiffMachine");
		
		// Guards the division below against 0/0, which would give NaN; with no evidence either way
		// the pair counts as the same machine, so its risk becomes 0.
		if ((trueProb == 0)&&(impProb == 0)) {
			return 1; // Both probabilities are zero, treat as same machine
		}
			
		// Normalises the two scores into a posterior: trueProb 0.03 and impProb 0.01 give 0.03 /
		// 0.04 = 0.75.
		return (trueProb / (trueProb + impProb));
	}
	

	/**
	 * Adds a device-mismatch risk fact to incomingFacts and returns that same map, which is
	 * modified in place. The device comes from the "device.legacyObject" entry and the user from
	 * "user.legacyObject"; with no device entry the risk is set to 0.5 without any scoring.
	 */
	public Map analyze(Map incomingFacts, Event pendingEvent, ForensicRiskMap devicePrintReplaceMap) {
		// -1 marks "no score yet", so an exception in computeRisk falls through to the same 0.5
		// default as an unparseable string.
		float ret = -1;
		
		PassMarkDeviceForensics pmdfObj = null;
		

		PassMarkUser pmUser = null;
		String screen = Constants.data_not_applicable;
		String software = Constants.data_not_applicable;

		String histScreen = Constants.data_not_applicable;
		String histSoftware = Constants.data_not_applicable;	    		
		
		if (incomingFacts.get("device.legacyObject") != null) {

			// The entry must be both a PassMarkDeviceImpl and a PassMarkDeviceForensics, otherwise
			// the casts throw ClassCastException out of analyze.
			PassMarkDevice pmd = 
				(PassMarkDeviceImpl)incomingFacts.get("device.legacyObject");
			pmdfObj = ((PassMarkDeviceForensics)pmd);
			if (incomingFacts.get("user.legacyObject") != null) {
				// A user entry of another type throws ClassCastException; a missing one leaves
				// pmUser null, and the current string's user field becomes "null".
				pmUser = ((RsaUserImpl)incomingFacts.get("user.legacyObject"));
			}
			boolean suppressed = isSupressed(pmdfObj.getCurrentFacts());
			if (!suppressed) {	
				screen = getDevicePrintValue(pmdfObj.getCurrentFacts(),Type.DISPLAY);
				software = getDevicePrintValue(pmdfObj.getCurrentFacts(),Type.SOFTWARE);
			}
			suppressed = isSupressed(pmdfObj.getLastFacts());
			if (!suppressed) {
				histScreen = getDevicePrintValue(pmdfObj.getLastFacts(),Type.DISPLAY);
				histSoftware = getDevicePrintValue(pmdfObj.getLastFacts(),Type.SOFTWARE);	    			
			}			

			// The current string carries the user name in the same field where the candidate
			// string carries the device's creator; every other field is built in the same order in
			// both strings.
			String currDevString = formatTestDevString(pmUser,pmdfObj);
			String candidateDevString = formatCandidateDevString(pmdfObj);
			
			if (logger.isDebugEnabled()) {
				logger.debug("+++analyze+++");
				logger.debug("DeviceRiskAnalizer.analyze: Current device string = "+currDevString);
				logger.debug("DeviceRiskAnalizer.analyze: Candidate device string = "+candidateDevString);
			}

			// The catch leaves ret at -1, so a model failure is handled like a malformed string.
			try {     		
				long before = System.currentTimeMillis();
				ret = ((float)computeRisk(candidateDevString, currDevString));
				long after = System.currentTimeMillis();
				if (logger.isDebugEnabled()) {logger.debug("fpAnalyzer Time in Ms: "+(after-before));}   
			}
			catch(Exception e) {
				logger.error("errors with fingerprint code, defaulting to simple logic.",e);
			}

			// Both a -1 from computeRisk and a -1 left by an exception become a neutral 0.5; exact
			// float comparison holds because -1 converts from double to float without loss.
			if (ret == -1) {
				// Something went wrong...
				ret = 0.5f;
			}

			if(devicePrintReplaceMap != null)
			{
				Map replaceItems = devicePrintReplaceMap.getRiskMap();
				Iterator it = replaceItems.keySet().iterator();
				while(it.hasNext())
				{
					String find = (String)it.next();
					String replace = (String)replaceItems.get(find);
					if(screen != null)
						screen = screen.replaceAll(find, replace);
					if(software != null)
						software = software.replaceAll(find, replace);
					if(histScreen != null)
						histScreen = histScreen.replaceAll(find, replace);
					if(histSoftware != null)
						histSoftware = histSoftware.replaceAll(find, replace);
				}
			}

		}
		else {
			// No device object means nothing to compare, so the neutral 0.5 is stored.
			ret = 0.5f;
		}
		// The fact is created with the same name as the key it is stored under.
		incomingFacts.put(InternalFacts.CACHE_FACT_DEVICE_MISMATCH_RISK, 
				new DoubleFact(InternalFacts.CACHE_FACT_DEVICE_MISMATCH_RISK, ret));
		 
		return incomingFacts;
	}

	/**
	 * True only when the print's SUPPRESSED value is exactly "true" and the display, software and
	 * browser values all pass Utils.isNull; null facts or a missing print give false.
	 */
	private boolean isSupressed(RequestFacts tempFacts) {
		// This is to determine whether or not we have encountered a suppressed device profile request
		// If so, then return true
		String data = getDevicePrintValue(tempFacts, DevicePrint.Type.SUPPRESSED);
		// Calling "true".equals on the literal keeps a null value from throwing.
		if ("true".equals(data)) {
			// Further checks to verify that everything is empty and not just set to true...
			String screen = getDevicePrintValue(tempFacts,Type.DISPLAY);
			String software = getDevicePrintValue(tempFacts,Type.SOFTWARE);
			String browser = getDevicePrintValue(tempFacts,Type.BROWSER);
			if ((Utils.isNull(screen))
					&&(Utils.isNull(software))
					&&(Utils.isNull(browser))) {
			return true;
		    }
		}
		return false;
	}
	/**
	 * Picks the browser value for a device string. The request's User-Agent header comes first;
	 * when the header is null or empty, an unsuppressed profile uses the print's BROWSER value and
	 * a suppressed one uses Constants.data_not_applicable. Null facts give null.
	 */
	private String getUAS(RequestFacts tempFacts) {
		String browser = null;
				boolean suppressed = isSupressed(tempFacts);
				if (logger.isDebugEnabled()) {logger.debug("getUAS Suppression = "+suppressed);}
				if (tempFacts != null) {
					browser = tempFacts.getHeaderUserAgent();
				}
		    	// A header value is kept even for a suppressed profile; only an absent or empty
		    	// header is replaced by the not-applicable marker.
		    	if (!suppressed) {
    	    		if ((browser == null)||("".equals(browser))) {
    	    			browser = getDevicePrintValue(tempFacts, DevicePrint.Type.BROWSER);
    	    		}	    	    		
    	    	}
		    	else {
		    		// Deal with case of not replacing an event browser with suppressed not applicable
		    		if ((browser == null)||("".equals(browser)))
		    		    browser = Constants.data_not_applicable;
		    	}
		return browser;
	}
	
	/*
	 *   Supports 1-to-1 comparison of event and candidate
	 */
	public float getMatchScore( PassMarkUser pmUser, 
			                    PassMarkDeviceForensics candidate,
			                    PassMarkDeviceForensics test) throws Exception
	{
		// 0.99 is the default for a missing device or a -1 from computeRisk; unlike analyze, this
		// method lets exceptions from computeRisk propagate to the caller.
		float ret = (float)0.99f;
		
		if ((test == null)||(candidate == null)) {
			
			return ret;
		}

		// test is formatted from its current facts and candidate from its last facts, which is the
		// same pairing analyze uses for a single device.
		String currFingerprint = formatTestDevString(pmUser,test); 
		String candidateFingerprint = formatCandidateDevString(candidate);
		
		if (logger.isDebugEnabled())
		{
			logger.debug("---getMatchScore---");
			logger.debug("Current = "+currFingerprint);
			logger.debug("Candidate = "+candidateFingerprint);
		}
				
		ret = ((float)computeRisk(candidateFingerprint, currFingerprint));
		if (ret == -1) {
			// Something went wrong...
			ret = 0.99f;
		}		
		return ret;
	}
	
	/**
	 * Returns null for null facts or a missing device print; otherwise returns whatever the print
	 * holds for that type.
	 */
	private String getDevicePrintValue(RequestFacts tempFacts, Type type) {
		String data = null;
		if (tempFacts != null) {
			DevicePrint dp = tempFacts.getDevicePrint();
			if (dp != null) {
				data = dp.get(type);
			}
		}
		return data;
	}
	
	/**
	 * Builds the current device string as ten caret-terminated fields: timestamp, user, device ID,
	 * browser, screen, software, Accept-Language header, Accept header, city and ISP. Missing
	 * values become the text "null", either through nullStringIfNull or through string
	 * concatenation; for a suppressed profile, screen and software start as
	 * Constants.data_not_applicable and are still subject to formatFingerNN's length rule.
	 */
	private String formatTestDevString(PassMarkUser pmUser, PassMarkDeviceForensics pmdfObj) {
		RequestFacts tempFacts = pmdfObj.getCurrentFacts();
	    // Without current facts there is nothing to format, so the bare marker is returned instead
	    // of a ten-field string.
	    if (tempFacts == null) {
		    return UNKNOWN_DEVICE;
	    }
	    String browser = null;
	    String screen = Constants.data_not_applicable;
	    String software = Constants.data_not_applicable;

	    // The literal "null" matches how other missing fields are written; a present user key
	    // gives userName@orgName.
	    String userName = "null";
		if ((pmUser != null)&&(pmUser.getUserKey() != null)) {
			userName = pmUser.getUserKey().getUserName() + 
			"@" +pmUser.getUserKey().getOrgName();
		}
		
    	browser = getUAS(pmdfObj.getCurrentFacts());

		boolean suppressed = isSupressed(pmdfObj.getCurrentFacts());
    	if (!suppressed) {	
    	    screen = getDevicePrintValue(pmdfObj.getCurrentFacts(),Type.DISPLAY);
		    software = getDevicePrintValue(pmdfObj.getCurrentFacts(),Type.SOFTWARE);	    	    			
	    }
		
    	if (logger.isDebugEnabled()) {logger.debug("TestDev, Browser "+browser+" screen "+screen+" software "+software);}
    	

		// Geo data is optional; without it, concatenation writes city and ISP as "null".
		GeoIpData geoip = tempFacts.getGeoIpData();
		String city = null;
		String isp = null;
		
		if (geoip != null) {
			city = geoip.getCity();
			isp = geoip.getIspID();
		}
		
		StringBuffer output = new StringBuffer(512);
		output.append(nullStringIfNull(getDeviceTimestamp(pmdfObj.getCurrentFacts()))+"^");
		output.append(userName+"^");
		output.append(nullStringIfNull(pmdfObj.getDeviceID())+"^");
		// formatFingerNN contributes three fields, which is how eight appends produce ten fields.
		output.append(formatFingerNN(browser, screen, software)+"^");		
		if (tempFacts != null) {
		    output.append(tempFacts.getHeaderAcceptLanguage()+"^");
		    output.append(tempFacts.getHeaderAccept()+"^");
		}
		else {
		    output.append(nullStringIfNull(null)+"^");
		    output.append(nullStringIfNull(null)+"^");
		}
		output.append(nullStringIfNull(city+"^"));
		output.append(nullStringIfNull(isp+"^"));
		
		String testDevString = output.toString();
		// The caret is a regex metacharacter, so it is escaped; the device ID lands at index 2,
		// and split drops the trailing empty string, so a rejoined string loses its final caret.
		String[] checkDevice = testDevString.split("\\^");
		String devid =  checkDevice[2]; // get deviceID from exec string
			
		// Example: a device with no ID gives "null" in field 2, Utils.isNull holds for the fresh
		// getDeviceID result, and the field becomes unknownDevice before the string is rejoined.
		if (devid.equals("null")) {
			// get deviceID from deviceprint object
			String deviceIDString = pmdfObj.getDeviceID();
		
			if (Utils.isNull(deviceIDString)) {
				deviceIDString = UNKNOWN_DEVICE; // fall back to the unknown-device marker
				checkDevice[2] = deviceIDString;
			}	
			// Arrays.asList wraps checkDevice itself, so the replacement made above is what gets
			// joined.
			List testDevStringList = Arrays.asList(checkDevice);								
			testDevString = Utils.join(testDevStringList,"^");										
		}
		return testDevString;
	}


	/**
	 * Builds the candidate string from the device's last facts, in the same field order as
	 * formatTestDevString, with getCreatedBy in the user field. Unlike that method it has no early
	 * return on null facts: the timestamp, headers and fingerprint fields then become "null", and
	 * a missing device ID stays "null" instead of becoming the unknown marker.
	 */
	private String formatCandidateDevString(PassMarkDeviceForensics pmdfObj) {
		RequestFacts tempFacts = pmdfObj.getLastFacts();
	    String browser = null;
	    String screen = Constants.data_not_applicable;
	    String software = Constants.data_not_applicable;

		browser = getUAS(pmdfObj.getLastFacts());
		
		boolean suppressed = isSupressed(pmdfObj.getLastFacts());
    	if (!suppressed) {
    		screen = getDevicePrintValue(pmdfObj.getLastFacts(),Type.DISPLAY);
    		software = getDevicePrintValue(pmdfObj.getLastFacts(),Type.SOFTWARE);	    			
    	}

    	if (logger.isDebugEnabled()) {logger.debug("CandidateDev, Browser "+browser+" screen "+screen+" software "+software);}
		
		GeoIpData geoip = null;
		String city = null;
		String isp = null;
		if (tempFacts != null) {
		    
			geoip = tempFacts.getGeoIpData();
		}
		if (geoip != null) {
			city = geoip.getCity();
			isp = geoip.getIspID();						
		}
	    
		StringBuffer output = new StringBuffer(512);
	    // Because the timestamp is concatenated before the null check, a null timestamp already
	    // reads "null^".
	    output.append(nullStringIfNull(getDeviceTimestamp(pmdfObj.getLastFacts())+"^"));
	    output.append(pmdfObj.getCreatedBy()+"^");
	    output.append(nullStringIfNull(pmdfObj.getDeviceID()) + "^");
	    output.append(formatFingerNN(browser, screen, software) + "^");
		if (tempFacts != null) {
		    output.append(tempFacts.getHeaderAcceptLanguage()+"^");
		    output.append(tempFacts.getHeaderAccept()+"^");
		}
		else {
		    output.append(nullStringIfNull(null)+"^");
		    output.append(nullStringIfNull(null)+"^");
		}		
	    // Missing facts or geo data write "null" for both city and ISP.
	    output.append(nullStringIfNull(city)+"^");
	    output.append(nullStringIfNull(isp)+ "^");
	    return output.toString();
	}
	
	/**
	 * Joins browser, screen and software with carets, writing "null" for any value that
	 * Utils.isNull reports or that is shorter than DMN characters. With DMN 2, browser "x", screen
	 * null and software "ab" give "null^null^ab"; the result has no trailing caret, so callers
	 * append one.
	 */
	public String formatFingerNN(String browser, String screen, String software) {
		// Verify that we meet the minimum limit for the DMN value...
		if (!Utils.isNull(browser))	{	
			if (browser.length() < DMN) {
				browser = "null"; // then treat as null value
			}
		}
		else {
			browser = "null";
		}
		if (!Utils.isNull(screen)) {
			if (screen.length() < DMN) {				
				screen = "null"; // then treat as null value
			}
		}
		else {
			screen = "null";
		}
		if (!Utils.isNull(software)) {
			if (software.length() < DMN) {				
				software = "null"; // then treat as null value
			}
		}
		else {
			software = "null";
		}

		return browser+"^"+screen+"^"+software;
	}
	
	/**
	 * Returns null for missing facts but the text "null" for facts without a timestamp; callers
	 * pass both through nullStringIfNull or concatenation, so either case ends up as "null".
	 */
	private String getDeviceTimestamp(RequestFacts tempFacts) {
		if (tempFacts == null) {
			return null; // no timestamp
		}
		return formatTimestamp(tempFacts.getTimestamp());
	}
	private String formatTimestamp(Date date)
	{
		if (date != null)
		{
			// Seconds precision in the JVM's default time zone; a new formatter per call means no
			// SimpleDateFormat instance, which is not thread-safe, is shared between callers.
			SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
			return formatter.format( date );	
		} else {
			return "null";
		}
	}

	

	/**
	 * Returns the object itself rather than its string form, so StringBuffer.append(Object)
	 * supplies the toString call.
	 */
	public Object nullStringIfNull(Object testObj) {
		if (testObj == null) {
			return "null";
		}
		return testObj;
	}

	/**
	 * Scores each test pair with computeRisk and prints the risk and elapsed milliseconds; args[0]
	 * must name a model file, and a missing argument throws ArrayIndexOutOfBoundsException.
	 */
	public static void main(String[] args) throws Exception {
		// To run main args will be a model file
		String inModelFile = args[0];
		int loops = 1;
		logger.info("Using Model File: "+inModelFile);
		
		// Each test string follows the ten-field order that formatTestDevString produces; the
		// variants below change one or more fields of one of two base strings.
		String tStr1 = "2006-03-06 06:39:30^5442305^000015202^user-agent=Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322)^32|1280|1024|966^6 ,0 ,2900 ,2180|6 ,0 ,2900 ,2180|6 ,0 ,3 ,531|6 ,0 ,1 ,223|10 ,0 ,0 ,3646|5 ,5000 ,3130 ,0|6 ,0 ,1 ,223|5 ,0 ,2918 ,1900|6 ,0 ,2900 ,2180|null|6 ,0 ,2600 ,0|4 ,74 ,9273 ,0|10 ,0 ,0 ,3646|4 ,4 ,0 ,3400|6 ,0 ,2900 ,2180|6 ,0 ,2900 ,2180|4 ,71 ,1968 ,1|5 ,0 ,3810 ,0|null|null^accept-language=en-us^accept=image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, application/x-shockwave-flash, application/x-propel-config, */*^oakland^earthlink, inc.^";
		String tStr2 = "2006-01-09 13:09:15^7171931^00001100^user-agent=Mozilla/5.0 (Macintosh; U; PPC Mac OS X; en) AppleWebKit/416.12 (KHTML, like Gecko) Safari/416.13^null^null^accept-language=en^accept=*/*^zurich^cablecom gmbh^"; 
		
		String tStr1_diffBrowser = "2006-03-06 06:39:30^5442305^000015202^user-agent=Mozilla/5.0 (Macintosh; U; PPC Mac OS X; en) AppleWebKit/416.12 (KHTML, like Gecko) Safari/416.13^32|1280|1024|966^6 ,0 ,2900 ,2180|6 ,0 ,2900 ,2180|6 ,0 ,3 ,531|6 ,0 ,1 ,223|10 ,0 ,0 ,3646|5 ,5000 ,3130 ,0|6 ,0 ,1 ,223|5 ,0 ,2918 ,1900|6 ,0 ,2900 ,2180|null|6 ,0 ,2600 ,0|4 ,74 ,9273 ,0|10 ,0 ,0 ,3646|4 ,4 ,0 ,3400|6 ,0 ,2900 ,2180|6 ,0 ,2900 ,2180|4 ,71 ,1968 ,1|5 ,0 ,3810 ,0|null|null^accept-language=en-us^accept=*/*^oakland^earthlink, inc.^";		
		
        String tStr1_diffUAS = "2006-03-06 06:39:30^5442305^000015202^user-agent=Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0; SV1; .NET CLR 1.1.4322)^32|1280|1024|966^6 ,0 ,2900 ,2180|6 ,0 ,2900 ,2180|6 ,0 ,3 ,531|6 ,0 ,1 ,223|10 ,0 ,0 ,3646|5 ,5000 ,3130 ,0|6 ,0 ,1 ,223|5 ,0 ,2918 ,1900|6 ,0 ,2900 ,2180|null|6 ,0 ,2600 ,0|4 ,74 ,9273 ,0|10 ,0 ,0 ,3646|4 ,4 ,0 ,3400|6 ,0 ,2900 ,2180|6 ,0 ,2900 ,2180|4 ,71 ,1968 ,1|5 ,0 ,3810 ,0|null|null^accept-language=en-us^accept=image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, application/x-shockwave-flash, application/x-propel-config, */*^oakland^earthlink, inc.^";
        String tStr1_diffUAS_screen = "2006-03-06 06:39:30^5442305^000015202^user-agent=Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0; SV1; .NET CLR 1.1.4322)^66|1280|1024|966^6 ,0 ,2900 ,2180|6 ,0 ,2900 ,2180|6 ,0 ,3 ,531|6 ,0 ,1 ,223|10 ,0 ,0 ,3646|5 ,5000 ,3130 ,0|6 ,0 ,1 ,223|5 ,0 ,2918 ,1900|6 ,0 ,2900 ,2180|null|6 ,0 ,2600 ,0|4 ,74 ,9273 ,0|10 ,0 ,0 ,3646|4 ,4 ,0 ,3400|6 ,0 ,2900 ,2180|6 ,0 ,2900 ,2180|4 ,71 ,1968 ,1|5 ,0 ,3810 ,0|null|null^accept-language=en-us^accept=image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, application/x-shockwave-flash, application/x-propel-config, */*^oakland^earthlink, inc.^";
        String tStr1_diffUAS_screen_1software = "2006-03-06 06:39:30^5442305^000015202^user-agent=Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0; SV1; .NET CLR 1.1.4322)^66|1280|1024|966^|6 ,0 ,2900 ,2180|6 ,0 ,3 ,531|6 ,0 ,1 ,223|10 ,0 ,0 ,3646|5 ,5000 ,3130 ,0|6 ,0 ,1 ,223|5 ,0 ,2918 ,1900|6 ,0 ,2900 ,2180|null|6 ,0 ,2600 ,0|4 ,74 ,9273 ,0|10 ,0 ,0 ,3646|4 ,4 ,0 ,3400|6 ,0 ,2900 ,2180|6 ,0 ,2900 ,2180|4 ,71 ,1968 ,1|5 ,0 ,3810 ,0|null|null^accept-language=en-us^accept=image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, application/x-shockwave-flash, application/x-propel-config, */*^oakland^earthlink, inc.^";			
        String tStr1_diffUAS_screen_2software = "2006-03-06 06:39:30^5442305^000015202^user-agent=Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0; SV1; .NET CLR 1.1.4322)^66|1280|1024|966^||6 ,0 ,3 ,531|6 ,0 ,1 ,223|10 ,0 ,0 ,3646|5 ,5000 ,3130 ,0|6 ,0 ,1 ,223|5 ,0 ,2918 ,1900|6 ,0 ,2900 ,2180|null|6 ,0 ,2600 ,0|4 ,74 ,9273 ,0|10 ,0 ,0 ,3646|4 ,4 ,0 ,3400|6 ,0 ,2900 ,2180|6 ,0 ,2900 ,2180|4 ,71 ,1968 ,1|5 ,0 ,3810 ,0|null|null^accept-language=en-us^accept=image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, application/x-shockwave-flash, application/x-propel-config, */*^oakland^earthlink, inc.^";
        String tStr1_diffUAS_screen_3software = "2006-03-06 06:39:30^5442305^000015202^user-agent=Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0; SV1; .NET CLR 1.1.4322)^66|1280|1024|966^|||6 ,0 ,1 ,223|10 ,0 ,0 ,3646|5 ,5000 ,3130 ,0|6 ,0 ,1 ,223|5 ,0 ,2918 ,1900|6 ,0 ,2900 ,2180|null|6 ,0 ,2600 ,0|4 ,74 ,9273 ,0|10 ,0 ,0 ,3646|4 ,4 ,0 ,3400|6 ,0 ,2900 ,2180|6 ,0 ,2900 ,2180|4 ,71 ,1968 ,1|5 ,0 ,3810 ,0|null|null^accept-language=en-us^accept=image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, application/x-shockwave-flash, application/x-propel-config, */*^oakland^earthlink, inc.^";

        String tStr1_language_browserPlugin = "2006-03-06 06:39:30^5442305^000015202^user-agent=Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322)^32|1280|1024|966^6 ,0 ,2900 ,2180|6 ,0 ,2900 ,2180|6 ,0 ,3 ,531|6 ,0 ,1 ,223|10 ,0 ,0 ,3646|5 ,5000 ,3130 ,0|6 ,0 ,1 ,223|5 ,0 ,2918 ,1900|6 ,0 ,2900 ,2180|null|6 ,0 ,2600 ,0|4 ,74 ,9273 ,0|10 ,0 ,0 ,3646|4 ,4 ,0 ,3400|6 ,0 ,2900 ,2180|6 ,0 ,2900 ,2180|4 ,71 ,1968 ,1|5 ,0 ,3810 ,0|null|null^accept-language=ch^accept=image/jpeg, image/pjpeg, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, application/x-shockwave-flash, application/x-propel-config, */*^oakland^earthlink, inc.^";

        String tStr1_unknownScreen = "2006-03-06 06:39:30^5442305^000015202^user-agent=Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322)^null^6 ,0 ,2900 ,2180|6 ,0 ,2900 ,2180|6 ,0 ,3 ,531|6 ,0 ,1 ,223|10 ,0 ,0 ,3646|5 ,5000 ,3130 ,0|6 ,0 ,1 ,223|5 ,0 ,2918 ,1900|6 ,0 ,2900 ,2180|null|6 ,0 ,2600 ,0|4 ,74 ,9273 ,0|10 ,0 ,0 ,3646|4 ,4 ,0 ,3400|6 ,0 ,2900 ,2180|6 ,0 ,2900 ,2180|4 ,71 ,1968 ,1|5 ,0 ,3810 ,0|null|null^accept-language=en-us^accept=image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, application/x-shockwave-flash, application/x-propel-config, */*^oakland^earthlink, inc.^";
        String tStr1_unknownSoftware = "2006-03-06 06:39:30^5442305^000015202^user-agent=Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322)^32|1280|1024|966^null^accept-language=en-us^accept=image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, application/x-shockwave-flash, application/x-propel-config, */*^oakland^earthlink, inc.^";
        String tStr1_2diffSoftware = "2006-03-06 06:39:30^5442305^000015202^user-agent=Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322)^32|1280|1024|966^6 ,0 ,2900 ,2180|6 ,0 ,2900 ,2180|6 ,0 ,3 ,531|6 ,0 ,1 ,223|10 ,0 ,0 ,3646|5 ,5000 ,3130 ,0|6 ,0 ,1 ,223|5 ,0 ,2918 ,1900|6 ,0 ,2900 ,2180|null|6 ,0 ,2600 ,0|4 ,74 ,9273 ,0|10 ,0 ,0 ,3646|4 ,4 ,0 ,3400|6 ,0 ,2900 ,2180|6 ,0 ,2900 ,2180|||null|null^accept-language=en-us^accept=image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, application/x-shockwave-flash, application/x-propel-config, */*^oakland^earthlink, inc.^";
        String tStr1_2diffSoftware_screen = "2006-03-06 06:39:30^5442305^000015202^user-agent=Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322)^64|1280|1024|966^6 ,0 ,2900 ,2180|6 ,0 ,2900 ,2180|6 ,0 ,3 ,531|6 ,0 ,1 ,223|10 ,0 ,0 ,3646|5 ,5000 ,3130 ,0|6 ,0 ,1 ,223|5 ,0 ,2918 ,1900|6 ,0 ,2900 ,2180|null|6 ,0 ,2600 ,0|4 ,74 ,9273 ,0|10 ,0 ,0 ,3646|4 ,4 ,0 ,3400|6 ,0 ,2900 ,2180|6 ,0 ,2900 ,2180|||null|null^accept-language=en-us^accept=image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, application/x-shockwave-flash, application/x-propel-config, */*^oakland^earthlink, inc.^";	
        String tStr1_3diffSoftware_screen = "2006-03-06 06:39:30^5442305^000015202^user-agent=Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322)^64|1280|1024|966^6 ,0 ,2900 ,2180|6 ,0 ,2900 ,2180|6 ,0 ,3 ,531|6 ,0 ,1 ,223|10 ,0 ,0 ,3646|5 ,5000 ,3130 ,0|6 ,0 ,1 ,223|5 ,0 ,2918 ,1900|6 ,0 ,2900 ,2180|null|6 ,0 ,2600 ,0|4 ,74 ,9273 ,0|10 ,0 ,0 ,3646|4 ,4 ,0 ,3400|6 ,0 ,2900 ,2180||||null|null^accept-language=en-us^accept=image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, application/x-shockwave-flash, application/x-propel-config, */*^oakland^earthlink, inc.^";	
        String tStr1_4diffSoftware_screen = "2006-03-06 06:39:30^5442305^000015202^user-agent=Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322)^64|1280|1024|966^6 ,0 ,2900 ,2180|6 ,0 ,2900 ,2180|6 ,0 ,3 ,531|6 ,0 ,1 ,223|10 ,0 ,0 ,3646|5 ,5000 ,3130 ,0|6 ,0 ,1 ,223|5 ,0 ,2918 ,1900|6 ,0 ,2900 ,2180|null|6 ,0 ,2600 ,0|4 ,74 ,9273 ,0|10 ,0 ,0 ,3646|4 ,4 ,0 ,3400|||||null|null^accept-language=en-us^accept=image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, application/x-shockwave-flash, application/x-propel-config, */*^oakland^earthlink, inc.^";	
        String tStr1_unknownIP = "2006-03-06 06:39:30^5442305^000015202^user-agent=Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322)^32|1280|1024|966^6 ,0 ,2900 ,2180|6 ,0 ,2900 ,2180|6 ,0 ,3 ,531|6 ,0 ,1 ,223|10 ,0 ,0 ,3646|5 ,5000 ,3130 ,0|6 ,0 ,1 ,223|5 ,0 ,2918 ,1900|6 ,0 ,2900 ,2180|null|6 ,0 ,2600 ,0|4 ,74 ,9273 ,0|10 ,0 ,0 ,3646|4 ,4 ,0 ,3400|6 ,0 ,2900 ,2180|6 ,0 ,2900 ,2180|4 ,71 ,1968 ,1|5 ,0 ,3810 ,0|null|null^accept-language=en-us^accept=image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, application/x-shockwave-flash, application/x-propel-config, */*^null^null^";
        String tStr1_nullExceptIP_IE = "2006-03-06 06:39:30^5442305^000015202^null^null^null^null^null^oakland^earthlink, inc.^";


        String tStr1_notApplicable_browserPlugin_software = "2006-03-06 06:39:30^5442305^000015202^user-agent=Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322)^32|1280|1024|966^NOTAPPLICABLE^accept-language=en-us^NOTAPPLICABLE^oakland^earthlink, inc.^";
        String tStr1_notApplicable_diffUAS = "2006-03-06 06:39:30^5442305^000015202^user-agent=Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0; SV1; .NET CLR 1.1.4322)^32|1280|1024|966^NOTAPPLICABLE^accept-language=en-us^NOTAPPLICABLE^oakland^earthlink, inc.^";
		
		
		String tStr2_diffUAS = "2006-01-09 13:09:15^7171931^00001100^user-agent=Mozilla/5.0 (Macintosh; U; PPC Mac OS X; zh) AppleWebKit/400.12 (KHTML, like Gecko) Safari/416.13^null^null^accept-language=en^accept=*/*^zurich^cablecom gmbh^";
		String tStr2_diffUAS_screen = "2006-01-09 13:09:15^7171931^00001100^user-agent=Mozilla/5.0 (Macintosh; U; PPC Mac OS X; zh) AppleWebKit/400.12 (KHTML, like Gecko) Safari/416.13^1,1^null^accept-language=en^accept=*/*^zurich^cablecom gmbh^";
		String tStr2_software = "2006-01-09 13:09:15^7171931^00001100^user-agent=Mozilla/5.0 (Macintosh; U; PPC Mac OS X; en) AppleWebKit/416.12 (KHTML, like Gecko) Safari/416.13^null^someSoftware^accept-language=en^accept=*/*^zurich^cablecom gmbh^";
		String tStr2_unknownIP = "2006-01-09 13:09:15^7171931^00001100^user-agent=Mozilla/5.0 (Macintosh; U; PPC Mac OS X; en) AppleWebKit/416.12 (KHTML, like Gecko) Safari/416.13^null^null^accept-language=en^accept=*/*^null^null^";
		String tStr2_language_browserPlugin = "2006-01-09 13:09:15^7171931^00001100^user-agent=Mozilla/5.0 (Macintosh; U; PPC Mac OS X; en) AppleWebKit/416.12 (KHTML, like Gecko) Safari/416.13^null^null^accept-language=cg^accept=something*/*^zurich^cablecom gmbh^";
		
		String tStr2_notApplicable_browserPlugin_software = "2006-01-09 13:09:15^7171931^00001100^user-agent=Mozilla/5.0 (Macintosh; U; PPC Mac OS X; en) AppleWebKit/416.12 (KHTML, like Gecko) Safari/416.13^null^NOTAPPLICABLE^accept-language=en^NOTAPPLICABLE^zurich^cablecom gmbh^";
		
        // Each pair lists the candidate first and the current string second, matching
        // computeRisk's argument order.
        String[] t000_identical_IE = {tStr1, tStr1};
        String[] t001_identical_nonIE = {tStr2, tStr2};
        String[] t010_diffUAS_IE = {tStr1, tStr1_diffUAS};
        String[] t010_diffUAS_screen_IE = {tStr1, tStr1_diffUAS_screen};
        String[] t010_diffUAS_screen_1software_IE = {tStr1, tStr1_diffUAS_screen_1software};
        String[] t010_diffUAS_screen_2software_IE = {tStr1, tStr1_diffUAS_screen_2software};
        String[] t010_diffUAS_screen_3software_IE = {tStr1, tStr1_diffUAS_screen_3software};
        String[] t010_language_browserPlugin= {tStr1, tStr1_language_browserPlugin};
        String[] t010_screen_IE = {tStr1, tStr1_unknownScreen};
        String[] t010_software_IE = {tStr1, tStr1_unknownSoftware};
        String[] t010_2software_IE = {tStr1, tStr1_2diffSoftware};
        
        String[] t010_2diffSoftware_screen_IE = {tStr1, tStr1_2diffSoftware_screen};
        String[] t010_3diffSoftware_screen_IE = {tStr1, tStr1_3diffSoftware_screen};
        String[] t010_4diffSoftware_screen_IE = {tStr1, tStr1_4diffSoftware_screen};
        
        String[] t010_IP_IE = {tStr1, tStr1_unknownIP};
        String[] t010_nullExceptIP_IE = {tStr1, tStr1_nullExceptIP_IE};

        String[] t020_diffUAS_nonIE = {tStr2, tStr2_diffUAS};
        String[] t020_diffUAS_screen_nonIE = {tStr2, tStr2_diffUAS_screen};
        String[] t020_software_nonIE = {tStr2, tStr2_software};
        String[] t020_IP_nonIE = {tStr2, tStr2_unknownIP};
        String[] t020_language_browserPlugin_nonIE = {tStr2, tStr2_language_browserPlugin};
        
        String[] t030_allDiff = {tStr1, tStr2};
        String[] t031_browserDiff = {tStr1, tStr1_diffBrowser};
				
		String[] t40_na = {tStr1, tStr1_notApplicable_browserPlugin_software};
		String[] t40_na_broswer = {tStr1, tStr2_notApplicable_browserPlugin_software};
		String[] t41_na_diffUAS = {tStr1, tStr1_notApplicable_diffUAS};

		// a TreeMap maintains sorted key order
        TreeMap tcases = new TreeMap();
        // Keys compare as strings, so "t031_browserDiff" runs before "t40_na" because '3' sorts
        // before '4'.
        tcases.put("t000_identical_IE", t000_identical_IE);
        tcases.put("t001_identical_nonIE", t001_identical_nonIE);
        tcases.put("t010_diffUAS_IE", t010_diffUAS_IE);
        tcases.put("t010_diffUAS_screen_IE", t010_diffUAS_screen_IE);
        tcases.put("t010_diffUAS_screen_1software_IE", t010_diffUAS_screen_1software_IE);
        tcases.put("t010_diffUAS_screen_2software_IE", t010_diffUAS_screen_2software_IE);
        tcases.put("t010_diffUAS_screen_3software_IE", t010_diffUAS_screen_3software_IE);
        tcases.put("t010_language_browserPlugin", t010_language_browserPlugin);
        tcases.put("t010_screen_IE", t010_screen_IE);
        tcases.put("t010_software_IE", t010_software_IE);
        tcases.put("t010_2software_IE", t010_2software_IE);
        tcases.put("t010_2diffSoftware_screen_IE", t010_2diffSoftware_screen_IE);
        tcases.put("t010_3diffSoftware_screen_IE", t010_3diffSoftware_screen_IE);
        tcases.put("t010_4diffSoftware_screen_IE", t010_4diffSoftware_screen_IE);
        tcases.put("t010_IP_IE", t010_IP_IE);
        tcases.put("t010_nullExceptIP_IE", t010_nullExceptIP_IE);
        tcases.put("t020_diffUAS_nonIE", t020_diffUAS_nonIE);
        tcases.put("t020_diffUAS_screen_nonIE", t020_diffUAS_screen_nonIE);
        tcases.put("t020_software_nonIE", t020_software_nonIE);
        tcases.put("t020_IP_nonIE", t020_IP_nonIE);
        tcases.put("t020_language_browserPlugin_nonIE", t020_language_browserPlugin_nonIE);
        tcases.put("t030_allDiff", t030_allDiff);
        tcases.put("t031_browserDiff", t031_browserDiff);
        tcases.put("t40_na", t40_na);
        tcases.put("t40_na_browser", t40_na_broswer);
        tcases.put("t41_na_diffUAS", t41_na_diffUAS);

    	// The no-argument constructor loads nothing; any load failure on the next line ends main
    	// with the exception.
    	DeviceprintRiskAnalyzer fpAnalzyer = new DeviceprintRiskAnalyzer();
    	fpAnalzyer.loadModelFile(inModelFile);
    	// loops repeats the whole table; with a value of 1, each pair runs once.
    	for (int i = 0; i < loops; i++) {
	        Iterator k = tcases.keySet().iterator();
	        while(k.hasNext()){
	        	String key = (String)k.next();
	        	String[] tcase = (String[])tcases.get(key);
				long begin = System.currentTimeMillis();

	        	// With the model loaded and both strings present, a -1 here can only come from a
	        	// string that parseData rejects.
	        	double risk = fpAnalzyer.computeRisk(tcase[0], tcase[1]);
				long end = System.currentTimeMillis();
	        	System.out.println("Loop "+i+" ---> "+key+" Risk = "+risk+" Execute Time = "+(end-begin)+"mS");
	        }
    	}
	}

}
