package com.rsa.csd.key;

import com.taldania.security.TripleDESEngine;
import com.rsa.csd.utils.Base64;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A wrapper around the Passmark TripleDESEngine that provides a default key and IV
 * if one is not supplied.
 */
public final class TripleDESMasterCryptEngine extends TripleDESEngine
{
    private static final String DEFAULT_KEY = "DEFAULT_KEY_PLACEHOLDER";
    private static final String DEFAULT_IV = "50C7714091FF67C7";

    /**
     * Set once in the constructor as a DESede key and used whenever a caller passes null.
     */
    private Key defaultKey;
    private AlgorithmParameterSpec defaultAPS;

    public TripleDESMasterCryptEngine()
    {
        defaultKey = new SecretKeySpec(Base64.decodeString(DEFAULT_KEY, 1), "DESede");
        defaultAPS = new IvParameterSpec(Base64.decodeString(DEFAULT_IV, 1));
    }

    /**
	 * Perform encryption using (optionally) specified key and IV or the default key 
	 * and IV.
	 * 
	 * @param key			Key
	 * @param aps			AlgorithmParamaterSpec
	 * @param clearBytes	Array of bytes to encrypt
	 * @return				Array of encrypted bytes
	 */
    @Override
    public byte[] encryptRaw(Key key, AlgorithmParameterSpec aps, byte[] clearBytes)
    {
    	// Key and IV fall back independently, so a caller key may be combined with the default IV
    	// and the reverse.
    	if (null == key) { key = defaultKey; }
    	if (null == aps) { aps = defaultAPS; }
        return super.encryptRaw(key, aps, clearBytes);
    }

    /**
	 * Perform decryption using (optionally) specified key and IV or the default key 
	 * and IV.
	 * 
	 * @param key			Key
	 * @param aps			AlgorithmParamaterSpec
	 * @param cryptBytes	Array of bytes to decrypt
	 * @param isBackwardCompatibility	passed on to the underlying engine
	 * @return				Array of clear bytes
	 */
    @Override
    public byte[] decryptRaw(Key key, AlgorithmParameterSpec aps, byte[] cryptBytes, boolean isBackwardCompatibility)
    {
      	// Uses the same fallback as encryptRaw, so data encrypted with null arguments decrypts
      	// with null arguments. The flag goes to the base engine unchanged.
      	if (null == key) { key = defaultKey; }
     	if (null == aps) { aps = defaultAPS; }
        return super.decryptRaw(key, aps, cryptBytes, isBackwardCompatibility);        
    }
}
