/*
 * Declares access to ACSP user-account metadata wrapped in AcspValueWrapper. It covers listing all
 * entries or one user's entries, fetching one entry by user and AcspType, and adding, updating,
 * deleting and renaming a user's entries. Users are identified either by UserKey or by a String id
 * or name, and each read method takes an includeValue flag.
 */
package com.rsa.csd.dao.api;

import com.rsa.csd.api.UserKey;
import com.rsa.csd.dao.hibernate.domain.AcspUserAccount;
import com.rsa.csd.mcf.acsp.AcspType;
import com.rsa.csd.wrapper.AcspValueWrapper;

import java.util.List;

public interface McfDAO extends DAO 
{
	public List<AcspValueWrapper> getAcspMetaDataList(boolean includeValue) throws Exception;
	
	@SuppressWarnings("deprecation")
	public List<AcspValueWrapper> getUserAcspMetaDataList(UserKey key, boolean includeValue) throws Exception;

	@SuppressWarnings("deprecation")
	public List<AcspValueWrapper> getUserAcspMetaDataList(String userId, boolean includeValue) throws Exception;

	@SuppressWarnings("deprecation")
	public AcspValueWrapper getUserAcspMetaData( UserKey key, AcspType acspType, boolean includeValue) throws Exception;
	
	@SuppressWarnings("deprecation")
	public AcspValueWrapper getUserAcspMetaData( String name, AcspType acspType, boolean includeValue) throws Exception;
	
	public int addUserAcspMetaData(AcspValueWrapper acspValue) throws Exception;  
	
	public void updateUserAcspMetaData(AcspValueWrapper newData) throws Exception;
	
	public void deleteAllAcsps(UserKey key) throws Exception;
	
	@SuppressWarnings("deprecation")
	public void renameAcspUserAccount(UserKey key) throws Exception;
	
	/**
	 * Takes both an ACSP account id and a session id.
	 */
	public void updateChallengeTryCount(int acspAccountId, String sessionId) throws Exception;
	
	public String getCountByAcspId(int acspId) throws Exception;
	
	public List<Integer> getAllAcspIdByUserId(UserKey key) throws Exception;
	
	/**
	 * Returns the AcspUserAccount domain entity rather than a wrapper, and declares no checked
	 * exception.
	 */
	public AcspUserAccount getById(int acspAccountId);
	
}
