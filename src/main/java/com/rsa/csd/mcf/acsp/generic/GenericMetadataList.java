/*
 * Keeps a list of GenericMetadataListEntry objects next to a derived list that holds only each
 * entry's metadata. The derived list is rebuilt every time the source list is set.
 */
package com.rsa.csd.mcf.acsp.generic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GenericMetadataList {
	private List metadataList;
	private List acspValueList;
	
	public GenericMetadataList() {
		acspValueList = new ArrayList();
	}
	
	public List getMetadataList() {
		return metadataList;
	}
	public void setMetadataList(List metadataList) {
		this.metadataList = metadataList;
		
		// The derived list is cleared first, so a second call replaces its contents instead of
		// adding to them. A null argument leaves it empty, and any element that is not a
		// GenericMetadataListEntry fails the cast.
		acspValueList.clear();
		if (metadataList != null) {
			Iterator iterator = metadataList.iterator();
			while (iterator.hasNext()) {
				GenericMetadataListEntry entry = (GenericMetadataListEntry) iterator.next();
				acspValueList.add(entry.getMetadata());
			}
		}
	}
	/**
	 * Returns the same list instance each time, so a caller's reference shows later rebuilds.
	 */
	public List getAcspValueList() {
		return acspValueList;
	}
}
