/*
 * Replays logged enrollments and sign-ins offline through the risk analyzer and the policy rules.
 * main loads configuration, then processEnrollFile reads the enroll file line by line; for each
 * line processEntry collects the following run of sign-in lines with the same guid from the shared
 * signinReader, and cycleForensics scores the enrollment once and then each of those sign-ins.
 * Each scoring goes through testRequest, which builds a fact set, runs AuthenticationRiskAnalyzer
 * and, if a result comes back, runs a policy decision and logs its outcome. Both files are read
 * forward only, so sign-in lines must appear grouped and in the same guid order as the
 * enrollments.
 */
package com.taldania.forensic.offline;

import com.taldania.api.PassMarkRiskResult;
import com.taldania.api.PolicyAction;
import com.taldania.api.PolicyResult;
import com.taldania.config.admin.ConfigTool;
import com.taldania.dao.api.UserValue;
import com.taldania.forensic.AuthenticationRiskAnalyzer;
import com.taldania.forensic.ForensicPassiveFactSet;
import com.taldania.forensic.PolicyDecision;
import com.taldania.forensic.drools.PolicyDecisionFactory;
import com.taldania.forensic.logging.ForensicLogData;
import com.taldania.utils.AppContext;
import com.rsa.csd.api.ClientFact;
import com.rsa.csd.api.IPHistoryList;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkSystem;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserName;
import com.rsa.csd.api.events.AuthEvent;
import com.rsa.csd.api.events.Event;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.forensic.ForensicFact;
import com.rsa.csd.api.forensic.ForensicFactSet;
import com.rsa.csd.api.forensic.facts.BooleanFact;
import com.rsa.csd.api.forensic.facts.ClientListFact;
import com.rsa.csd.api.forensic.facts.FloatFact;
import com.rsa.csd.api.forensic.facts.ForensicOutputFact;
import com.rsa.csd.api.forensic.facts.PassMarkUserFact;
import com.rsa.csd.api.forensic.facts.StringFact;
import com.rsa.csd.api.geoip.GeoIpData;
import com.rsa.csd.api.geoip.GeoIpProvider;
import com.rsa.csd.api.geoip.GeoIpProviderFactory;
import com.rsa.csd.facts.FactContainer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ForensicVerification {

	static final Logger			logger			= Logger
														.getLogger(ForensicVerification.class
																.getName());
	/**
	 * Paths taken from the command line by main: config directory, log4j properties, enroll file
	 * and sign-in file.
	 */
	static String				configFile;
	static String				log4jprop;
	static String				enrollFile;
	static String				signinFile;
	/**
	 * Opened by processEnrollFile; signinReader stays open across all enroll entries so each
	 * lookup continues where the previous one stopped, and both are closed when the enroll loop
	 * ends.
	 */
	static BufferedReader		enrollReader;
	static BufferedReader		signinReader;
	static PassMarkSystem		pmsl											= null;
	/**
	 * Caps the lines read; the loops check it after handling a line, so up to FILE_LIMIT + 1 lines
	 * are handled (the default 1000 gives 1001). main replaces it with args[4].
	 */
	static int					FILE_LIMIT										= 1000;
	/** Longest sign-in line the reader can be set back over. */
	static final int			MAX_LINE										= 65536;
	private static ExecutorService					execpool			= Executors.newCachedThreadPool(Executors.defaultThreadFactory());
	/**
	 * Pattern of the log's first field; a matching value is exactly 20 characters (2 + 1 + 3 + 1 +
	 * 4 + 1 + 8), the length convertTime, convertDateTime and the getters check.
	 */
	static DateTimeFormatter	parserDTF										= DateTimeFormat
																						.forPattern("dd MMM yyyy HH:mm:ss");

	/**
	 * Expects five arguments in order: config directory, log4j properties file, enroll file,
	 * sign-in file and line limit; fewer throw ArrayIndexOutOfBoundsException and a non-numeric
	 * limit throws NumberFormatException.
	 */
	public static void main(String[] args) {
		configFile = args[0];
		log4jprop = args[1];
		enrollFile = args[2];
		signinFile = args[3];
		String count = args[4];
		if (count != null) {
			FILE_LIMIT = Integer.parseInt(count);
		}

		PropertyConfigurator.configure(log4jprop);
		// Names Xerces as the SAX driver that XMLReaderFactory-based parsing picks up.
		System.setProperty("org.xml.sax.driver",
				"org.apache.xerces.parsers.SAXParser");

		// Configuration must be loaded before any entry is processed, because the GeoIP provider
		// and the policy factory bean are looked up from it later.
		// The first argument is the directory of the config tree, as ConfigTool.load takes it
		// for local-only loading.
		ConfigTool.load("pmBootStrapConfigs.xml", "true",
				"applicationContext.xml", configFile, "", null, null, null);
		Map dataMap = new ConcurrentHashMap(4093);

		processEnrollFile();
		System.out.println("Enroll File processing completed");
	}

	/**
	 * Opens both readers, then feeds enroll lines to processEntry until end of file or the limit;
	 * an IOException ends the run with an error log, and the finally block closes whichever
	 * readers were opened.
	 */
	static void processEnrollFile() {
		String input;
		int count = 0;
		try {
			enrollReader = new BufferedReader(new FileReader(new File(
					enrollFile)));
			signinReader = new BufferedReader(new FileReader(new File(
					signinFile)));

			while ((input = enrollReader.readLine()) != null) {
				processEntry(input);
				// Checked after processEntry, so with a limit of 2 the lines at count 0, 1 and 2
				// are all processed before the break.
				if (count == FILE_LIMIT) {
					break;
				}
				count++;
			}
		} catch (IOException ioe) {
			logger.error("Error on file, " + ioe.getMessage());
		} finally {
			try {
				if (enrollReader != null) {
					enrollReader.close();
				}
				if (signinReader != null) {
					signinReader.close();
				}
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}
	}

	/**
	 * An enroll line needs at least four pipe-separated fields; its untrimmed field 1 is compared
	 * exactly with the untrimmed field 1 of sign-in lines, so any surrounding spaces must agree
	 * for a match.
	 */
	static void processEntry(final String input) {
			// input entry
			// date processed | guid |source cookie| IP
			String[] elements = input.split("\\|");
			if (elements.length < 4) {
				System.out.println("Parse error on : " + input);
				return;
			}
			System.out.println("Enrolled Guid : " + elements[1] + " -- Date "
					+ convertDateTime(elements[0]));
			// get matching signin list
			List signins = processSigninFile(signinFile, elements[1]);
			cycleForensics(input, signins);

	}

	/**
	 * Scores the enrollment with an unbound cookie and no previous user agent, then each sign-in
	 * in file order with the enrollment's user agent as the previous one. The one
	 * IPHistoryListFromLog is shared across those calls, so each sign-in sees the locations of the
	 * sign-ins before it.
	 */
	static void cycleForensics(String enroll, List signins) {
		boolean bound = false;
		String[] elements = enroll.split("\\|");
		if (elements.length < 4) {
			System.out.println("Parse error on : " + enroll);
			return;
		}

		IPHistoryListFromLog iphistory = new IPHistoryListFromLog();
		// getUAString returns null when no user-agent field is present; such lines use an empty
		// user agent.
		final String enrollUaStr = trimUA(getUAString(elements));
		if (logger.isDebugEnabled()) {
			logger.debug("Processing as Enroll: " + enroll);
		}
		testRequest(elements[1].trim(), // user
				elements[2].trim(), // deviceId
				elements[3].trim(), // ip
				enrollUaStr
				// user agent String
				, null, bound, iphistory);
				for (int i = 0; i < signins.size(); i++) {
					cycleSignin((String) signins.get(i), iphistory, enrollUaStr);
				}

	}

	/**
	 * The sign-in's location is added to the shared history before scoring, so the history passed
	 * to testRequest already holds the current sign-in. A missing provider or an IP without geo
	 * data skips this sign-in without scoring it.
	 */
	static void cycleSignin(String signin, IPHistoryListFromLog iphistlist,
			String enrollUaStr) {
		boolean bound = true;
		String[] elements = signin.split("\\|");
		if (elements.length < 4) {
			System.out.println("Parse error on : " + signin);
			return;
		}

		GeoIpProvider geoProvider = null;
		geoProvider = GeoIpProviderFactory.getInstance();
		if (geoProvider == null) {
			logger.error("No GeoIpProvider configured, check config.xml files");
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Processing as Signin: " + signin);
		}

		String ip = elements[3].trim();
		GeoIpData gip = geoProvider.getGeoIpData(ip);
		if (gip != null) {
			iphistlist.addEvent(gip, convertTime(elements[0]));
			testRequest(elements[1].trim(), // user
					elements[2].trim(), // deviceId
					elements[3].trim(), // ip
					trimUA(getUAString(elements)), // user agent String
					enrollUaStr, bound, iphistlist);
		} else {
			logger.error("Null geoip object for " + ip);
		}
	}

	/**
	 * Stops at the first line that is not a match; the reader is set back to that line, so it is
	 * read again for the next enroll entry.
	 */
	static List processSigninFile(String filename, String guid) {
		String input;
		List signins = new ArrayList(8);
		try {
			int count = 0;
			// Marking before every read lets the reset below return to the start of the line that
			// ended the run, which was read but not consumed; at end of file input is null and no
			// reset is done.
			signinReader.mark(MAX_LINE);
			while (((input = signinReader.readLine()) != null)
					&& (processSigninEntry(input, guid))) {
				signins.add(input);
				System.out.println("Record " + count);
				count++;
				signinReader.mark(MAX_LINE);
			}
			if (input != null) {
				signinReader.reset();
			}

		} catch (IOException ioe) {
			logger.error("Error on file, " + ioe.getMessage());
		}
		return signins;
	}

	/**
	 * Returns true only for lines with four or more fields whose field 1 equals the guid exactly;
	 * a short line prints a parse error and also ends the current run in processSigninFile.
	 */
	static boolean processSigninEntry(String input, String guid) {
		boolean hit = false;
		// input entry
		// date processed | guid |source cookie| IP
		String[] elements = input.split("\\|");
		if (elements.length < 4) {
			System.out.println("Parse error on : " + input);
			return hit;
		}
		if (elements[1].equals(guid)) {
			System.out.println("hit on Guid : " + guid + " -- Date "
					+ convertDateTime(elements[0]));
			return true;
		}
		return hit;
	}

	/**
	 * Builds one passive fact set per request: current IP, user id, cookie and flash matches both
	 * taken from boundCookie, the current user agent, and the previous one only when savedUaString
	 * is given. The analyzer's output is read from the legacyResult path of the container; without
	 * it no policy runs.
	 */
	public static void testRequest(String user, String devId, String ip, String uaString, String savedUaString,
			boolean boundCookie, IPHistoryList iphistlist)
    {
        ForensicLogData logdata = new ForensicLogData();
        ForensicFactSet mySet = new ForensicPassiveFactSet();
        mySet.putFact(new StringFact("device.ip.current.value.address",ip));
        mySet.putFact(new StringFact("user.id",user));
        mySet.putFact(new BooleanFact("device.source.cookieMatches", boundCookie));
        mySet.putFact(new BooleanFact("device.source.flashMatches", boundCookie));
        
        mySet.putFact(new BooleanFact("user.persistent",true));
        if(savedUaString != null) {
        	mySet.putFact(new StringFact("device.print.userAgent.previous.value",savedUaString));
        }
        mySet.putFact(new StringFact("device.print.userAgent.current.value",uaString));
        mySet.putFact(new FloatFact("unmapped.finger_match_dev",.23f));
        mySet.putFact(new FloatFact("unmapped.header_match_dev",.69f));
        
        UserValue userVal = new UserValue();
        UserKey userKey = new UserKey(new UserName(user));
        userVal.setUserKey(userKey);
        
        try {
	        // If the offline user object cannot be built, the error is logged and the request goes
	        // on without the user.legacyObject fact.
	        OfflinePassMarkUserImpl userObj = new OfflinePassMarkUserImpl(userVal);
	        PassMarkUserFact userFact = new PassMarkUserFact("user.legacyObject", userObj);
	        mySet.putFact(userFact);
        } catch (PassMarkException e1) {
			logger.error(e1);
		} 
        
        AuthenticationRiskAnalyzer risk = new AuthenticationRiskAnalyzer();
        long before, after, analyzetime;
        before = System.currentTimeMillis();
        Event signinEvent = new AuthEvent(AuthEvent.SESSION_SIGNIN);
        // The analyzer and the policy read a Fact: the set is copied into one, and the analyzer
        // leaves its result in it.
        Fact facts = toFact(mySet, new FactContainer());
        risk.analyze(facts);
        Object result = getValue(facts, "transaction.current.event.current.policyAnalysis.legacyResult");
        after = System.currentTimeMillis();
        analyzetime = after - before;
        if(analyzetime % 2 == 0) {
        	mySet.putFact(new BooleanFact("IS_CHUBBO", true));
        } else {
        	mySet.putFact(new BooleanFact("IS_CHUBBO", false));
        }
        if (logger.isDebugEnabled()) {
	        logger.debug("Forensic Processing: " + (after - before) + " mS");
        }
        if (result != null) {
            PassMarkRiskResult output = (PassMarkRiskResult) result;
            if (output != null) {
                // read before the policy runs, which writes its own score back
                int score = output.getScore().getScore();
                // Null when no policyFactory bean is configured, a case that only logs a debug
                // message below.
                PolicyDecision decision = ForensicVerification.newPolicyDecision("SESSION_SIGNIN");
                if (decision != null) {
                    before = System.currentTimeMillis();    
                    try {
						// The fact set, now also holding the flag set above, is copied again into
						// the container that already holds the analyzer's output, so the rules see
						// both; a failure here ends the request before any rule runs.
						decision.establishFacts(toFact(mySet, facts));
					} catch (Exception e) {
						logger.error("Policy Engine Error", e);
						logger.info("Verify Rules file (.drl extension)", e);
						return;
					}
                    decision.executeRules();
                    PolicyResult policyResult = (PolicyResult) decision.getOutcome();                  
                    PolicyAction action = policyResult.getAction();
                    
                    // Each optional fact the rules may assert is only logged at debug level; the
                    // extension fact is read as a list only when it is a ClientListFact.
                    if(policyResult.hasFact("SCORE_BAND_FACT")){
                        ClientFact scoreBandFact = policyResult.getFact("SCORE_BAND_FACT");
                        String factval = (String) scoreBandFact.getValue();
                        logger.debug("ScoreBand Fact = "+factval);
                    }			
                    if(policyResult.hasFact("MONITOR_FACT")){
                        logger.debug("Monitor Fact Asserted");
                    }
                    if(policyResult.hasFact("unmapped.client_prefixunmapped.policy_extension")){
                        ClientFact extFact = policyResult.getFact("unmapped.client_prefixunmapped.policy_extension");
                        if(extFact instanceof ClientListFact) {
                          List monitorVals = (List) extFact.getValue();
                          if(monitorVals != null) {
                            for(int i = 0; i < monitorVals.size(); i++){
                              String extval = (String) monitorVals.get(i);
                              logger.debug("Extension = "+extval);
                            }
                          }
                        }
                    }
                    if(policyResult.hasFact("unmapped.client_prefixEvil")){
                        ClientFact clientFact = policyResult.getFact("unmapped.client_prefixEvil");
                        String factval = (String) clientFact.getValue();
                        logger.debug("clientFact Fact, Evil = "+factval);
                    }	                    
                    after = System.currentTimeMillis();
                    if (logger.isDebugEnabled()) {
	                    logger.debug("Forensic Result, Risk = "+score);
	                    logger.debug("Decision Engine Output: " +action.toString());
	                    logger.debug("Rule Processing: " + (after - before) + " mS");
                    }
                } else {
                	logger.debug("Policy Engine error, verify config");
				}
            } 
        } else {
        	if (logger.isDebugEnabled()) {
            	logger.debug("Forensic Result is null, verify config");
        	}
        }
    }

    /**
     * Looks up the optional policyFactory bean on every call and returns null when it is absent,
     * so callers must check for null.
     */
    public static PolicyDecision newPolicyDecision(String type) {
        PolicyDecisionFactory factory = (PolicyDecisionFactory) AppContext.getOptionalBean("policyFactory");
        if (factory != null) {
            return factory.create(type);
        }
        return null;
    }

	/**
	 * Copies every fact of the set into the container under its name; a fact that cannot be added
	 * is logged and left out.
	 */
	static Fact toFact(ForensicFactSet mySet, Fact facts) {
		// The set lists its facts as map entries, name to fact.
		Iterator it = mySet.getFacts().iterator();
		while (it.hasNext()) {
			ForensicFact fact = (ForensicFact) ((Map.Entry) it.next()).getValue();
			try {
				facts.add(fact.getName(), fact.getValue());
			} catch (Exception e) {
				logger.error("Fact " + fact.getName() + " not added", e);
			}
		}
		return facts;
	}

	/**
	 * Returns the value at the path, or null when there is none.
	 */
	static Object getValue(Fact facts, String path) {
		try {
			return facts.getValue(path);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Keys each line by its trimmed field 1, so a repeated guid keeps only its last line; a line
	 * without a pipe throws ArrayIndexOutOfBoundsException, which the IOException handler does not
	 * catch. Like the enroll loop it stores up to FILE_LIMIT + 1 lines.
	 */
	static void loadDataMap(String filename, Map dataMap) {
		String input;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(new File(
					filename)));
			int count = 0;
			while ((input = reader.readLine()) != null) {
				String[] elements = input.split("\\|");
				dataMap.put(elements[1].trim(), input);
				if (count == FILE_LIMIT) {
					break;
				}
				count++;
			}
			reader.close();
		} catch (IOException ioe) {
			logger.error("Error on file, " + ioe.getMessage());
		}
	}

	/**
	 * Reads raw lines in file order with the same FILE_LIMIT + 1 bound and no parsing.
	 */
	static void loadDataList(String filename, List dataList) {
		String input;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(new File(
					filename)));
			int count = 0;
			while ((input = reader.readLine()) != null) {
				dataList.add(input);
				if (count == FILE_LIMIT) {
					break;
				}
				count++;
			}
			reader.close();
		} catch (IOException ioe) {
			logger.error("Error on file, " + ioe.getMessage());
		}
	}

	/**
	 * processEntry reads sign-ins from signinReader, so that reader must already be open and
	 * positioned; only processEnrollFile opens it.
	 */
	static void testDataList(List dataList) {
		for (int i = 0; i < dataList.size(); i++) {
			String temp = (String) dataList.get(i);
			processEntry(temp);
		}
	}

	/**
	 * Picks a field whose first "user" starts at index 1, as after a single leading space, and
	 * returns the text after its first '='; for " useragent=Mozilla" that is "Mozilla". When
	 * several fields match the last wins, a field without '=' is returned whole, and null means no
	 * field matched.
	 */
	static String getUAString(String[] elements) {
		String ua = null;
		for (int i = 0; i < elements.length; i++) {
			String temp = elements[i];
			if (temp.indexOf("user") == 1) {
				int loc = temp.indexOf("=");
				ua = temp.substring(loc + 1);
				continue;
			}
		}
		return ua;
	}

	private static String trimUA(String ua) {
		return ua == null ? "" : ua.trim();
	}

	/**
	 * Returns 0 for null or for input shorter than 20 characters; exactly 20 characters are parsed
	 * to epoch milliseconds, and longer input, such as a field with a trailing space, yields the
	 * current time through getTime.
	 */
	public static long convertTime(String input) {
		if (input != null) {
			if (input.length() < 20) {
				System.out.println("Parse error on : " + input);
				return 0;
			}

			return getTime(input);
		}
		System.out
				.println("++++++++++++++++++++++++++Null input++++++++++++++++++++++++++++++++++++");
		return 0;
	}

	/**
	 * Unlike convertTime, short input gives the current time instead of zero, and null input
	 * throws NullPointerException.
	 */
	public static DateTime convertDateTime(String input) {
		if (input.length() < 20) {
			System.out.println("Parse error on : " + input);
			return new DateTime();
		}
		return getDateTimeDF(input);
	}

	public static DateTime getDateTimeDF(final String input) {
		if (input.length() == 20) {
			String ts = input.substring(0, 20);
			// Text of the right length that does not fit the pattern makes Joda throw
			// IllegalArgumentException.
			DateTime dt = parserDTF.parseDateTime(ts);
			return dt;
		}
		return new DateTime();
	}

	public static long getTime(final String input) {
		if (input.length() == 20) {
			String ts = input.substring(0, 20);
			long millis = parserDTF.parseMillis(ts);
			return millis;
		}
		return new DateTime().getMillis();
	}

	/**
	 * Returns a value from low to high inclusive: for 3 and 5 the range is 3, Math.random() * 3
	 * truncates to 0, 1 or 2, giving 3, 4 or 5.
	 */
	public static int randomRange(int low, int high) {

		int range = high - low + 1;
		// get the random number
		int rand = (int) (Math.random() * range) + low;
		return rand;
	}

}
