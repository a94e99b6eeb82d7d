/*
 * Plain holder that pairs an ACSP type with why its credentials are collected and whether
 * collection is required or optional. It does not override equals, so CollectableAcspList compares
 * instances by identity.
 */
package com.rsa.csd.mcf;

import com.rsa.csd.mcf.acsp.AcspType;

public class CollectableAcsp {
	
	private AcspType acspType;
	private CollectionReason collectionReason;
	private CollectionType collectionType;
	
	public CollectableAcsp() {
		
	}
	
	public AcspType getAcspType() {
		return acspType;
	}
	public void setAcspType(AcspType acspType) {
		this.acspType = acspType;
	}
	public CollectionReason getCollectionReason() {
		return collectionReason;
	}
	public void setCollectionReason(CollectionReason collectionReason) {
		this.collectionReason = collectionReason;
	}

	public CollectionType getCollectionType() {
		return collectionType;
	}
	public void setCollectionType(CollectionType collectionType) {
		this.collectionType = collectionType;
	}
	
}
