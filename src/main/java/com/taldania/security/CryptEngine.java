package com.taldania.security;

import com.taldania.utils.AlarmLogger;
import com.rsa.csd.utils.Base64;
import com.rsa.jsafe.provider.SensitiveData;

import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;

import org.apache.log4j.Logger;

/**
 * 
 * This class serves as the engine for all cryptography on behalf of the system.
 * 
 *
 */
public abstract class CryptEngine {
	private static final boolean TRACE_RAW = false;

	/**
	 * The constructor is package-private, so only this package can create types. Factory compares
	 * types by reference, which works because each type is one shared constant.
	 */
	public static final class Type {
		private String name;

		Type(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/** The Advanced Encryption Standard from NIST (FIPS 197) */
	public static final Type AES = new Type("AES");

	public static final class Factory {

		/**
		 * Get a particular crypto engine by its type
		 * 
		 * @param type
		 *            the designated type
		 * @return instance of the corresponding CryptEngine
		 */
		public static CryptEngine getInstance(Type type) {
			// Returns null for any type other than AES, including a null type, so callers must
			// check the result.
			CryptEngine engine = null;
			if (type == AES) {
				engine = new AESEngine();
			}
			return engine;
		}
	}

	/**
	 * Create secret key from seed
	 * 
	 * @param seedAsString
	 *            String that represents the key
	 * @param isBackwardCompatibility
	 *            If we will use Backward Compatibility Provider
	 * @return The key instance that represents the data
	 */
	public abstract Key createKeyFromSeed(String seedAsString, boolean isBackwardCompatibility);

	/**
	 * The key passed in is based on the key bytes.
	 * 
	 * @param bytes
	 *            byte array of key data is solely based on the engine used
	 * @return the key that can be used for operations
	 */
	public abstract Key bytesToKey(byte[] bytes);

	/**
	 * Get the byte array representation of the key.
	 * 
	 * @param key
	 *            the key
	 * @return byte array corresponding to the key
	 */
	public abstract byte[] keyToBytes(Key key);

	/**
	 * Generate the string representation of a Key
	 * 
	 * @return String that is suitable for later use (e.g. BASE64)
	 */
	public abstract String generateKeyData();

	/**
	 * Generate the string representation of an initialization vector
	 * 
	 * @return String that is suitable for later use (e.g. BASE64)
	 */
	public abstract String generateIVData();

	/**
	 * @param keyBytes
	 *            key data to check
	 * @return whether these bytes are of a format for bytesToKey
	 */
	public abstract boolean isValidKeyBytes(byte[] keyBytes);

	/**
	 * Creates an IVP parameter from a vector string.
	 *
	 * @param apsStr
	 *            String of the encoded vector
	 * @return a parameter spec can be used as the IvParameterSpec in
	 *         getCipher() APIs
	 */
	public abstract AlgorithmParameterSpec stringToAPS(String apsStr);

	/**
	 * Convert the payload / clear to bytes.
	 * 
	 * @param stringValue
	 *            the string to encrypt
	 * @return byte representation of the payload
	 */
	public byte[] payloadStringToBytes(String stringValue) {
		// the default algorithm
		return (stringValue == null) ? new byte[0] : stringValue.getBytes();
	}

	/**
	 * Convert payload / clear bytes to string.
	 * 
	 * @param b
	 *            the decrypted bytes
	 * @return the string representation of the payload
	 */
	public String payloadBytesToString(byte[] b) {
		// Uses the platform default charset, as payloadStringToBytes does, so both sides need the
		// same default for text to round-trip. Null gives null here, but payloadStringToBytes
		// turns null into an empty array, so encrypting null decrypts to "".
		return (b == null) ? null : (new String(b));
	}

	/**
	 * The appropriate constant definition of the algorithm name to be used.
	 */
	protected abstract String getAlgorithmName();

	/**
	 * The appropriate constant definition of the cipher name to '
	 * be used.
	 */
	protected abstract String getCipherName(boolean isBackwardCompatibility);

	/**
	 * @return whether an init vector in involved in operation of this engine.
	 */
	public abstract boolean usesIV(boolean isBackwardCompatibility);

	protected CryptEngine() {
	}

	/**
	 * Decrypt a crypt token into a byte array. This variant
	 * operates on raw (i.e. binary) crypt text.
	 * 
	 * @param key
	 *            the Key with which to do decryption
	 * @param aps
	 *            the initialization parameters
	 * @param cryptBytes
	 *            the token from which the payload will be decrypted
	 * @param isBackwardCompatibility
	 *            true if should use a cipher with backwards compatibility,
	 *            otherwise false
	 * @return the decrypted byte array
	 */
	public byte[] decryptRaw(Key key, AlgorithmParameterSpec aps, byte[] cryptBytes, boolean isBackwardCompatibility) throws RuntimeException {
		// A null key is rejected before any cipher is created.
		if (key == null)
			throw new UnsupportedOperationException("Default key is not supported in this implementation");
		// Engines without an IV get no parameter spec, because the JCE rejects an IV for a mode
		// that takes none.
		if (!usesIV(isBackwardCompatibility))
			aps = null;
		Cipher cipher = null;

		try {
			byte[] result = null;
			// getCipher returns null if creation or init failed; the resulting exception is
			// wrapped below like any other failure.
			cipher = getCipher(Cipher.DECRYPT_MODE, key, aps, isBackwardCompatibility);

			// A Cipher is not thread-safe, so doFinal holds this instance's lock.
			synchronized (cipher) {
				result = cipher.doFinal(cryptBytes);
			}
			return (result);
		} catch (Exception ex) {
			// Every failure, checked or unchecked, reaches the caller as a RuntimeException that
			// wraps the cause.
			throw new RuntimeException(ex);
		} finally {
			// Clearing runs whether doFinal succeeded or threw, once the cipher is no longer
			// needed.
			if (cipher != null)
				SensitiveData.clear(cipher);
		}
	}

	/**
	 * Decrypt a byte array into a string.
	 * 
	 * @param key
	 *            the Key with which to do decryption
	 * @param aps
	 *            the initialization parameters
	 * @param cryptBytes
	 *            the token from which the payload will be decrypted
	 * @param isBackwardCompatibility
	 *            true if should use a cipher with backwards compatibility,
	 *            otherwise false
	 * @return the decrypted bytes as a string
	 */
	public String decrypt(Key key, AlgorithmParameterSpec aps, byte[] cryptBytes, boolean isBackwardCompatibility) throws RuntimeException {
		byte[] clearBytes = decryptRaw(key, aps, cryptBytes, isBackwardCompatibility);
		String dpayload = payloadBytesToString(clearBytes);
		return dpayload;
	}

	/**
	 * Decrypt a crypt token into a byte array. This variant operates on
	 * encoded crypt text; the string is first decoded using the supplied
	 * baseType, then decrypted.
	 * 
	 * @param key
	 *            the Key with which to do decryption
	 * @param aps
	 *            the initialization parameters
	 * @param cryptoContent
	 *            the token from which the payload will be decrypted
	 * @param baseType
	 *            the encoding type passed to Base64
	 * @return the decrypted byte array
	 */
	public byte[] decryptRaw(Key key, AlgorithmParameterSpec aps, String cryptoContent, int baseType) throws RuntimeException {
		try {
			byte[] crypto = Base64.decodeString(cryptoContent, baseType);
			// This encoded variant always uses the standard cipher. Backward compatibility is
			// reached only through the five-argument decrypt.
			return decryptRaw(key, aps, crypto, false);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Decrypt a String contrypted data with key and aps parameters. This
	 * variant operates on encoded crypt text; the string is first decoded
	 * using the supplied baseType, then decrypted.
	 * 
	 * @param key
	 *            the Key with which to do decryption
	 * @param aps
	 *            the initialization parameters
	 * @param cryptoContent
	 *            the encoded encrypted data
	 * @param baseType
	 *            the encoding type passed to Base64
	 * @param isBackwardCompatibility
	 *            true if should use a cipher with backwards compatibility,
	 *            otherwise false
	 * @return the decrypted text as a string
	 */
	public String decrypt(Key key, AlgorithmParameterSpec aps, String cryptoContent, int baseType, boolean isBackwardCompatibility) throws RuntimeException {
		try {
			byte[] crypto = Base64.decodeString(cryptoContent, baseType);
			// The inner decrypt already throws RuntimeException, so a decryption failure arrives
			// wrapped twice.
			return decrypt(key, aps, crypto, isBackwardCompatibility);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Encrypt a string using a particular key with the supplied Initialization
	 * Parameter string.
	 * 
	 * @param key
	 *            the Key with which to do encryption
	 * @param aps
	 *            APS String associated with the Key, i.e. the encoded init
	 *            vector
	 * @param clearString
	 *            the clear payload as a String
	 * @return the ciphertext as a byte array
	 */
	public byte[] encrypt(Key key, AlgorithmParameterSpec aps, String clearString) throws Exception {
		// A null string encrypts an empty payload.
		byte[] clearBytes = payloadStringToBytes(clearString);

		return encryptRaw(key, aps, clearBytes);
	}

	/**
	 * Encrypt a byte array using a particular key with the supplied
	 * Initialization Parameter string.
	 * 
	 * @param key
	 *            the Key with which to do encryption
	 * @param aps
	 *            APS String associated with the Key, i.e. the encoded init
	 *            vector
	 * @param clear
	 *            the clear payload as a byte array
	 * @return the ciphertext as a byte array
	 */
	public byte[] encryptRaw(Key key, AlgorithmParameterSpec aps, byte[] clear) {
		if (key == null)
			throw new UnsupportedOperationException("Default key is not supported in this implementation");
		// Encryption always uses the standard cipher and IV rule. Its output must be decrypted
		// with isBackwardCompatibility false.
		if (!usesIV(false))
			aps = null;
		Cipher cipher = null;
		try {
			byte[] buf = null;
			cipher = getCipher(Cipher.ENCRYPT_MODE, key, aps, false);
			synchronized (cipher) {
				buf = cipher.doFinal(clear);
			}

			return buf;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		} finally {
			if (cipher != null)
				SensitiveData.clear(cipher);
		}
	}

	/**
	 * Encrypt a String using a particular key with the supplied Initialization
	 * Parameter string, and encode the result. The payload is first
	 * encrypted, then encoded using the supplied encoding format.
	 * 
	 * @param key
	 *            the Key with which to do encryption
	 * @param aps
	 *            APS String associated with the Key, i.e. the encoded init
	 *            vector
	 * @param clearString
	 *            the payload String
	 * @param baseType
	 *            the encoding type passed to Base64
	 * @return a encoded encrypted String
	 */
	public String encrypt(Key key, AlgorithmParameterSpec aps, String clearString, int baseType) throws Exception {
		byte[] clearBytes = payloadStringToBytes(clearString);
		return encrypt(key, aps, clearBytes, baseType);
	}

	/**
	 * Encrypt a byte array using a particular key with the supplied
	 * Initialization Parameter string, and encode the result. The byte array
	 * is first encrypted, then encoded using the supplied encoding format.
	 * 
	 * @param key
	 *            the Key with which to do encryption
	 * @param aps
	 *            APS String associated with the Key, i.e. the encoded init
	 *            vector
	 * @param clearBytes
	 *            the payload
	 * @param baseType
	 *            the encoding type passed to Base64
	 * @return the ciphertext as an encoded String
	 */
	public String encrypt(Key key, AlgorithmParameterSpec aps, byte[] clearBytes, int baseType) throws RuntimeException {
		try {
			byte[] ciphertext = encryptRaw(key, aps, clearBytes);

			// baseType selects the Base64 variant, and decryption must pass the same value.
			return (Base64.encodeByteArray(ciphertext, baseType));
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Returns null, after logging, if the cipher cannot be created or initialised. A null aps
	 * means init is called without parameters.
	 */
	protected Cipher getCipher(int operation, Key key, AlgorithmParameterSpec aps, boolean isBackwardCompatibility) {
		Cipher result = null;
		try {
			result = getCipher(getCipherName(isBackwardCompatibility), isBackwardCompatibility);
			if (aps == null)
				result.init(operation, key);
			else
				result.init(operation, key, aps);
		} catch (Exception ex) {
			logger.error("Caught exception during cipher create/init: " + ex.getLocalizedMessage(), ex);
		}
		return result;
	}

	protected Cipher getCipher(String cipherName, boolean isBackwardCompatibility) throws Exception {
		// Backward compatibility pins the named provider. Otherwise the JCE picks the first
		// provider that supports the transformation.
		return isBackwardCompatibility ? Cipher.getInstance(cipherName, AESProviderUtil.DEFAULT_CIPHER_PROVIER_NAME) : Cipher.getInstance(cipherName);
	}

	/**
	 * Return the initialization vector bytes for this engine. The base
	 * implementation returns null.
	 * 
	 * @param baseType
	 *            the APS string
	 * @return the init vector bytes
	 * @throws Exception
	 *             if some error
	 */
	public byte[] createInitVector(String baseType) throws Exception {
		// The base engine has no IV; engines that use one override this.
		return null;
	}

	/**
	 * Create a SHA1PRNG SecureRandom from the SUN provider, falling back to the
	 * default SecureRandom (and raising an alarm) if that is unavailable.
	 */
	public static SecureRandom instantiateSecureRandom() {
		SecureRandom secureRandom = null;

		try {
			// SHA1PRNG from SUN is preferred. Failure here is logged and not thrown.
			secureRandom = SecureRandom.getInstance("SHA1PRNG", "SUN");
		} catch (Exception ex1) {
			logger.error("Couldn't create SecureRandom; make sure SUN provider is in the classpath and supports SHA1PRNG; Instantiating SecureRandom with the provider it can find but you need to made sure that it's implementation is compatible.", ex1);
		}

		// On fallback an alarm is raised and a default SecureRandom is used, whose algorithm may
		// differ. This method never returns null.
		if (secureRandom == null) {
			AlarmLogger.alarmEvent(AlarmLogger.SYSTEM, "Couldn't create SecureRandom; make sure SUN provider is in the classpath and supports SHA1PRNG; Instantiating SecureRandom with the provider it can find but you need to made sure that it's implementation is compatible.");
			secureRandom = new SecureRandom();
		}

		return secureRandom;
	}

	/**
	 * Static fields initialise in textual order, and nothing in this class's static initialisation
	 * uses the logger before this line.
	 */
	private static Logger logger = Logger.getLogger(CryptEngine.class);
}
