/*
 * Contract for an object whose value can be encrypted or decrypted, field by field with an
 * InternalAppCrypt or as a whole through encrypt and decrypt. It also reports whether migration is
 * needed, the enabled and disabled field lists, prefixes, and a data map.
 */
package com.rsa.csd.api;

import com.taldania.security.InternalAppCrypt;
import com.rsa.csd.config.security.EncryptionException;

import java.util.List;
import java.util.Map;

public interface Encryptable {

	public Object getValue();
	public void setValue(Object jsonValue);
	
	public boolean requiresMigrationWithEncryption()	throws EncryptionException ;
	public boolean requiresMigrationWithDecryption()  throws EncryptionException;

	public String decryptField(String field,InternalAppCrypt encryption) throws EncryptionException;
	public String encryptField(String field,InternalAppCrypt encryption) throws EncryptionException;
	
	/**
	 * Returns an Encryptable; the contract does not say whether it is this instance or a new one.
	 */
	public Encryptable encrypt() throws EncryptionException;
	public Encryptable decrypt() throws EncryptionException;

	public boolean isEncryptionEnabled() throws EncryptionException;
	
	public List<String> getEncryptedFieldsEnable()throws EncryptionException;
	public List<String> getEncryptedFieldsDisable()throws EncryptionException;
	
	/**
	 * Unlike most methods here, these two do not declare EncryptionException.
	 */
	public List<String> getEncryptedPrefix();
	public Map<String,String> getEncryptedDataMap();
	

}
