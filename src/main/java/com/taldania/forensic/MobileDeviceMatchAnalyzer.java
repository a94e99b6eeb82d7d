/*
 * Recovers a known mobile device by exact identifier match. analyze reads the candidate devices,
 * the device under test and optional identifier params from the incoming facts and loads
 * configuration. It then runs doDeviceMatch for each candidate whose stored device type is mobile.
 * doDeviceMatch scores a pair 100 when devicesMatch accepts it and 0 otherwise. devicesMatch
 * compares the candidate's last request facts with the test device's current ones and tolerates at
 * most one identifier replaced by the dummy MAC value. Only candidates scoring 100 go into the
 * DEVICE_MATCH_RESULTS fact, which is added to the same fact set that is returned.
 */
package com.taldania.forensic;

import com.taldania.dao.api.DeviceValue;
import com.taldania.forensic.logging.ForensicLogData;
import com.taldania.impl.PassMarkDeviceImpl;
import com.taldania.internalapi.PassMarkDeviceForensics;
import com.rsa.csd.api.ChannelIndicatorType;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.events.Event;
import com.rsa.csd.api.forensic.ForensicFactSet;
import com.rsa.csd.api.forensic.facts.ListFact;
import com.rsa.csd.api.forensic.facts.ObjectFact;
import com.rsa.csd.mcf.acsp.device.DeviceIdentifierParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * How this works: check if the device is a mobile device, if so pull
 * hard_id, cell_id and sim_id from dao and check if identical
 */
public class MobileDeviceMatchAnalyzer extends DeviceMatchAnalyzer{

	/**
	 * Only delegates to the DeviceMatchAnalyzer constructor.
	 */
	protected MobileDeviceMatchAnalyzer (){
	    super();
	}

	/**
	 * Expects DEVICE_MATCH_CANDIDATES and DEVICE_MATCH_TEST from earlier analyzers. The asserts
	 * act only when assertions are enabled; otherwise a missing fact fails where its value is read
	 * below.
	 */
	@Override
	public ForensicFactSet analyze(ForensicFactSet incomingFacts, Event pendingEvent, ForensicLogData logdata) {
		assert (incomingFacts != null);
		// Get results from earlier analyzers
		ListFact candidatesFact = (ListFact) incomingFacts.getFact("DEVICE_MATCH_CANDIDATES");
		assert (candidatesFact != null);
		ObjectFact testFact = (ObjectFact) incomingFacts.getFact("DEVICE_MATCH_TEST");
		assert (testFact != null);

		// Stays null when no params fact exists. devicesMatch then tolerates no missing
		// identifier, since every dummy-value allowance needs non-null params.
		DeviceIdentifierParams deviceIdentifierParam = null;
		if (incomingFacts.getFact("DEVICE_IDENTIFIER_PARAMS") != null) {
			logger.debug("Got Device Identifier param in incoming facts");
			ObjectFact objctfct = (ObjectFact) incomingFacts.getFact("DEVICE_IDENTIFIER_PARAMS");
			deviceIdentifierParam = (DeviceIdentifierParams) objctfct.getValue();
		}

		// Load configuration
		try {
			// On a configuration error the fact set is returned unchanged, with no
			// DEVICE_MATCH_RESULTS fact added.
			loadConfigValues(incomingFacts);
		} catch (PassMarkException e) {
			logger.error("configuration error, unable to execute DeviceMatchAnalyzer.");
			return incomingFacts;
		}

		PassMarkDeviceForensics testDevice = (PassMarkDeviceForensics) testFact.getValue();
		@SuppressWarnings("unchecked")
		List<PassMarkDeviceForensics> candidates = (List<PassMarkDeviceForensics>) candidatesFact.getValue();
		// A null list also returns early without results, while an empty list yields an empty
		// results fact.
		if (candidates == null) {
			logger.error("No candidate devices, unable to execute DeviceMatchAnalyzer.");
			return incomingFacts;
		}

		// Create a list to hold the matches
		List<DeviceMatchAnalyzer.DeviceMatchResult> resultList = new ArrayList<DeviceMatchAnalyzer.DeviceMatchResult>();
		// iterate through the candidate devices and compare
		for (Iterator<PassMarkDeviceForensics> iter = candidates.iterator(); iter.hasNext();) {
			PassMarkDeviceImpl candidate = (PassMarkDeviceImpl) iter.next();
			PassMarkDeviceImpl test = (PassMarkDeviceImpl) testDevice;
			// Each candidate gets its own result object that pairs it with the same test device.
			DeviceMatchAnalyzer.DeviceMatchResult deviceMatch = new DeviceMatchAnalyzer.DeviceMatchResult(candidate, testDevice);
			DeviceValue candidateDV = candidate.getDeviceValue();
			// check if the device is a mobile device, if so pull hard_id,
			// cell_id and sim_id from dao and
			// check if identical
			if (candidateDV != null && ChannelIndicatorType.MOBILE.value.equals(candidateDV.getDeviceType())) {
				doDeviceMatch(deviceMatch, deviceIdentifierParam);
				if (deviceMatch.getMatchScore() == 100f) {
					resultList.add(deviceMatch);
				}
			}

		}
		incomingFacts.putFact(new ListFact("DEVICE_MATCH_RESULTS", resultList));
		return incomingFacts;
	}

	/**
	 * All-or-nothing scoring: the candidate's last recorded request facts are compared with the
	 * test device's current facts. Any exception is logged and swallowed, so one failing candidate
	 * does not stop the loop over the others.
	 */
	private void doDeviceMatch(DeviceMatchAnalyzer.DeviceMatchResult deviceMatch, DeviceIdentifierParams deviceIdentifierParam ) {
		PassMarkDeviceImpl candidate = (PassMarkDeviceImpl) deviceMatch.getCandidate();
		PassMarkDeviceImpl test = (PassMarkDeviceImpl) deviceMatch.getTest();
		try {
			float scaledConfidence = 0.0f;
			if (devicesMatch(candidate.getLastFacts(), test.getCurrentFacts(),deviceIdentifierParam)) {
				scaledConfidence = 100.0f;
			}
			deviceMatch.setMatchScore(scaledConfidence);
			if(logger.isDebugEnabled()){
		               // pmUser and logger are inherited from DeviceMatchAnalyzer, and the guard
		               // skips building the message when debug is off.
		               logger.debug("DeviceRecovery : user = " + pmUser.getUserName() + " Device = " +
		                         candidate.getDeviceID() + " Score = " + scaledConfidence);
			}
		} catch (Exception e) {
			logger.error("Analyzer error.", e);
		}

	}

	/**
	 * Compares the mobile identifiers of both devices; a single identifier
	 * missing on the test device is tolerated when the dummy Wi-Fi MAC address
	 * was passed for it.
	 */
	private boolean devicesMatch(PassMarkDeviceForensics.RequestFacts candidate, PassMarkDeviceForensics.RequestFacts test, DeviceIdentifierParams deviceIdentifierParam) {

		String candidatePhone = candidate.getPhoneNumber();
		String candidateSimId = candidate.getSimId();
		String candidateOtherId = candidate.getOtherId();
		String candidateHardwareId = candidate.getHardwareId();

		String testPhone = test.getPhoneNumber();
		String testSimId = test.getSimId();
		String testOtherId = test.getOtherId();
		String testHardwareId = test.getHardwareId();
		
		// Counts identifiers whose test value is missing but whose param carries the dummy value.
		// Only one such allowance is accepted.
		int dummyValueDiscountedCount = 0;

		// Null-safe inequality: it is true when exactly one side is null or both differ, so two
		// nulls count as equal.
		if (candidateHardwareId != null ? !candidateHardwareId.equals(testHardwareId):testHardwareId != null){
			// Hardware is checked first, so it takes the allowance without a limit check, and each
			// later check rejects once the count is 1. Example: candidate hardware "A", test null,
			// param dummy gives count 1; then candidate other id "B", test null, param dummy
			// returns false.
			if(testHardwareId == null && deviceIdentifierParam != null && deviceIdentifierParam.getHardware_id().equals("02:00:00:00:00:00")){
				logger.debug("New hardwareid passed is 02:00:00:00:00:00, hence assuming it is beacause of iOS 7 upgrade");
				dummyValueDiscountedCount = dummyValueDiscountedCount + 1;
			}else{
				return false;
			}
		}

		if (candidateOtherId != null ? !candidateOtherId.equals(testOtherId):testOtherId != null){
			if(testOtherId == null && deviceIdentifierParam != null && deviceIdentifierParam.getOther_id().equals("02:00:00:00:00:00")){
				logger.debug("New otherid passed is 02:00:00:00:00:00, hence assuming it is beacause of iOS 7 upgrade");
				if(dummyValueDiscountedCount >= 1){
					logger.debug("Dummy value of 02:00:00:00:00:00 is allowed only once, returning false as it is more than once");
					return false;
				}else{
					dummyValueDiscountedCount = dummyValueDiscountedCount + 1;
				}
			}else{
				return false;
			}
		}

		// The phone follows the same allowance rule, but the dummy-combination checks below do not
		// include it.
		if (candidatePhone != null ? !candidatePhone.equals(testPhone) : testPhone != null){
			if(testPhone == null && deviceIdentifierParam != null && deviceIdentifierParam.getPhone_no().equals("02:00:00:00:00:00")){
				logger.debug("New phone no passed is 02:00:00:00:00:00, hence assuming it is beacause of iOS 7 upgrade");
				if(dummyValueDiscountedCount >= 1){
					logger.debug("Dummy value of 02:00:00:00:00:00 is allowed only once, returning false as it is more than once");
					return false;
				}else{
					dummyValueDiscountedCount = dummyValueDiscountedCount + 1;
				}
			}else{
				return false;
			}
		}

		if (candidateSimId != null ? !candidateSimId.equals(testSimId):testSimId != null){
			if(testSimId == null && deviceIdentifierParam != null && deviceIdentifierParam.getSim_id().equals("02:00:00:00:00:00")){
				logger.debug("New sim id passed is 02:00:00:00:00:00, hence assuming it is beacause of iOS 7 upgrade");
				if(dummyValueDiscountedCount >= 1){
					logger.debug("Dummy value of 02:00:00:00:00:00 is allowed only once, returning false as it is more than once");
					return false;
				}else{
					dummyValueDiscountedCount = dummyValueDiscountedCount + 1;
				}
			}else{
				return false;
			}
		}
		
		//if all three are dummy mac addrs. it's fraud - not recovering the device.
		if(deviceIdentifierParam != null && "02:00:00:00:00:00".equals(deviceIdentifierParam.getSim_id()) && "02:00:00:00:00:00".equals(deviceIdentifierParam.getOther_id()) && "02:00:00:00:00:00".equals(deviceIdentifierParam.getHardware_id())){
			logger.debug("All three -OtherId, HardwareId and Sim Id passed is DeviceIdentifierParams.DUMMY_WIFIMAC_ADDRS.It's a probable case of fruad, "
					+ "hence not recovering the device");
			return false;
		}
		
		//if any two of them are dummy mac addrs. it's fraud - not recovering the device.
		if(dummyValueDiscountedCount >= 1 && deviceIdentifierParam != null && 
				(("02:00:00:00:00:00".equals(deviceIdentifierParam.getSim_id()) && "02:00:00:00:00:00".equals(deviceIdentifierParam.getOther_id())) ||
						("02:00:00:00:00:00".equals(deviceIdentifierParam.getSim_id()) && "02:00:00:00:00:00".equals(deviceIdentifierParam.getHardware_id())) ||
						("02:00:00:00:00:00".equals(deviceIdentifierParam.getOther_id()) && "02:00:00:00:00:00".equals(deviceIdentifierParam.getHardware_id())) )){
			logger.debug("A pair of among three params -OtherId, HardwareId and Sim Id passed is DeviceIdentifierParams.DUMMY_WIFIMAC_ADDRS.It's a probable case of fruad, "
					+ "hence not recovering the device");
			return false;
		}

		// Reached only when every identifier matched or exactly one dummy-backed gap was
		// tolerated.
		return true;
	}
}
