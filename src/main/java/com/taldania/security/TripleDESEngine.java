/*
 * Supplies the DESede (triple DES) specifics to CryptEngine. It turns Base64 seed text into a
 * SecretKey, generates new key and IV data, and pads payload text to the 8-byte block size because
 * the cipher runs in CBC mode without padding. Key conversion failures are logged and yield null
 * rather than an exception.
 */
package com.taldania.security;

import com.rsa.csd.utils.Base64;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.log4j.Logger;

public class TripleDESEngine extends CryptEngine {
	
	@Override
	public String getAlgorithmName() {
		return ALGORITHM;
	}
	@Override
	public Key createKeyFromSeed(String keyString, boolean isBackwardCompatibility) {
		// The seed is Base64 key material decoded straight into key bytes; the
		// backward-compatibility flag has no effect here.
		byte[] keySpecBytes = Base64.decodeString(keyString, 1);
		return bytesToKey(keySpecBytes);
	}

	@Override
	public String generateKeyData() {
		KeyGenerator kgen = null;
		try {
			kgen = KeyGenerator.getInstance(ALGORITHM);
			// 168 is the effective triple DES strength; the encoded key is 24 bytes including DES
			// parity bits.
			kgen.init(168);
			byte[] bytes = null;
			if (kgen != null) {
				SecretKey skey = kgen.generateKey();
				bytes = skey.getEncoded();
			}
			return Base64.encodeByteArray(bytes, 1);
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	@Override
	public AlgorithmParameterSpec stringToAPS(String apsData) {
		byte[] ivBytes = Base64.decodeString(apsData, 1);
		IvParameterSpec ivParams = new IvParameterSpec(ivBytes);
		return ivParams;
	}

	@Override
	public Key bytesToKey(byte[] keySpecBytes) {
		// convert from bytes to key
		Key newKey = null; 
		try {
			SecretKeyFactory factory = SecretKeyFactory
			.getInstance(ALGORITHM);
			// DESedeKeySpec needs at least 24 bytes; shorter input throws, is caught below, and
			// null is returned.
			DESedeKeySpec keySpec = new DESedeKeySpec(keySpecBytes);
			newKey = factory.generateSecret(keySpec); 
		}
		catch (Exception e) {
			logger.error("Couldn't generate 3DES key from key bytes");
			// we go with returning the null key.
		}
		return newKey;
	}

	@Override
	public byte[] keyToBytes(Key key) {
		byte[] keyBytes = null;
		// extract key bytes from key object
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance(ALGORITHM);
			DESedeKeySpec keySpec = (DESedeKeySpec)factory.getKeySpec((SecretKey)key, DESedeKeySpec.class);
			keyBytes = keySpec.getKey();
		}
		catch (Exception e) {
			logger.error("Couldn't retrieve 3DES key bytes from key");
		}
		return keyBytes;
	}

	@Override
	public boolean isValidKeyBytes(byte[] keyData) {
		// No check for invalid key bytes
		return true;
	}

	@Override
	public String payloadBytesToString(byte[] bytes) {
		// trim strips the blank padding, but also any leading or trailing whitespace the original
		// text had.
		return new String(bytes).trim();
	}

	@Override
	public byte[] payloadStringToBytes(String string) {
		// Pads to the next multiple of 8 bytes: 13 bytes gives (8 - 5) % 8 = 3 blanks, and 16
		// bytes gives 0, since the outer modulo stops a whole extra block being added.
		int numPad = (CRYPT_BLOCK_SIZE - string.getBytes().length % CRYPT_BLOCK_SIZE) % CRYPT_BLOCK_SIZE;
		if(numPad > 0)
			string += PAD_STRING.substring(0, numPad);

		return string.getBytes();
	}

	@Override
	public String getCipherName(boolean isBackwardCompatibility) {
		return CIPHERNAME;
	}

	@Override
	public boolean usesIV(boolean isBackwardCompatibility) {
		return true; // 3DES uses an init vector
	}

	@Override
	public String generateIVData() {
		SecureRandom random = new SecureRandom();
		// CBC needs an IV exactly one block long, so 8 random bytes are drawn.
		byte bytes[] = new byte[CRYPT_BLOCK_SIZE];
		random.nextBytes(bytes);
		String initVector = Base64.encodeByteArray(bytes, 1);
		return initVector;
	}

	protected static final String ALGORITHM = "DESede";
	protected static final String CIPHERNAME = "DESede/CBC/NoPadding"; // NoPadding: payloads are padded out to CRYPT_BLOCK_SIZE
	private static final int CRYPT_BLOCK_SIZE = 8;
	/**
	 * Must hold at least CRYPT_BLOCK_SIZE - 1 blanks for the substring in payloadStringToBytes.
	 */
	private static final String PAD_STRING = "        "; // CRYPT_BLOCK_SIZE of blanks - not generalizable
	private static Logger logger = Logger.getLogger(TripleDESEngine.class);

}
