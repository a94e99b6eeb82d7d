/*
 * Chooses the stored device, from a list of candidates, that a request device should be recovered
 * as. A match analyzer scores the candidates against the request device, the results are sorted,
 * and up to two of them are offered in turn to the devicerecovery policy; runDeviceRecoveryPolicy
 * feeds that policy facts about both the candidate and the request. The first result the policy
 * allows is reloaded from the device store and given its match score as recovery confidence. In
 * both public methods, an exception is logged and turned into a null return, the same value
 * returned when no device is recovered.
 */
package com.rsa.csd.mcf.acsp.device;

import com.taldania.api.DevicePrint;
import com.taldania.api.DeviceRecoveryRiskResult;
import com.taldania.api.PolicyResult;
import com.taldania.dao.api.DAOFactory;
import com.taldania.dao.api.DeviceDAO;
import com.taldania.dao.api.DeviceValue;
import com.taldania.forensic.DeviceMatchAnalyzer;
import com.taldania.forensic.DeviceMatchAnalyzerFactory;
import com.taldania.forensic.ForensicPassiveFactSet;
import com.taldania.forensic.PolicyDecision;
import com.taldania.forensic.PolicyUtils;
import com.taldania.forensic.deviceprintBN.Constants;
import com.taldania.impl.DeviceFactory;
import com.taldania.impl.PassMarkDeviceImpl;
import com.taldania.internalapi.PassMarkDeviceForensics;
import com.taldania.utils.Stopwatch;
import com.taldania.utils.Utils;
import com.rsa.csd.api.PassMarkUser;
import com.rsa.csd.api.forensic.ForensicFactSet;
import com.rsa.csd.api.forensic.facts.ListFact;
import com.rsa.csd.api.forensic.facts.ObjectFact;
import com.rsa.csd.api.forensic.facts.PassMarkUserFact;
import com.rsa.csd.api.geoip.GeoIpData;
import com.rsa.csd.api.policy.ActionCode;
import com.rsa.csd.facts.FactContainer;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class DeviceRecoveryHelper {

    private static Logger logger = Logger.getLogger(DeviceRecoveryHelper.class);
    
    
    /**
     * Null or empty candidates return null before any analyzer is built. The result list is read
     * from the DEVICE_MATCH_RESULTS fact; if the analyzer's output lacks that fact, the getValue
     * call throws inside the try and the catch returns null.
     */
    public static PassMarkDeviceImpl recoverDevice(PassMarkDeviceImpl requestDevice, List candidates, PassMarkUser pmUser) 
    {
        try 
        {
            if (candidates == null || candidates.isEmpty())
            {
                if (logger.isDebugEnabled()) {
                    logger.debug("candidates list is empty; no device could be recovered.");
                }
                return null;
            }

            DeviceMatchAnalyzer analyzer = DeviceMatchAnalyzerFactory.createDeviceMatchAnalyzer(requestDevice);

            ObjectFact testFact = new ObjectFact("DEVICE_MATCH_TEST", requestDevice);
            PassMarkUserFact userFact = new PassMarkUserFact("user.legacyObject", pmUser);
            ListFact candidatesFact = new ListFact("DEVICE_MATCH_CANDIDATES", candidates);

            ForensicFactSet inputFacts = new ForensicPassiveFactSet();
            inputFacts.putFact(userFact);
            inputFacts.putFact(testFact);
            inputFacts.putFact(candidatesFact);

            // The timing is only written out when debug logging is enabled; it has no effect on
            // the result.
            Stopwatch stopwatch = new Stopwatch("DeviceMatchAnalyzer.analyze Execution" + " for " + candidates.size() + " candidates");
            stopwatch.start();
            ForensicFactSet resultFacts = analyzer.analyze(inputFacts, null, null);
            stopwatch.stop();
            if (logger.isDebugEnabled()) logger.debug( stopwatch.toString() );

            ListFact matchResultFact = (ListFact)resultFacts.getFact("DEVICE_MATCH_RESULTS");
            List matchResults = matchResultFact.getValue();
            // The assert runs only when the JVM has assertions enabled; the if below handles a
            // null or empty list either way.
            assert(matchResults != null && !matchResults.isEmpty()); 

            if (matchResults != null && !matchResults.isEmpty()) 
            {
                // Sorts the list the fact returned, in place, in reverse natural order, so the
                // result that DeviceMatchResult's own compareTo ranks highest is offered to the
                // policy first.
                Collections.sort(matchResults, Collections.reverseOrder());

                String policyType = "devicerecovery";
                PassMarkDeviceImpl bestMatch = null;
                float bestScore = 0;
                int numAttempts = 0;
                int MAX_ATTEMPTS = 2;
                // At most MAX_ATTEMPTS (two) results are tried. The counter only rises when an
                // iteration ends without break: with three results whose first two are denied, the
                // loop stops with bestMatch null and the third is never offered.
                for (Iterator iter = matchResults.iterator(); iter.hasNext() && numAttempts < MAX_ATTEMPTS; numAttempts++) 
                {
                    DeviceMatchAnalyzer.DeviceMatchResult currResult = (DeviceMatchAnalyzer.DeviceMatchResult)iter.next();
                    // Each candidate gets its own PolicyDecision from PolicyUtils, created for the
                    // current user.
                    PolicyDecision decision = PolicyUtils.newPolicyDecision(policyType, pmUser);
                    bestMatch = runDeviceRecoveryPolicy(currResult, decision);
                    //if bestmatch is returned not null, then the current candidate should be recovered.
                    if (bestMatch != null) 
                    {
                        // bestScore is only set when a candidate is allowed, so its value of 0 is
                        // never used when nothing is recovered.
                        bestScore = currResult.getMatchScore();
                        break;
                    }
                    else {
                        if (logger.isDebugEnabled()) logger.debug( "recovery of candidate was also not allowed by policy");
                    }
                } //ENDOF for( Iterator iter = matchResults.iterator()

                if (bestMatch != null) {
                    if (logger.isDebugEnabled()) {
                        logger.debug( "Recovering device " + bestMatch.getDeviceID() + " at confidence score " + bestScore );
                    }
                    //reload the stored device entity for the best match.
                    DeviceDAO deviceDao 
                                         = (DeviceDAO) DAOFactory.getDAO( "Desktops" );
                    // The device returned by the policy is replaced by one rebuilt from the stored
                    // record for the same ID, and only that rebuilt object gets the match score as
                    // recovery confidence. An exception from the DAO lookup or
                    // DeviceFactory.create ends in the catch and returns null.
                    DeviceValue dv       = deviceDao.get( bestMatch.getDeviceID() );

                    bestMatch = DeviceFactory.create( dv );
                    bestMatch.setRecoveryConfidence( bestScore );
                }

                return bestMatch;
            }
            else {
                logger.debug( "analyzer returned an empty list of scores for candidates; could not recover device." );
                return null;
            }

        }
        catch (Exception e) {
            // Any exception from analysis, the policy run or the reload is logged with its stack
            // trace and returns null.
            logger.error("failed to recover device due to: " + e.getMessage(), e);
            return null;
        }
    }
    
    
    /**
     * Tries to recover original device based on identifierParams 
     * 
     * @param requestDevice request device
     * @param candidates list of candidates
     * @param pmUser RSA - PM user
     * 
     * @param deviceIdentifierParams {@link DeviceIdentifierParams}
 	 * @return {@link PassMarkDeviceImpl}  
	 */
    public static PassMarkDeviceImpl recoverDevice(PassMarkDeviceImpl requestDevice, List candidates, PassMarkUser pmUser, DeviceIdentifierParams deviceIdentifierParams) 
    {
        try 
        {
            if (candidates == null || candidates.isEmpty())
            {
                if (logger.isDebugEnabled()) {
                    logger.debug("candidates list is empty; no device could be recovered.");
                }
                return null;
            }

            DeviceMatchAnalyzer analyzer = DeviceMatchAnalyzerFactory.createDeviceMatchAnalyzer(requestDevice);

            ObjectFact testFact = new ObjectFact("DEVICE_MATCH_TEST", requestDevice);
            PassMarkUserFact userFact = new PassMarkUserFact("user.legacyObject", pmUser);
            ListFact candidatesFact = new ListFact("DEVICE_MATCH_CANDIDATES", candidates);
            ObjectFact deviceIdentifierParamFact = null;
            // The identifier fact is only built and added when params are given; with null params
            // the analyzer input is the same three facts the other overload sends.
            if (deviceIdentifierParams != null)
            	deviceIdentifierParamFact = new ObjectFact(DeviceIdentifierParams.DEVICE_IDENTIFIER_PARAMS, deviceIdentifierParams);

            ForensicFactSet inputFacts = new ForensicPassiveFactSet();
            inputFacts.putFact(userFact);
            inputFacts.putFact(testFact);
            inputFacts.putFact(candidatesFact);
            if (deviceIdentifierParamFact != null)
            	inputFacts.putFact(deviceIdentifierParamFact);

            Stopwatch stopwatch = new Stopwatch("DeviceMatchAnalyzer.analyze Execution" + " for " + candidates.size() + " candidates");
            stopwatch.start();
            ForensicFactSet resultFacts = analyzer.analyze(inputFacts, null, null);
            stopwatch.stop();
            if (logger.isDebugEnabled()) logger.debug( stopwatch.toString() );

            ListFact matchResultFact = (ListFact)resultFacts.getFact("DEVICE_MATCH_RESULTS");
            List matchResults = matchResultFact.getValue();
            // The null or empty check comes before sorting here, so Collections.sort is never
            // called on a null list.
            if (matchResults == null || matchResults.isEmpty())
            {
            	logger.debug( "analyzer returned an empty list of scores for candidates; could not recover device." );
            	return null;
            }
            
            Collections.sort(matchResults, Collections.reverseOrder());

            String policyType = "devicerecovery";
            PassMarkDeviceImpl bestMatch = null;
            float bestScore = 0;
            int numAttempts = 0;
            int MAX_ATTEMPTS = 2;
            // Same bounded loop as the other overload: at most two results, a fresh decision per
            // attempt, and the first allowed result wins.
            for (Iterator iter = matchResults.iterator(); iter.hasNext() && numAttempts < MAX_ATTEMPTS; numAttempts++) 
            {
                DeviceMatchAnalyzer.DeviceMatchResult currResult = (DeviceMatchAnalyzer.DeviceMatchResult)iter.next();
                PolicyDecision decision = PolicyUtils.newPolicyDecision(policyType, pmUser);
                bestMatch = runDeviceRecoveryPolicy(currResult, decision);
                //if bestmatch is returned not null, then the current candidate should be recovered.
                if (bestMatch != null) 
                {
                    bestScore = currResult.getMatchScore();
                    break;
                }
                else {
                    if (logger.isDebugEnabled()) logger.debug( "recovery of candidate was also not allowed by policy");
                }
            }

            if (bestMatch != null) 
            {
                if (logger.isDebugEnabled()) {
                    logger.debug( "Recovering device " + bestMatch.getDeviceID() + " at confidence score " + bestScore );
                }

                // Reloads the stored device by the allowed candidate's ID and sets the match score
                // on the rebuilt object as its recovery confidence.
                DeviceDAO deviceDao = (DeviceDAO) DAOFactory.getDAO( "Desktops" );
                DeviceValue dv = deviceDao.get( bestMatch.getDeviceID() );

                bestMatch = DeviceFactory.create( dv );
                bestMatch.setRecoveryConfidence( bestScore );
            }

            return bestMatch;
        }
        catch (Exception e) {
            logger.error("failed to recover device due to: " + e.getMessage(), e);
            return null;
        }
    }
    
    /**
     * Runs the device recovery policy for a match result.
     * 
     * @return the candidate device if the policy allows its recovery, otherwise null.
     */
    private static PassMarkDeviceImpl runDeviceRecoveryPolicy(DeviceMatchAnalyzer.DeviceMatchResult deviceResult, PolicyDecision decision) 
    {
        // Rejecting a null result or a missing candidate here also keeps the getDeviceID calls in
        // the log messages below from failing.
        if (deviceResult == null || deviceResult.getCandidate() == null) {
            logger.error( "passed device result is null; failed to run the policy" );
            return null;
        }

        // Build the facts for the policy execution
        DeviceRecoveryRiskResult deviceRiskResult = new DeviceRecoveryRiskResult();
        PassMarkDeviceForensics primaryDevice = deviceResult.getCandidate();

        // The risk result describes the candidate: its age, recovery generation and the analyzer's
        // match score as confidence.
        deviceRiskResult.setDeviceAge(primaryDevice.getAge());
        deviceRiskResult.setDeviceGeneration(primaryDevice.getRecoveryGeneration());
        deviceRiskResult.setConfidence(deviceResult.getMatchScore());

        // The remaining candidate values come from the request facts last recorded for that
        // device; the HTTP Accept header is what fills the browser-plugins field.
        PassMarkDeviceForensics.RequestFacts candidateFacts = primaryDevice.getLastFacts();
        deviceRiskResult.setHeaderAcceptLanguage(candidateFacts.getHeaderAcceptLanguage());
        deviceRiskResult.setBrowserPlugins(candidateFacts.getHeaderAccept());
        deviceRiskResult.setIpAddress(candidateFacts.getIpAddress());
        GeoIpData candidateGeoIp = candidateFacts.getGeoIpData(); 
        // Without geo data the city, ISP and country fields of the risk result are left unset.
        if (candidateGeoIp != null) {
            deviceRiskResult.setIpCity(candidateGeoIp.getCity());
            deviceRiskResult.setIpIsp(candidateGeoIp.getIspID());
            deviceRiskResult.setIpCountry(candidateGeoIp.getCountry());
        }
        String candidateUA = candidateFacts.getHeaderUserAgent();
        boolean suppressed = false;
        DevicePrint candidateDP = candidateFacts.getDevicePrint();
        // User agent rule: a non-empty header user agent always wins. Otherwise an unsuppressed
        // print supplies its BROWSER value and a suppressed one supplies Constants.notApplicable.
        // Software and screen come from an unsuppressed print, or are notApplicable when it is
        // suppressed. With no print at all, the header value is used even if null or empty, and
        // software and screen stay unset.
        if(candidateDP != null) {
            suppressed = isSuppessed(candidateDP);
            if(!suppressed){
                if (candidateUA != null && !"".equals(candidateUA)) {
                    deviceRiskResult.setUserAgent(candidateUA);
                } else {
                    deviceRiskResult.setUserAgent(candidateDP.get(DevicePrint.Type.BROWSER));
                }
                deviceRiskResult.setSoftware(candidateDP.get(DevicePrint.Type.SOFTWARE));
                deviceRiskResult.setScreen(candidateDP.get(DevicePrint.Type.DISPLAY));
            } else {
                if (candidateUA != null && !"".equals(candidateUA)) {
                    deviceRiskResult.setUserAgent(candidateUA);
                } else {
                    deviceRiskResult.setUserAgent(Constants.notApplicable);
                }
                deviceRiskResult.setSoftware(Constants.notApplicable);
                deviceRiskResult.setScreen(Constants.notApplicable);
            }
        } else {
            deviceRiskResult.setUserAgent(candidateUA);
        }


        // The decision is only checked after the risk result is built; when it is null, no facts
        // are established and no rules run.
        if (decision == null) {
            logger.error( "policy engine is not set" );
            return null;
        }
        try {
            FactContainer facts = new FactContainer();
            // The candidate's risk result and the request device's current facts go to the rule
            // engine under these fixed fact names. With no test device or no current facts, only
            // the risk result is established.
            facts.add("transaction.current.event.current.policyAnalysis.legacyResult", deviceRiskResult);
            PassMarkDeviceForensics deviceForensicTest = deviceResult.getTest();
            if (deviceForensicTest != null) {
                PassMarkDeviceForensics.RequestFacts currentFacts = deviceForensicTest.getCurrentFacts();
                if (currentFacts != null) {
                    facts.add("device.ip.current.value.address", currentFacts.getIpAddress());
                    facts.add("device.header.httpAcceptLanguage", currentFacts.getHeaderAcceptLanguage());
                    facts.add("device.header.httpAccept", currentFacts.getHeaderAccept());
                    GeoIpData geoIp = currentFacts.getGeoIpData(); 
                    if (geoIp != null) {
                        facts.add("ip.isp", geoIp.getIspID());
                        facts.add("device.ip.current.value.location.city", geoIp.getCity());
                        facts.add("device.ip.current.value.location.country.name", geoIp.getCountry());
                    }
                    String userAgent = currentFacts.getHeaderUserAgent();
                    // suppressed is reset so that the candidate's value cannot leak into the
                    // request side; the request's print is checked on its own.
                    suppressed = false;
                    DevicePrint dp = currentFacts.getDevicePrint();
                    // Same user agent, software and display rules as for the candidate, written as
                    // separate facts instead of risk-result fields.
                    if (dp != null) {
                        suppressed = isSuppessed(dp);
                        if(!suppressed){
                            if (userAgent != null && !"".equals(userAgent)) {
                                facts.add("device.print.userAgent.current.value", userAgent);
                            } else {
                                facts.add("device.print.userAgent.current.value", dp.get(DevicePrint.Type.BROWSER));
                            }
                            facts.add("device.print.software", dp.get(DevicePrint.Type.SOFTWARE));
                            facts.add("device.print.display", dp.get(DevicePrint.Type.DISPLAY));
                        }
                        else{
                            if (userAgent != null && !"".equals(userAgent)) {
                                facts.add("device.print.userAgent.current.value", userAgent);
                            } else {
                                facts.add("device.print.userAgent.current.value", Constants.notApplicable);
                            }
                            facts.add("device.print.software", Constants.notApplicable);
                            facts.add("device.print.display", Constants.notApplicable);
                        }
                    }else{
                        facts.add("device.print.userAgent.current.value", userAgent);
                    }
                    // The channel indicator type is added whenever current facts exist, whether or
                    // not a device print is present.
                    facts.add("transaction.current.event.current.channelIndicatorType", currentFacts.getChannelIndicatorType());
                }
            }
            decision.establishFacts(facts);
        }
        catch (Exception e) {
            // A failure while building or establishing facts returns null, and the rules are never
            // run for this candidate.
            logger.error("Fact Exception: transaction.current.event.current.policyAnalysis.legacyResult", e);
            return null;
        }
        decision.executeRules();
        PolicyResult action = decision.getOutcome(false);

        // Only an outcome whose action code is ALLOW recovers the candidate; a null outcome, a
        // null action code or any other code counts as denied.
        if ( action != null  && action.getActionCode() != null && action.getActionCode() == ActionCode.ALLOW ) {
            if (logger.isDebugEnabled()) {
                logger.debug( "policy manager allowed device recovery for candidate "
                                            + deviceResult.getCandidate().getDeviceID() 
                                            + " with a score of " + deviceResult.getMatchScore() );
            }
            // The cast expects the analyzer's candidate to be a PassMarkDeviceImpl; if it is not,
            // the ClassCastException reaches the caller's catch, which returns null.
            return (PassMarkDeviceImpl) deviceResult.getCandidate();
        }
        else {
            if (logger.isDebugEnabled()) {
                logger.debug( "policy manager denied device recovery for candidate "
                                            + deviceResult.getCandidate().getDeviceID() 
                                            + " with a score of " + deviceResult.getMatchScore() );
            }            
            return null;
        }
    }
    
    /**
     * A print counts as suppressed only when its SUPPRESSED entry is exactly "true" and
     * Utils.isNull holds for all three of DISPLAY, SOFTWARE and BROWSER. For example, SUPPRESSED
     * "true" with a SOFTWARE value present returns false, so the callers use the print's values
     * and not notApplicable.
     */
    private static boolean isSuppessed(DevicePrint dp) {
        String data = dp.get( DevicePrint.Type.SUPPRESSED );
        if ("true".equals( data )) {
            String screen = dp.get( DevicePrint.Type.DISPLAY );
            String software = dp.get( DevicePrint.Type.SOFTWARE );
            String browser = dp.get( DevicePrint.Type.BROWSER );
            if (Utils.isNull(screen) && Utils.isNull(software) && Utils.isNull(browser)) {
                return true;
            }
        }
        return false;
    }    
}
