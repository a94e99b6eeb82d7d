/*
 * Turns raw component values into named bins and keeps the mapping both ways: value to bin for
 * lookup, and bin to its value list for output. Bins come from a clustering text file through Load
 * or from a model DOM through fromModelDOM. toModelDOM writes the bin-to-values side back in the
 * same Bin/Item form. getBucketValue maps an empty or unseen value to the shared unknown or
 * allother code.
 */
package com.taldania.forensic.deviceprintBN;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Buckets {

	private HashMap m_value2Bin;
	private HashMap m_bin2Value;


	public Buckets() {
		m_value2Bin = new HashMap();	
		m_bin2Value = new HashMap();
	}
	
	/**
	 * Names come from the values of the value-to-bin map, so a bin with no items gives no name.
	 * Duplicates are folded through a set, so the order of the returned array is unspecified.
	 */
	public String[] getBucketNames() {		
		String[] binNames = (String[]) m_value2Bin.values().toArray(new String[0]);
		
		//remove duplicates
		HashSet set = new HashSet();
		for (int i = 0; i < binNames.length; i++) {
			set.add(binNames[i]);
		}
		
		Iterator it = set.iterator();
		String names[] = new String[set.size()];
			
 		int cnt = 0;
		while(it.hasNext()) {
			String v = (String) it.next();
			names[cnt++] = v;	
		}
		
		return names;
		
	}
	
	/**
	 * Lines between "BEGIN <component> CLUSTER <id>" and "END <component> CLUSTER" become members
	 * of cluster <id>, and lines outside such a block are ignored. If a value appears in two
	 * clusters, lookup keeps the later cluster while both lists keep the value. Earlier entries
	 * are not cleared.
	 */
	public void Load(String fileName, String component) throws Exception {
		assert ((new File(fileName)).exists() );
		BufferedReader reader = new BufferedReader(new FileReader(fileName));
		String beginStr = "BEGIN " + component.trim() + " CLUSTER ";
		String endStr = "END " + component.trim() + " CLUSTER";
		String line = "";
		String clusterID = "";
		boolean gotIt = false;
		while( (line = reader.readLine()) != null) {
			line = line.trim();
			int index = 0;
			if( (index = line.indexOf(beginStr)) >= 0 ) {
				clusterID = line.substring(beginStr.length());
				gotIt = true;
				m_bin2Value.put(clusterID, new ArrayList());
				continue;
			}

			if( (index = line.indexOf(endStr)) >= 0) {
				gotIt = false;
				continue;
			}
			
			if(gotIt) {
				m_value2Bin.put(line, clusterID);
				ArrayList list = (ArrayList) m_bin2Value.get(clusterID);
				list.add(line);
			}
		}// end while
	}
	
	public String getBucketValue(String name) {
		if(name == null || name.length() == 0)
			return  Constants.unknown;
		
		String bucket = (String) m_value2Bin.get(name);
		if(bucket == null)
			return Constants.allother;
		return bucket;
	}

	/**
	 * Each Bin's Name attribute becomes a bin, and the Name of each nested Item becomes a member.
	 * Entries already present stay unless a name repeats.
	 */
	public void fromModelDOM(Element root) {
		NodeList binList = root.getElementsByTagName("Bin");
		for (int i = 0; i < binList.getLength(); i++) {
			Element binElement = (Element) binList.item(i);

			String binName = binElement.getAttribute("Name");

			ArrayList dataList = new ArrayList();
			NodeList itemList = binElement.getElementsByTagName("Item");
			for(int j = 0; j < itemList.getLength(); j++) {
				Element itemElement = (Element) itemList.item(j);
				String value = itemElement.getAttribute("Name");
				dataList.add(value);
				m_value2Bin.put(value, binName);
			}

			m_bin2Value.put(binName, dataList);
		}
	}

	public void toModelDOM(Element root, Document doc) {
		Iterator it = m_bin2Value.keySet().iterator();
		while (it.hasNext()) {
			String binName = (String) it.next();
			ArrayList list = (ArrayList) m_bin2Value.get(binName);

			Element bin = doc.createElement("Bin");
			bin.setAttribute("Name", binName);
			root.appendChild(bin);

			for (int i = 0; i < list.size(); i++) {
				String itemStr = (String) list.get(i);

				Element item = doc.createElement("Item");
				item.setAttribute("Name", itemStr);
				bin.appendChild(item);
			}
		}
	}

}
