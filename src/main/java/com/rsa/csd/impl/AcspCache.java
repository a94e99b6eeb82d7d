/*
 * Caches authentication credential service providers keyed by their metadata objects, and fills
 * itself from lists of AcspValue or AcspMetaData through AcspFactory. The map is keyed by metadata
 * object, not by type, so every lookup by AcspType walks the key set linearly and skips null keys.
 * put merges the fields of incoming metadata into an existing entry of the same type before
 * storing. refresh adds on top of the current entries rather than replacing them. Failures inside
 * lookups and loading are wrapped in McfException.
 */
package com.rsa.csd.impl;

import com.taldania.utils.AlarmLogger;
import com.rsa.csd.dao.api.value.AcspValue;
import com.rsa.csd.mcf.AcspFactory;
import com.rsa.csd.mcf.McfException;
import com.rsa.csd.mcf.McfUtility;
import com.rsa.csd.mcf.acsp.AcspList;
import com.rsa.csd.mcf.acsp.AcspMetaData;
import com.rsa.csd.mcf.acsp.AcspMetaDataList;
import com.rsa.csd.mcf.acsp.AcspStatus;
import com.rsa.csd.mcf.acsp.AcspType;
import com.rsa.csd.mcf.acsp.AuthCredentialServiceProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 
 * @see com.rsa.csd.mcf.acsp.AcspList
 */
public class AcspCache {

	/**
	 * Loads the list at construction; see loadFromList for the accepted element types and the
	 * entries that are skipped.
	 */
	public AcspCache(List acspValues) throws McfException {
		loadFromList(acspValues);
	}
	
	/**
	 * Starts empty, to be filled later by put, refresh or loadFromList.
	 */
	public AcspCache() {}
	
	/**
	 * Returns the provider whose metadata key has the given type, after stamping that type and
	 * metadata onto the provider instance stored in the cache. A null type is logged and yields
	 * null.
	 */
	public AuthCredentialServiceProvider getAcsp(AcspType acspType) throws McfException {
		
		if (acspType == null) {
			logger.debug("Provided acspType should not be null");
			return null;
		}
		AuthCredentialServiceProvider acsp = null;
		
		try {	
			AcspMetaData acspMetaData = null;
			// The metadata variable is declared outside the loop so the matching key is still
			// available after break for setAcspMetadata.
			for (Iterator it = getIterator(); it!= null && it.hasNext();) {
				acspMetaData = (AcspMetaData)it.next();
				if (acspMetaData == null) {
					logger.debug("Encountered a null AcspMetaData in the map.");	
					continue;
				}
				if (acspType.equals(acspMetaData.getAcspType())) {		
					// The matching metadata object itself is the lookup key, so the retrieval
					// relies on that object's equals and hashCode.
					acsp = (AuthCredentialServiceProvider)map.get(acspMetaData);
					break;
				}
			}
			acsp.setAcspType(acspType);
			acsp.setAcspMetadata(acspMetaData);
		}
		catch (ClassCastException e) {
			throw new McfException (e);
		}
		catch (Throwable e) {
		    throw new McfException (e);
		}
		
		return acsp;
	}
	
	/**
	 * Built from the HashMap's values, so provider order follows hash iteration order and can
	 * differ between loads.
	 */
	public AcspList getAcspList() {
		return new AcspList(map.values());
	}
	
	/**
	 * Linear scan that returns the first metadata whose type equals the argument; null when
	 * nothing matches or when the type is null.
	 */
	public AcspMetaData getAcspMetaData(AcspType acspType) throws McfException {

		if (acspType == null) {
			logger.debug("Provided acspType should not be null");
			return null;
		}
		try {
			for (Iterator it = getIterator(); it!= null && it.hasNext();) {
				AcspMetaData acspMetaData = (AcspMetaData)it.next();
				if (acspMetaData == null) {
					logger.debug("Encountered a null AcspMetaData in the map.");	
					continue;
				}
				if (acspType.equals(acspMetaData.getAcspType())) {
					return acspMetaData;
				}
			}
		} catch (Throwable e) {
			throw new McfException (e);
		}
		return null;
	}
	
	/**
	 * Returns AcspMetaDatas list based on the AcspStatus given; a null status returns all of them.
	 * 
	 * @param acspStatus
	 * @return
	 * @throws McfException 
	 */
	public AcspMetaDataList getAcspMetaDataList(AcspStatus acspStatus) throws McfException {
		// A new list is built on each call, but its elements are the cache's own key objects, so
		// changing one changes the cached metadata.
		AcspMetaDataList acspMetaDataList = new AcspMetaDataList();	
		for (Iterator it = getIterator(); it!= null && it.hasNext();) {
			AcspMetaData acspMetaData = (AcspMetaData)it.next();
			if (acspMetaData == null) {
				logger.debug("Encountered a null AcspMetaData in the map.");
				continue;
			}
			if (acspStatus == null) {
				acspMetaDataList.add(acspMetaData);
			}
			else {
				if (acspStatus.equals(acspMetaData.getAcspStatus())) {
					acspMetaDataList.add(acspMetaData);
				}
			}
		}
		return acspMetaDataList;
	}
		
	/**
	 * Same scan as getAcspMetaData, but null input is logged at error level and only presence is
	 * reported.
	 */
	public boolean exists(AcspType acspType) throws McfException {
		
		boolean exists = false;
		if (acspType == null) {
			logger.error("Provided acspType should not be null");
			return exists;
		}
		try {
			for (Iterator it = getIterator(); it!= null && it.hasNext();) {
				AcspMetaData acspMetaData = (AcspMetaData)it.next();
				if (acspMetaData == null) {
					logger.error("Encountered a null AcspMetaData in the map.");
					continue;
				}
				if (acspType.equals(acspMetaData.getAcspType())) {
					exists = true;
					return exists;
				}
			}
			
		}
		catch (ClassCastException e) {
			throw new McfException (e);
		}
		catch (Throwable e) {
      		throw new McfException (e);
		}
		return exists;
	}
	
	/**
	 * The behavior is similar to a map. If an entry of the same type exists, its metadata is updated
	 * from the given one before the value is put.
	 * 
	 * @param acspMetaData
	 * @param acsp
	 * @throws McfException 
	 */
	public void put(AcspMetaData acspMetaData, AuthCredentialServiceProvider acsp) throws McfException {
				
		// A null key or value is dropped with a warning instead of being stored.
		if ( (acspMetaData == null) || (acsp == null) ) {
			logger.warn("Null key-values will not be inserted.");
			return;
		}
		AcspType acspType = acspMetaData.getAcspType();
		// When a key of this type is already cached, its fields are overwritten from the incoming
		// metadata before the new pair is stored. Whether that older key is then replaced or kept
		// beside the new one depends on AcspMetaData's equals and hashCode.
		if (exists(acspType)) {
			AcspMetaData existingAcspMetaData = getAcspMetaData(acspType);
			updateAcspMetaData(existingAcspMetaData,acspMetaData);
		}
		map.put(acspMetaData, acsp);
	}
	
	/**
	 * Adds to the existing entries without clearing them, so call clearCache first if providers
	 * absent from the new list must disappear.
	 */
	public void refresh(List acspValues) throws McfException {
		loadFromList(acspValues);
	}
	
	/** 
	 * Copies the fields of the new metadata onto the existing one; the account ID only when it is set.
	 * 
	 * @param existingAcspMetaData
	 * @param newAcspMetaData
	 * @throws McfException  
	 */
	private void updateAcspMetaData(AcspMetaData existingAcspMetaData,AcspMetaData newAcspMetaData) throws McfException {
		
		if ( (existingAcspMetaData == null) || (newAcspMetaData == null) ) {
			logger.warn("Update cannot take place for null acspMetaDatas.");
			return;
		}
		// A null account ID keeps the existing one, while every other field below is overwritten
		// even when the new value is null.
		String accId = newAcspMetaData.getAcspAccountId();
		if (accId != null) {
			existingAcspMetaData.setAcspAccountId(accId);
		}
		existingAcspMetaData.setPersisted(newAcspMetaData.isPersisted());
		existingAcspMetaData.setAcspId(newAcspMetaData.getAcspId());
		existingAcspMetaData.setAcspStatus(newAcspMetaData.getAcspStatus());
		existingAcspMetaData.setAttemptsCount(newAcspMetaData.getAttemptsCount());
		existingAcspMetaData.setFailCount(newAcspMetaData.getFailCount());
		existingAcspMetaData.setCreated(newAcspMetaData.getCreated());
		existingAcspMetaData.setLastStatusChangeDate(newAcspMetaData.getLastStatusChangeDate());
		existingAcspMetaData.setBillFlag(newAcspMetaData.isBillFlag());
		existingAcspMetaData.setLastUpdatedTryCount(newAcspMetaData.getLastUpdatedTryCount());
	}
	
	/**
	 * Iterates the live key set, so the map must not be changed while a caller is looping over it.
	 */
	private Iterator getIterator() {
		Set set = map.keySet();
		if (set == null) {
			logger.error("Failed to get key set.");
			return null;
		}
		Iterator it = set.iterator();
		return it;
	}
	
	/**
	 * Adds the given AcspValues or AcspMetaDatas to the cache; entries whose provider
	 * cannot be created are skipped.
	 * 
	 * @param acspValues
	 * @throws McfException 
	 */
	public void loadFromList(List acspValues) throws McfException {
		
		try {
		// A null or empty list leaves the cache unchanged.
		if ((acspValues == null) || (acspValues.isEmpty())) {
			logger.debug("Passed list is null/empty.");
			return;
		}
		for (Iterator it = acspValues.iterator(); it!= null && it.hasNext();) {
			AcspMetaData acspMetaData = null;
			AcspValue acspValue = null;
			Object object = it.next();
			if (object == null) {
				logger.error("Encountered a null acspValue/acspMetaData in the list.");
				continue;
			}
			// AcspValue elements are converted to metadata by McfUtility, and AcspMetaData
			// elements are used as they are. Any other type aborts the load with McfException, and
			// entries already added by this call stay in the map.
			if (object instanceof AcspValue) {
				acspValue = (AcspValue)object;
				acspMetaData = McfUtility.getAcspMetaData(acspValue);
				assert((acspMetaData != null)):"McfUtility.getAcspMetaData never returns null.";
			}
			else if (object instanceof AcspMetaData) {
				acspMetaData = (AcspMetaData)object;
			}
			else {
				throw new McfException("Invalid object type in the list.");
			}
			
			
			AcspType acspType = acspMetaData.getAcspType();
			AuthCredentialServiceProvider acsp = null;
			try {
				// If no provider can be created for this type, a config alarm is raised and only
				// this entry is skipped, so one bad credential does not block the others.
				acsp = AcspFactory.getInstance(acspType);
			}
			catch (Throwable e) {
				AlarmLogger.alarmEvent(AlarmLogger.CONFIG, "Either credentials are not properly configured or this credential is not longer valid: " + acspType);
				logger.error("Either credentials are not properly configured or this credential is not longer valid: " + acspType);
				continue;
			}
			map.put(acspMetaData, acsp);
		}
		} catch (Throwable e) {
			// Every Throwable, including the McfException thrown above for an invalid element,
			// ends up wrapped in a new McfException.
			throw new McfException (e);
		}
	}
	
	public void clearCache() {
		map.clear();
	}
	
	public String toString() {
		return map.toString();
	}
	
	/**
	 * A raw, unsynchronized HashMap; every by-type lookup walks its key set.
	 */
	private Map map = new HashMap();		// AcspMetaData key | AuthCredentialServiceProvider value
	private static Logger logger = Logger.getLogger(AcspCache.class);
}
