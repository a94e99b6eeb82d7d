/*
 * Scores how closely each candidate device matches a test device and stores the scores as a new
 * fact. analyze reads the candidate list and the test device from the incoming facts.
 * loadConfigValues then resolves the user and config lookup into instance fields, and getAnalyzer
 * obtains a device-print risk analyzer from that configuration. doDeviceMatch turns each risk into
 * a 0 to 100 confidence held in a DeviceMatchResult. The results go into the same fact set under
 * DEVICE_MATCH_RESULTS; on an early exit the set is returned without that fact.
 */
package com.taldania.forensic;

import com.taldania.config.lookup.ConfigLookup;
import com.taldania.config.lookup.ConfigLookupManager;
import com.taldania.dao.api.DeviceValue;
import com.taldania.forensic.deviceprintBN.DeviceprintRiskAnalyzer;
import com.taldania.forensic.deviceprintBN.ModelLoader;
import com.taldania.forensic.logging.ForensicLogData;
import com.taldania.impl.PassMarkDeviceImpl;
import com.taldania.internalapi.PassMarkDeviceForensics;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkSystem;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.PassMarkUser;
import com.rsa.csd.api.events.Event;
import com.rsa.csd.api.forensic.ForensicFactSet;
import com.rsa.csd.api.forensic.facts.ListFact;
import com.rsa.csd.api.forensic.facts.ObjectFact;
import com.rsa.csd.api.forensic.facts.PassMarkUserFact;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class DeviceMatchAnalyzer extends ForensicAnalyzerAdapter
{
	/**
	 * Pairs one candidate with the test device and holds its confidence score, which stays 0 until
	 * doDeviceMatch sets it, and also stays 0 when scoring fails.
	 */
	public static final class DeviceMatchResult implements Comparable {
		private PassMarkDeviceForensics candidate = null;
		private PassMarkDeviceForensics test = null;
		private float matchScore = 0;
		
		DeviceMatchResult(PassMarkDeviceForensics candidate, PassMarkDeviceForensics test) {
			this.candidate=candidate;
			this.test=test;
		}
		
		public float getMatchScore() {
			return matchScore;
		}
		public void setMatchScore(float matchScore) {
			this.matchScore = matchScore;
		}
		public PassMarkDeviceForensics getCandidate() {
			return candidate;
		}
		public PassMarkDeviceForensics getTest() {
			return test;
		}
	
		/**
		 * Orders by score ascending, so a sorted list puts the weakest match first; a null
		 * argument compares lower than this result.
		 */
		public int compareTo(Object obj) {
			DeviceMatchResult other = (DeviceMatchResult) obj;
			if (other == null) return 1;
			float otherScore = other.getMatchScore();
			if (matchScore < otherScore) return -1;
			if (matchScore > otherScore) return 1;
			return 0;
		}
		
		/**
		 * Equality depends only on the score, so results for different devices with the same score
		 * are equal.
		 */
		public boolean equals(Object obj) {
			DeviceMatchResult other = (DeviceMatchResult) obj;
			if (other == null) return false;
			return (matchScore == other.getMatchScore());
		}
	}
	
	/**
	 * Fact names under which analyze reads its two inputs and writes its output list.
	 */
	public static final String DEVICE_MATCH_CANDIDATES = "DEVICE_MATCH_CANDIDATES";
	public static final String DEVICE_MATCH_TEST = "DEVICE_MATCH_TEST";
	public static final String DEVICE_MATCH_RESULTS = "DEVICE_MATCH_RESULTS";

    protected static Logger logger = Logger.getLogger(DeviceMatchAnalyzer.class);
    protected static PassMarkSystem pmSystem = null;
    /**
     * Set by loadConfigValues and read by doDeviceMatch and getAnalyzer, so loading must come
     * before scoring; both fields keep their values between calls on the same instance.
     */
    protected PassMarkUser pmUser = null;
    protected ConfigLookup configLookup = null;
    
    protected DeviceMatchAnalyzer() {
        pmSystem = PassMarkSystemFactory.getInstance();
    }
    
    public ForensicFactSet analyze(ForensicFactSet incomingFacts,
    		Event pendingEvent, ForensicLogData logdata) {
    	
    	// Validate inputs
    	assert(incomingFacts != null);
    	ListFact candidatesFact = (ListFact)  incomingFacts.getFact(DEVICE_MATCH_CANDIDATES);
    	assert(candidatesFact != null);
    	ObjectFact testFact = (ObjectFact) incomingFacts.getFact(DEVICE_MATCH_TEST);
    	assert(testFact != null);
    	try {
			// Must run before getAnalyzer, which reads the configLookup loaded here.
			loadConfigValues(incomingFacts);
		} catch (PassMarkException e) {
			logger.error("configuration error, unable to execute DeviceMatchAnalyzer.");
			return(incomingFacts);
		}
		DeviceprintRiskAnalyzer analyzer = getAnalyzer();
	    PassMarkDeviceForensics testDevice =(PassMarkDeviceForensics)testFact.getValue();
	    List candidates = (List)candidatesFact.getValue();
	    if (candidates == null) {
	    	logger.error("No candidate devices, unable to execute DeviceMatchAnalyzer.");
	    	return(incomingFacts);
	    }
	    
		// A missing analyzer also returns the facts without a results fact.
		if (analyzer==null) {
		 	 return(incomingFacts);
		}
		
		// score
	    List resultList = new ArrayList();
	    Iterator iter = candidates.iterator();
	    while (iter.hasNext()) {
	    	PassMarkDeviceImpl candidate = (PassMarkDeviceImpl)iter.next();
	    	DeviceMatchResult deviceMatch = new DeviceMatchResult(candidate, testDevice);
		
	    	//Only non mobile app candidates of the test device's channel type,
	    	//or candidates without a device type, are scored
	    	DeviceValue candidateDV = candidate.getDeviceValue();
	    	String testDeviceChannelIndicator = testDevice.getCurrentFacts().getChannelIndicatorType();
	    	// A candidate that is a mobile app, or whose device type differs from the test
	    	// device's channel indicator, is skipped and absent from the results unless its device
	    	// type is null.
	    	if ((!PassMarkDeviceImpl.isMobileApp(candidateDV.getSimId(), candidateDV.getPhoneNumber(), candidateDV.getHardwareId(), candidateDV.getOtherId(), candidateDV.getDeviceType(), candidateDV.getLastHeaderUserAgent()) && testDeviceChannelIndicator!=null && testDeviceChannelIndicator.equals(candidateDV.getDeviceType()))
					||candidateDV.getDeviceType()==null) {
			    doDeviceMatch(deviceMatch, analyzer);
			    // The result is added even when scoring threw, leaving its score at 0.
			    resultList.add(deviceMatch);
			}
	    }
	    incomingFacts.putFact(new ListFact(DEVICE_MATCH_RESULTS, resultList));
		return incomingFacts;
    }
    
    /**
     * Converts risk to confidence: a risk of 0.25 gives 100 * (1 - 0.25) = 75, and a risk of 0
     * gives 100. On any exception the score is left unchanged and the error is logged.
     */
    private void doDeviceMatch(DeviceMatchResult deviceMatch, DeviceprintRiskAnalyzer analyzer) {
		 PassMarkDeviceForensics candidate = deviceMatch.getCandidate();
		 PassMarkDeviceForensics test = deviceMatch.getTest();
		 try {
			float riskScore = analyzer.getMatchScore(pmUser, candidate, test);
			float scaledConfidence = 100 * (1 - riskScore);
			deviceMatch.setMatchScore(scaledConfidence);
			if (logger.isDebugEnabled()) {
			    logger.debug("DeviceRecovery : user = " + pmUser.getUserName()  
					+ " Device = " + candidate.getDeviceID() + " Score = " + scaledConfidence );
			}
		} catch (Exception e) {
			logger.error("Analyzer error.", e);
			return;
		}
	}

	/**
	 * Reads the user from the "user.legacyObject" fact and asks the system's ConfigLookupManager
	 * for that user's lookup. Throws PassMarkException when no lookup is available afterwards,
	 * which analyze treats as a configuration error.
	 */
	protected void loadConfigValues(ForensicFactSet incomingFacts) throws PassMarkException  {

		if (incomingFacts != null) {

           // extract pmUser
            PassMarkUserFact pmUserFact =
                    (PassMarkUserFact) incomingFacts.getFact(
                            "user.legacyObject");
            if (pmUserFact != null) {
              pmUser = (PassMarkUser) pmUserFact.getValue();
            } else {
                logger.warn("PassMarkUserFact has not been set");
            }
            // extract configLookup
            ConfigLookupManager cfgMgr = pmSystem.getConfigLookupManager();
            if (cfgMgr != null) {
                configLookup = cfgMgr.getConfigLookup(pmUser);
            }
		}

        if (configLookup == null) {
            logger.error("configLookup is null, unable to execute RiskAnalyzer.");
            throw (new PassMarkException("configLookup is null"));
        }
	}

    /**
     * Looks up the "fpModelLoader" object and asks it for the "devicePrint" analyzer. Any
     * exception is logged and null is returned, which makes analyze return its input unchanged.
     */
    private DeviceprintRiskAnalyzer getAnalyzer() {
		DeviceprintRiskAnalyzer analyzer = null;
		try {
			ModelLoader models 
	    	  = (ModelLoader)this.configLookup.lookupObject("fpModelLoader", null);
			if (models == null) logger.error("ModelLoader missing from configuration");
	        analyzer = models.getDeviceprintRiskAnalyzer("devicePrint");
			if (analyzer==null)	logger.error("Unable to create devicePrint analyzer");
		} catch (Exception e) {
			logger.error("Unable to create devicePrint analyzer" , e );
		}
		return analyzer;
	}
	
}
