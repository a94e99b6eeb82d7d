/*
 * Gives access to authentication credential service providers held in an AcspCache, behind an
 * initialized flag. Configuration first passes a raw list to setAcspValueList, which expands one
 * GenericMetadataList entry into it; configPostProcess then builds or reloads the cache from that
 * list, drops the list and sets the flag. Only after that do lookups through getAcsp and
 * getAcspMetaData succeed, and the other public query methods rewrap any failure as McfException.
 */
package com.rsa.csd.impl;

import com.rsa.csd.mcf.McfException;
import com.rsa.csd.mcf.SystemCredentialManager;
import com.rsa.csd.mcf.acsp.AcspFactList;
import com.rsa.csd.mcf.acsp.AcspMetaData;
import com.rsa.csd.mcf.acsp.AcspMetaDataList;
import com.rsa.csd.mcf.acsp.AcspStatus;
import com.rsa.csd.mcf.acsp.AcspType;
import com.rsa.csd.mcf.acsp.AuthCredentialServiceProvider;
import com.rsa.csd.mcf.acsp.generic.GenericMetadataList;
import com.rsa.csd.mcf.payload.CredentialManagementRequestPayload;
import com.rsa.csd.mcf.payload.CredentialManagementResponsePayload;
import com.rsa.csd.mcf.payload.CredentialValidationRequestPayload;
import com.rsa.csd.mcf.payload.CredentialValidationResponsePayload;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

public class SystemCredentialManagerImpl implements SystemCredentialManager {

	/**
	 * Set only by configPostProcess; every query checks it first and throws McfException while it
	 * is false.
	 */
	private boolean initialized;
	
	/**
	 * Raw configuration entries; kept only between setAcspValueList and configPostProcess, which
	 * loads them into the cache and then clears this field.
	 */
	private List acspValueList;
	
	/**
	 * Created on the first configPostProcess and reloaded from the new list on later calls.
	 */
	private AcspCache acspCache;
	
	public AcspFactList getAcspFacts(AcspType acspType, String orgNameString, Locale locale)
			throws McfException {
		try {
			if (!initialized) {
				throw new McfException("This SystemCredentialManagerImpl is not initialized yet.");
			}
			AcspFactList acspFactList = null;
			// Passing true means a provider that is not yet initialized gets initialized with this
			// organisation and locale before its facts are read; an unknown type gives an empty
			// fact list, not an error.
			AuthCredentialServiceProvider acsp = getAcsp(acspType, orgNameString, locale, true);
			if (acsp == null) {
				acspFactList = new AcspFactList();
			} else {
				acspFactList = acsp.getAcspFactList();
			}
			return acspFactList;
		} catch (Throwable e) {
			// The catch also takes the McfException thrown above, so callers get an McfException
			// wrapping another one.
			throw new McfException(e);
		}
	}

	public AcspMetaDataList getSystemAcsps(AcspStatus acspStatus) throws McfException {
		try {
			if (!initialized) {
				throw new McfException("This SystemCredentialManagerImpl is not initialized yet.");
			}
			if (acspCache == null) {
				throw new McfException("This SystemCredentialManagerImpl is not initialized because acspCache is null.");
			}
			AcspMetaDataList acspMetaDataList = acspCache.getAcspMetaDataList(acspStatus);
			return acspMetaDataList;
		} catch (Throwable e) {
			throw new McfException(e);
		}
	}

	public boolean isAcspAvailableForManagement(AcspType acspType, String orgNameString, Locale locale)
			throws McfException {
		try {
			if (!initialized) {
				throw new McfException("This SystemCredentialManagerImpl is not initialized yet.");
			}
			// A type with no provider counts as not available rather than raising an error.
			AuthCredentialServiceProvider acsp = getAcsp(acspType, orgNameString, locale, true);
			boolean acspAvailableForManagement = false;
			if (acsp != null) {
				acspAvailableForManagement = acsp.isAvailableForManagement();
			}
			return acspAvailableForManagement;
		} catch (Throwable e) {
			throw new McfException(e);
		}
	}

	public boolean isAcspEnabled(AcspType acspType, String orgNameString, Locale locale)
			throws McfException {
		try {
			if (!initialized) {
				throw new McfException("This SystemCredentialManagerImpl is not initialized yet.");
			}
			// getAcspMetaData throws for an unknown type, and that exception is wrapped again by
			// the catch below.
			AcspMetaData acspMetaData = getAcspMetaData(acspType);
			boolean enabled = true;
			if (acspMetaData == null) {
				enabled = false;
			}
			AcspStatus acspStatus = acspMetaData.getAcspStatus();
			// Only ACTIVE and UNLOCKED count as enabled; every other status gives false.
			if (!AcspStatus.ACTIVE.equals(acspStatus) && !AcspStatus.UNLOCKED.equals(acspStatus)) {
				enabled = false;
			}
			return enabled;
		} catch (Throwable e) {
			throw new McfException(e);
		}
	}

	public CredentialManagementResponsePayload manage(CredentialManagementRequestPayload credentialManagementRequestPayload, AcspType acspType, String orgNameString, Locale locale)
			throws McfException {
		try {
			if (!initialized) {
				throw new McfException("This SystemCredentialManagerImpl is not initialized yet.");
			}
			AuthCredentialServiceProvider acsp = getAcsp(acspType, orgNameString, locale, true);
			// Unlike getAcspFacts, a missing provider is an error here.
			if (acsp == null) {
				throw new McfException("acsp " + acspType + " is not defined in the system.");
			}
			CredentialManagementResponsePayload credentialManagementResponsePayload = acsp.manage(credentialManagementRequestPayload, null);
			return credentialManagementResponsePayload;
		} catch (Throwable e) {
			throw new McfException(e);
		}
	}

	public boolean isInitialized() {
		return initialized;
	}
	
	public CredentialValidationResponsePayload validate(
			CredentialValidationRequestPayload credentialValidationRequestPayload,
			AcspType acspType, String orgNameString, Locale locale)
			throws McfException {
		// Always throws, whatever the arguments.
		throw new McfException("This method is not supported.");
	}

	/**
	 * Returns null rather than throwing when the cache has no provider for the type. The
	 * organisation and locale reach the provider only when it reports itself uninitialized and
	 * initializeAcsp is true.
	 */
	public AuthCredentialServiceProvider getAcsp(AcspType acspType, String orgNameString, Locale locale, boolean initializeAcsp) throws McfException {
		if (!initialized) {
			throw new McfException("This SystemCredentialManagerImpl is not initialized yet.");
		}
		if (acspCache == null) {
			throw new McfException("This SystemCredentialManagerImpl is not initialized because acspCache is null.");
		}
		AuthCredentialServiceProvider acsp = acspCache.getAcsp(acspType);
		if (acsp == null) {
			logger.debug("System has no acsp of type " + acspType);
			return null;
		}
		if (!acsp.isInitialized()) {
			if (initializeAcsp) {
				acsp.initialize(orgNameString, locale);
			}
		}
		return acsp;
	}
	
	/**
	 * Unlike getAcsp, an unknown type throws instead of returning null.
	 */
	public AcspMetaData getAcspMetaData(AcspType acspType) throws McfException {
		if (!initialized) {
			throw new McfException("This SystemCredentialManagerImpl is not initialized yet.");
		}
		if (acspCache == null) {
			throw new McfException("This SystemCredentialManagerImpl is not initialized because acspCache is null.");
		}
		AcspMetaData acspMetaData = acspCache.getAcspMetaData(acspType);
		if (acspMetaData == null) {
			throw new McfException("System has no acsp of type " + acspType);
		}
		return acspMetaData;
	}

	public void configPostProcess() throws McfException {
		if (acspValueList == null) {
			throw new McfException("configPostProcess called when acspValueList was still not populated. Check config files.");
		}
		if (acspCache == null) {
			acspCache = new AcspCache(acspValueList);
		} else {
			acspCache.loadFromList(acspValueList);
		}
		// Because the list is cleared, a second call without a new setAcspValueList throws the
		// exception above.
		acspValueList = null;
		initialized = true;
	}

	public List getAcspValueList() {
		return acspValueList;
	}

	/**
	 * Keeps and edits the caller's own list: the first GenericMetadataList entry is removed and
	 * its entries appended, so [a, G(x, y), b] becomes [a, b, x, y]. A null list throws
	 * NullPointerException after the field is already set.
	 */
	public void setAcspValueList(List acspValueList) {
		logger.debug("setAcspValueList called with value: " + acspValueList);
		this.acspValueList = acspValueList;
		Iterator iterator = acspValueList.iterator();
		GenericMetadataList genericAcspList = null;
		while (iterator.hasNext()) {
			Object entry = iterator.next();
			if (entry instanceof GenericMetadataList) {
				genericAcspList = (GenericMetadataList)entry;
				// Stops at the first match, so only one GenericMetadataList is expanded, and the
				// list is changed only after iteration ends.
				break;
			}
		}
		if (genericAcspList != null) {
			this.acspValueList.remove(genericAcspList);
			this.acspValueList.addAll(genericAcspList.getAcspValueList());
		}
	}

	private static Logger logger = Logger.getLogger(SystemCredentialManagerImpl.class);
}
