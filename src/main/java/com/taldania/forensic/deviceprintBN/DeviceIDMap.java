/*
 * Groups parsed machine prints by device ID, mapping each device to a TreeSet of its prints
 * ordered by date, and picks devices and prints at random. Load reads a file line by line, parses
 * each line into a MachinePrint built from the shared buckets map, records the device's GUID, and
 * files the print with add. init must run before Load because each MachinePrint constructor reads
 * that static map. initRandom must run after loading because the random pickers index a snapshot
 * array of the keys.
 */
package com.taldania.forensic.deviceprintBN;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.TreeSet;

public class DeviceIDMap extends HashMap{
	/**
	 * Both generators are seeded from the clock, and the second is offset by 198 so the two give
	 * different sequences; the first picks devices and the second picks prints.
	 */
	private Random m_randomizer1 = new Random(new GregorianCalendar().getTimeInMillis());
	private Random m_randomizer2 = new Random(198+new GregorianCalendar().getTimeInMillis());
	private HashMap<String, String> m_deviceGUIDMap = new HashMap<String, String>();
	private String[] m_deviceIDList;
	/**
	 * Static, so one init call sets the buckets for every instance.
	 */
	private static HashMap m_bucketsMap;

	public void init(HashMap bucketsMap)
	{
		m_bucketsMap = bucketsMap;
	}
	
	public String getGUID(String device)
	{
		return m_deviceGUIDMap.get(device);
	}
	
	private class DateSort implements Comparator 
	{
		/**
		 * Orders prints by m_date, oldest first; prints with equal dates compare as 0, so the
		 * TreeSet keeps only the first print added for a given date.
		 */
		public int compare(Object o1, Object o2) {
			if( (o1 instanceof MachinePrint) &&  (o2 instanceof MachinePrint))
			{
			}
			else
				System.out.println("Bad type in DateSort");
			
			if(((MachinePrint)o1).m_date.after(((MachinePrint)o2).m_date))
				return 1;
			else if(((MachinePrint)o1).m_date.before(((MachinePrint)o2).m_date))
				return -1;
			else
				return 0;
		}
	}
	
	public void clear()
	{
		super.clear();
		m_deviceGUIDMap.clear();
	}
	
	public void initRandom()
	{
		// Snapshot of the keys at this moment; the pickers below index it, so call this again
		// after any reload.
		m_deviceIDList = (String[]) keySet().toArray(new String[]{});
	}
	
	public String getRandomDeviceID()
	{
		// Throws IllegalArgumentException when the map is empty, since nextInt needs a positive
		// bound.
		int idx = m_randomizer1.nextInt(size());
		String outDeviceID = m_deviceIDList[idx];
		return outDeviceID;	
	}
	
	public String getDiffRandomDiviceID(String deviceID)
	{
		String outDeviceID = null;
		boolean isDiff = false;
		// Redraws until the key differs, so the map needs at least one key other than deviceID for
		// the loop to end.
		while(!isDiff)
		{
			int idx = m_randomizer1.nextInt(size());
			String key = m_deviceIDList[idx];
			if(!key.equals(deviceID))
			{
				isDiff = true;
				outDeviceID = key;
			}
		}
		return outDeviceID;
	}

	public MachinePrint getRandomMachinePrint(String deviceID)
	{
		TreeSet treeSet = getTreeSet(deviceID);
		int size = treeSet.size();
		// idx is uniform over 0 to size-1; with three prints, idx 2 skips the two earliest and
		// returns the latest. The key must already be present, or the set is null.
		int idx = m_randomizer2.nextInt(size);
		Iterator iterator = treeSet.iterator();
		// skip ahead to the randomly chosen entry
		while(idx>0)
		{
			iterator.next();
			idx--;
		}
		MachinePrint mp = (MachinePrint)iterator.next();
		return mp;
	}
	
	public void add(String key, MachinePrint mp)
	{
		if(!containsKey(key))
		{
			DateSort dateSort = new DateSort();
			put(key, new TreeSet<MachinePrint>(dateSort)); 		
		}
		((TreeSet)get(key)).add(mp);
	}
	
	public TreeSet getTreeSet(String key)
	{
		return (TreeSet)get(key); 
	}
	
	public void Load(String filename) throws Exception
	{
		BufferedReader in = new BufferedReader(
				new FileReader(filename));
		String inLine;
		
		// Empties both the print map and the GUID map, so each Load replaces earlier data rather
		// than merging with it; a date that fails to parse ends the load with parseData's
		// exception.
		clear();
		while( (inLine = in.readLine()) != null )
		{
			MachinePrint mp = new MachinePrint(m_bucketsMap);
			boolean res = mp.parseData(inLine);
			if(res == false)
				continue;
			
			// A device seen on several lines keeps the GUID of its last parsed line.
			m_deviceGUIDMap.put(mp.m_device, mp.m_guid);
			
			add(mp.m_device, mp);
		}
		in.close();
	}

	public String printValue(String key)
	{
		String outStr = "";
		
		// Returns an empty string for an unknown key; otherwise each print, oldest first, adds its
		// date between @ signs, followed by its bucketed values.
		if(!containsKey(key))
			return outStr;
		
		TreeSet treeSet = getTreeSet(key);
		Iterator iterator = treeSet.iterator();
		
		boolean isFirst = true; 
		while(iterator.hasNext())
		{
			MachinePrint mp = (MachinePrint)iterator.next();
			Date date = mp.m_date;
			String value = mp.toString();
			if(isFirst)
			{
				outStr += "@" + date + "@";
			}
			else
				isFirst = false;
			outStr += value + "@";
		}
		
		return outStr;
	}
	
	public void printValues()
	{
		Iterator keys = keySet().iterator();
		while(keys.hasNext())
		{
			String key = (String)keys.next();
			System.out.println(key + ":");
			System.out.println(printValue(key));
		}
	}
}
