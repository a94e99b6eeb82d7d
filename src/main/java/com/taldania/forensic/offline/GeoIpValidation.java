/*
 * Command-line driver that makes IPv4 addresses and runs each one through the device inspector and
 * the authentication risk analyzer, counting the calls that finish normally and the calls that
 * throw. main reads the config directory, the log4j properties file, an optional iteration count
 * and an optional first octet or class letter. It then loads configuration, gets the geo-IP
 * provider and hands off to one of the two validate overloads. Each validate loop builds addresses
 * with getIp and the class helpers and passes them to testGeoIp, which updates the static
 * passCount and failCount that main prints at the end.
 */
package com.taldania.forensic.offline;

import com.taldania.config.admin.ConfigTool;
import com.taldania.dao.api.UserValue;
import com.taldania.forensic.AuthenticationRiskAnalyzer;
import com.taldania.forensic.ForensicPassiveFactSet;
import com.taldania.forensic.logging.ForensicLogData;
import com.rsa.csd.api.PassMarkDeviceRequest;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserName;
import com.rsa.csd.api.events.AuthEvent;
import com.rsa.csd.api.events.Event;
import com.rsa.csd.api.forensic.ForensicFactSet;
import com.rsa.csd.api.forensic.facts.PassMarkUserFact;
import com.rsa.csd.api.forensic.facts.StringFact;
import com.rsa.csd.api.geoip.GeoIpData;
import com.rsa.csd.api.geoip.GeoIpProvider;
import com.rsa.csd.api.geoip.GeoIpProviderFactory;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.facts.FactContainer;
import com.rsa.csd.forensic.inspectors.impl.DeviceInspector;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class GeoIpValidation {
	static final Logger logger = Logger.getLogger(GeoIpValidation.class.getName());
	static String configFile;
	static String log4jprop;
	
	/**
	 * Fourth command-line argument, either a fixed first octet or a class letter; null means every
	 * octet is random.
	 */
	static String oct1 = null;
	/**
	 * Number of addresses each validate call generates: one million unless the third command-line
	 * argument replaces it.
	 */
	static int LIMIT = 1000000;
	
	private static ExecutorService execpool = Executors.newCachedThreadPool( Executors.defaultThreadFactory());

	static int passCount = 0;
	static int failCount = 0;
	
	/**
	 * Assigned in main only after configuration has loaded; diagnoseIp dereferences it, so it must
	 * be set before any testGeoIp failure is handled.
	 */
	static GeoIpProvider geoIpProvider = null;
	
	
	public static void main(String[] args) {
		// The first two arguments are required; with fewer, indexing args throws
		// ArrayIndexOutOfBoundsException before anything is configured.
		configFile = args[0];
		log4jprop = args[1];

		
		if (args.length > 2){
			String count = args[2];
			// A non-numeric count throws NumberFormatException here, before logging or
			// configuration is set up.
			LIMIT = Integer.parseInt(count);
		}
		
		if (args.length > 3){
			oct1 = args[3];
		}
	
		
		// Names the SAX parser class that the org.xml.sax XMLReaderFactory loads when no reader
		// class is given.
		System.setProperty("org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser");
		PropertyConfigurator.configure(log4jprop);
		// Configuration must be loaded before the GeoIP provider is obtained, so the factory call
		// below comes after it.
		// The first argument is the directory of the config tree, as ConfigTool.load takes it for
		// local-only loading.
		ConfigTool.load("pmBootStrapConfigs.xml", "true", "applicationContext.xml",
				configFile, "", null, null, null); 
		
		geoIpProvider = GeoIpProviderFactory.getInstance();
		
		if (oct1 != null){
			try{
				// The parse only tests the argument, and the original string is what gets passed
				// on, so "10" yields addresses 10.x.y.z with three random octets; the number is
				// not range-checked.
				Integer.parseInt(oct1);
				validate(oct1, null, null, null);
			}catch(NumberFormatException nfe){
				// not a number: treat the argument as an address class letter
				validate(oct1.charAt(0));
			}
				
		}else{
			validate(null, null, null, null);
		}
		

		System.out.println("Validation completed: " + passCount + " passed, " + failCount + " failed");
	}

	
	
	/**
	 * Runs LIMIT lookups whose first octet comes from the chosen class range, accepting either
	 * case; any other letter prints the message once and ends the loop by setting count to LIMIT.
	 */
	static void validate( char addrClass){
				long elapsedMs = 0;
				for (int count =0; count < LIMIT; count++){
					switch (addrClass){
					case 'A':
					case 'a':
						elapsedMs = testGeoIp(getIp(getClassA(), null, null, null));
						break;
					case 'B':
					case 'b':
						elapsedMs = testGeoIp(getIp(getClassB(), null, null, null));
						break;
					case 'C':
					case 'c':
						elapsedMs = testGeoIp(getIp(getClassC(), null, null, null));
						break;
					default:
						count = LIMIT;
						System.out.println("Invalid Option");
						break;
					}
					
				}
		
	}
	/**
	 * Null octets are filled with a fresh random value on every pass, so all-null arguments give
	 * LIMIT fully random addresses while a fixed first octet stays constant.
	 */
	static void validate( String oct1, String oct2, String oct3, String oct4){
		
		long elapsedMs = 0;
		
		for (int count =0; count < LIMIT; count++){
			String ip = getIp(oct1, oct2, oct3, oct4);
			elapsedMs = testGeoIp(ip);

			
		}

	}
	
	static String getIp(){
		StringBuffer addr = new StringBuffer(20);
		addr.append(randomRange(0,255));
		addr.append(".");
		addr.append(randomRange(0,255));
		addr.append(".");
		addr.append(randomRange(0,255));
		addr.append(".");
		addr.append(randomRange(0,255));
		return addr.toString();
	}
	static String getIp(String oct1, String oct2, String oct3, String oct4){
		StringBuffer addr = new StringBuffer(20);
		addr.append(getOctet(oct1));
		addr.append(".");
		addr.append(getOctet(oct2));
		addr.append(".");
		addr.append(getOctet(oct3));
		addr.append(".");
		addr.append(getOctet(oct4));
		return addr.toString();
	}
	
	/**
	 * A supplied octet comes back unchanged and unchecked; null becomes a random value from 0 to
	 * 255 inclusive.
	 */
	static String getOctet( String oct){
		if (oct != null) return oct;
		return "" + randomRange(0,255);
		
		
	}
	
	//  Class A ipv4 1-126	
	static String getClassA( ){
		return "" + randomRange(1,126);
	}
	
	//  Class B ipv4: 128-191
	static String getClassB( ){
		return "" + randomRange(128,191);
	}
	
	// Class C ipv4: 192-223
	static String getClassC( ){
		return "" + randomRange(192,223);
	}
	
	/**
	 * Math.random() lies in [0,1), so scaling by high-low+1 and truncating gives each integer from
	 * low to high inclusive; for 128 and 191 the width is 64, giving 128 through 191.
	 */
	public static int randomRange(int low, int high){
		return (int) (Math.random() * (high - low + 1)) + low;
	}
	
	/**
	 * Returns the wall-clock milliseconds for user setup, inspection and analysis; any exception
	 * counts as a failure instead of propagating.
	 */
	public static long testGeoIp(String ip){
		
		ForensicFactSet mySet = new ForensicPassiveFactSet();
		mySet.putFact(new StringFact("device.ip.current.value.address", ip));
		
		
		
		AuthenticationRiskAnalyzer  riskAnalyser  = new AuthenticationRiskAnalyzer();
		ForensicLogData logdata = new ForensicLogData();
		
		// Timing starts after the fact set, the analyzer and the log data have been built, so
		// their creation is not measured.
		long before = System.currentTimeMillis();
		
		try{
		
			
			UserValue userVal = new UserValue();
			UserKey userKey = new UserKey(new UserName("sampleuser"));
			userVal.setUserKey( userKey );
			OfflinePassMarkUserImpl userObj = new OfflinePassMarkUserImpl( userVal );
			// The user fact is built but never put into mySet, so the analyzer sees only the IP
			// facts.
			PassMarkUserFact userFact = new PassMarkUserFact( "user.legacyObject", userObj );
			
			Event signinEvent = new AuthEvent(AuthEvent.SESSION_SIGNIN);
			// The analyzer reads a Fact, so the set is copied into one; the device inspector adds
			// the address's geo-IP facts to it, as for a sign-in.
			Fact facts = ForensicVerification.toFact(mySet, new FactContainer());
			PassMarkDeviceRequest request = new PassMarkDeviceRequest();
			request.put(PassMarkDeviceRequest.ATTR_IP_ADDRESS, ip);
			new DeviceInspector().inspect(facts, request);
			riskAnalyser.analyze(facts);
			// Reached only when both inspect and analyze return normally.
			passCount++;
		}catch (Exception e){
			logger.info("Failure on IP Addr : " + ip);
			// If the provider call inside diagnoseIp throws, that exception leaves testGeoIp
			// before failCount is incremented.
			diagnoseIp( ip);
			e.printStackTrace();
			failCount++;
		}
		
		long after = System.currentTimeMillis();
		
		
		return (after - before);
		
	}
	
	public static void diagnoseIp(String ip){
		
		// A null result prints nothing; otherwise four fields go on one line, with "= null"
		// written for each absent one.
		GeoIpData gip = geoIpProvider.getGeoIpData(ip); 
		
		if (gip == null) return;
		
		if (gip.getCity() != null)
			System.out.print("City " + gip.getCity() + ",");
		else
			System.out.print("City = null,");
		
		if (gip.getCountryName() != null)
			System.out.print("CountryName " + gip.getCountryName() + ",");
		else
			System.out.print("CountryName = null,");
		
		if (gip.getIsp() != null)
			System.out.print("Isp " + gip.getIsp() + ",");
		else
			System.out.print("Isp = null,");
		
		if (gip.getLanguage() != null)
			System.out.print("lang " + gip.getLanguage() + ",");
		else
			System.out.print("lang = null,");
		
		System.out.println("");

		
	}
	
	/**
	 * Runs three fixed addresses through testGeoIp, which adds to the same shared counters.
	 */
	public static void bofAAddrs(){
		testGeoIp("203.0.113.10");
		testGeoIp("203.0.113.20");
		testGeoIp("203.0.113.30");
	}




}
