package com.rsa.csd.key;

import com.taldania.security.AESEngine;
import com.rsa.csd.utils.Base64;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A wrapper around the Passmark AESEngine that provides a default message key and IV.
 */
public final class AESMessageCryptEngine extends AESEngine
{
    private static final String DEFAULT_KEY = "DEFAULT_KEY_PLACEHOLDER";
    private static final String DEFAULT_IV = "2EC35F79277CBDD76FB69B395A3C1921";

    private Key defaultKey;
    private AlgorithmParameterSpec defaultAPS;

	// 128 bit AES key data, initialized with 0.
	private static final byte[] AES_KEY_DATA = { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0 };

	/**
	 * The flag chooses how the default key is built. The IV is decoded the same way in both modes.
	 */
	public AESMessageCryptEngine(boolean isBackwardCompatibility)
    {
		if (isBackwardCompatibility) {
			// The built-in key is a placeholder here and can't be had: it stays unset, and values
			// are read with the key of the stored seed they name.
			try {
				defaultKey = new SecretKeySpec(Base64.decodeString(DEFAULT_KEY, 1), "AES");
			} catch (IllegalArgumentException placeholder) {
				// With no default key, a null key argument reaches the base engine as null.
				defaultKey = null;
			}
		} else {
			try
			{
				// Needs the JsafeJCE provider. Any failure here ends construction with
				// SecurityException, so in this mode an instance always has a default key.
				checkJsafeJCE();
				SecretKeyFactory skf = SecretKeyFactory.getInstance(AES.toString(), "JsafeJCE");
				defaultKey = skf.generateSecret(new SecretKeySpec(AES_KEY_DATA, AES.toString()));
			} catch (Exception ex) {
				throw new SecurityException("unable to generate default key"); 
			}
		}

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
    	// Key and IV fall back independently. In backward-compatible mode without a default key, a
    	// null key is passed on as null.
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
	 * @return				Array of clear bytes
	 */
    @Override
    public byte[] decryptRaw(Key key, AlgorithmParameterSpec aps, byte[] cryptBytes, boolean isBackwardCompatibility)
    {
       	// Uses the same fallback as encryptRaw. The flag given here goes to the base engine
       	// unchanged and does not depend on the constructor's flag.
       	if (null == key) { key = defaultKey; }
       	if (null == aps) { aps = defaultAPS; }
    	return super.decryptRaw(key, aps, cryptBytes, isBackwardCompatibility);
    }
}
