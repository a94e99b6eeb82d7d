/*
 * Holds one observation line for a device: its date, GUID, device ID and seven components, each
 * mapping a raw field through its Buckets. The constructor looks up each component's Buckets by
 * model name in the supplied map. parseData splits a caret-separated line and passes the fields to
 * those components, and toString emits their bucketed values. getArffHeader describes the same
 * seven components as nominal ARFF attributes, plus a class attribute.
 */
package com.taldania.forensic.deviceprintBN;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class MachinePrint {

	public String m_guid;
	public String m_device;
	/**
	 * Defaults to construction time and keeps that value when the line's date field is unknown.
	 */
	public Date m_date = new Date();
	public Component m_uas;
	public Component m_softwareFingerPrint;
	public Component m_screen;
	public Component m_language;
	public Component m_browserPlugin;
	public Component m_ipGeoCity;
	public Component m_ipISP;

	MachinePrint(HashMap bucketMaps)
	{
		m_uas = new Component((Buckets)bucketMaps.get(Constants.modelUas), Constants.modelUas);
		m_softwareFingerPrint = new Component((Buckets)bucketMaps.get(Constants.modelSoftwareFingerPrint), Constants.modelSoftwareFingerPrint);
		m_screen = new Component((Buckets)bucketMaps.get(Constants.modelScreen), Constants.modelScreen);
		m_language = new Component((Buckets)bucketMaps.get(Constants.modelLanguage), Constants.modelLanguage);
		m_browserPlugin = new Component((Buckets)bucketMaps.get(Constants.modelBrowserPlugin), Constants.modelBrowserPlugin);
		m_ipGeoCity = new Component((Buckets)bucketMaps.get(Constants.modelIpGeoCity), Constants.modelIpGeoCity);
		m_ipISP = new Component((Buckets)bucketMaps.get(Constants.modelIpISP), Constants.modelIpISP);
	}
	
	public String getArffHeader()
	{
		String res = "@RELATION obsVec\n";
		// Attribute order matches toString, and each attribute's allowed values come from that
		// component's bucket names.
		res += "@ATTRIBUTE uas {"+ m_uas.getBucketNames() + "}\n";
		res += "@ATTRIBUTE softwareFingerPrint {"+ m_softwareFingerPrint.getBucketNames() + "}\n";
		res += "@ATTRIBUTE screen {"+ m_screen.getBucketNames() + "}\n";
		res += "@ATTRIBUTE language {"+ m_language.getBucketNames() + "}\n";
		res += "@ATTRIBUTE browserPlugin {"+ m_browserPlugin.getBucketNames() + "}\n";
		res += "@ATTRIBUTE ipGeoCity {"+ m_ipGeoCity.getBucketNames() + "}\n";
		res += "@ATTRIBUTE ipISP {"+ m_ipISP.getBucketNames() + "}\n";
		res += "@ATTRIBUTE class {S,D}\n";
		res += "@DATA\n";
		
		return res;
	}
	
    public boolean parseData(String inStr) throws Exception
    {
		String[] items = inStr.split("\\^");
		// String.split drops trailing empty fields, so a line whose last field is empty yields 9
		// items and is rejected like any other malformed line.
		if (items.length != 10)
		{
			return false;
		}
		
		for (int i=0; i<items.length; i++)
		{
			// Empty, "null" and "\N" fields all become Constants.unknown, so later checks only
			// need to test for that one value.
			if( (items[i] == null) || (items[i].equals("")) || 
					items[i].equals("null") || items[i].equals("\\N") )
				items[i] = Constants.unknown;
		}
		
		//0. date
		//1. guid
		//2. deviceID
		//3. UserAgentFingerPrint
		//4. screen
		//5. softwareFingerPrint
		//6. language
		//7. browser/plugin
		//8. ipGeo/city
		//9. ipISP

		String dateStr = items[0].trim();
		String guid = items[1].trim();		
		String deviceStr = items[2].trim();
		String userAgentStr = items[3].trim();
		String screenStr = items[4].trim();
		String softwareStr = items[5].trim();
		String language = items[6].trim();
		String browserPlugin = items[7].trim();
		String ipGeoCity = items[8].trim();
		String ipISP = items[9].trim();
		
		// A line without a device ID is rejected before any field is stored, since DeviceIDMap
		// keys prints by it.
		if(deviceStr.equals(Constants.unknown))
		{
			return false;
		}
		
		// A date that does not match this pattern prints the string and throws a plain Exception,
		// leaving m_device and m_guid unset.
		SimpleDateFormat dformatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try
		{
			if( (dateStr != null) && !dateStr.equals(Constants.unknown))
				m_date = dformatter.parse(dateStr);
		}
		catch(ParseException pe)
		{
			System.out.println("failed to parse this date string: "+dateStr+" to format of: yyyy-MM-dd HH:mm:ss");
			throw new Exception();
		}
		
		m_device = deviceStr;
		m_guid = guid;
	
		// Fields are passed by index, so index 4 goes to screen and index 5 to the software
		// fingerprint, even though the component fields are declared in another order.
		m_uas.setBucketedValue(userAgentStr);
		m_softwareFingerPrint.setBucketedValue(softwareStr);
		m_screen.setBucketedValue(screenStr);
		m_language.setBucketedValue(language);
		m_browserPlugin.setBucketedValue(browserPlugin);
		m_ipGeoCity.setBucketedValue(ipGeoCity);
		m_ipISP.setBucketedValue(ipISP);
		
		return true;
    }

	public String toString()
	{
		// Values come out in the same order as the ARFF attributes, each followed by @, so the
		// string always ends with @.
		String res = m_uas.getBucketedValue() + "@";
		res += m_softwareFingerPrint.getBucketedValue() + "@";
		res += m_screen.getBucketedValue() + "@";
		res += m_language.getBucketedValue() + "@";
		res += m_browserPlugin.getBucketedValue() + "@";
		res += m_ipGeoCity.getBucketedValue() + "@";
		res += m_ipISP.getBucketedValue() + "@";
		
		return res;
	}
	
}
