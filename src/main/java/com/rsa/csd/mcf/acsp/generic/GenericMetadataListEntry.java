/*
 * Plain holder that pairs a factory name with an AcspMetaData object; GenericMetadataList reads
 * the metadata from each entry to build its value list.
 */
package com.rsa.csd.mcf.acsp.generic;

import com.rsa.csd.mcf.acsp.AcspMetaData;

public class GenericMetadataListEntry {
	private String factory;
	private AcspMetaData metadata;
	
	public String getFactory() {
		return factory;
	}
	public void setFactory(String factory) {
		this.factory = factory;
	}
	public AcspMetaData getMetadata() {
		return metadata;
	}
	public void setMetadata(AcspMetaData metadata) {
		this.metadata = metadata;
	}
}
