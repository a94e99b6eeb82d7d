/*
 * Encrypts and decrypts short strings with internal keys from one shared KeyMgr, prefixing each
 * ciphertext with its key's short name so that decryption can find the same key again. Encryption
 * picks a key by mode, builds an IV spec from the seed's Base64 init vector when there is one, and
 * prepends the short name to the engine's Base64 output. Decryption strips two leading characters,
 * looks up key data by them and tries the stored key. If that fails and the name is not the
 * default or backward-compatibility one, it retries with a key derived from the encrypted form of
 * the seed.
 */
package com.taldania.security;

import com.taldania.dao.api.KeySeedValue;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.utils.Base64;
import com.rsa.csd.wrapper.KeySeedValueWrapper;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;

import org.apache.log4j.Logger;

/**
 * Performs encryption/decryption of small data items
 * 
 * 
 */
public class InternalAppCrypt extends AppCrypt {

	/**
	 * Fetched once when the class loads and shared by every instance.
	 */
	private static KeyMgr keyMgr = PassMarkSystemFactory.getInstance().getKeyMgr();

	public enum EncryprionMode {
		DEFAULT, FIXED, MASTER
	};

	@Override
	public String encrypt(String clearString, String apsString) throws Exception {
		// apsString is not used; the IV comes from the chosen key's seed instead.
		return encrypt(clearString, apsString, EncryprionMode.DEFAULT);
	}

	public String encrypt(String clearString, String apsString, EncryprionMode encryptionMode) throws Exception {
		KeyMgr.InternalKeyData ikd;

		// A null mode matches neither comparison and so falls through to the master key, like
		// MASTER.
		if (EncryprionMode.FIXED == encryptionMode)
			ikd = keyMgr.getDefaultFixedInternalKey(false);
		else if (EncryprionMode.DEFAULT == encryptionMode)
			ikd = keyMgr.getDefaultInternalKey();
		else
			ikd = keyMgr.getMasterKey();

		CryptEngine engine = getEngine(false);
		String name = ikd.getKeySeedValue().getShortName();
		IvParameterSpec aps = null;
		String initVector = ikd.getKeySeedValue().getInitVector();
		if (initVector != null)
			aps = new IvParameterSpec(Base64.base64ToByteArray(initVector));
		// Always uses the non-backward-compatible engine and Base64 type 0; a null clearString
		// throws here.
		String crypted = engine.encrypt(ikd.getKey(), aps, clearString.getBytes(), 0);

		// For short name "&@" and encoded ciphertext "xyz" this returns "&@xyz". Decryption reads
		// back exactly two characters, so names of another length would not round-trip.
		return name + crypted;
	}

	@Override
	public String decrypt(String cryptString, String apsString, DecryptChecker checker) throws Exception {
		return decrypt(cryptString, apsString, checker, null, false, false);
	}

	@Override
	public String decrypt(String cryptString, String apsString, DecryptChecker checker, boolean isBackwardCompatibility) throws Exception {
		return decrypt(cryptString, apsString, checker, null, isBackwardCompatibility, false);
	}

	/**
	 * A cryptString shorter than two characters throws before any key lookup.
	 */
	public String decrypt(String cryptString, String apsString, DecryptChecker checker, String seed, boolean isBackwardCompatibility, boolean isKeyGenerateed) throws Exception {

		// first two chars of crypt token are short name
		String shortName = cryptString.substring(0, 2);
		if (logger.isDebugEnabled()) {
			logger.debug("decrypt(): Starting to decrypt token using short name: " + shortName);
		}
		// take the rest as the data on which to operate
		cryptString = cryptString.substring(2);

		// using the short name, the keyMgr will return the correct
		// key data for this encryption
		KeyMgr.InternalKeyData ikd = keyMgr.getInternalKeyData(shortName, seed, apsString, isBackwardCompatibility);

		if (ikd == null) {
			String msg = "No KeyData found for name '" + shortName + "'";
			throw new PassMarkException(msg);
		}

		CryptEngine engine = getEngine(isBackwardCompatibility);

		// if there is a vector we need to convert it and create an aps
		String initVector = ikd.getKeySeedValue().getInitVector();
		AlgorithmParameterSpec aps = null;
		// When isKeyGenerateed is true the IV is dropped and the cipher is initialised without
		// parameters.
		if (initVector != null && !isKeyGenerateed)
			aps = new IvParameterSpec(Base64.base64ToByteArray(initVector));

		KeySeedValue keySeedValue = ikd.getKeySeedValue();
		// A seed beginning with "&&" counts as already encrypted; a seed shorter than two
		// characters throws here.
		Boolean isEncryptedSeed = keySeedValue.getSeed().substring(0, 2).equals("&&");

		try {
			if (logger.isDebugEnabled()) {
				logger.debug("decrypt(): Decrypting token with a key from keyData based on a plain seed");
			}
			String decrypted = engine.decrypt(ikd.getKey(), aps, cryptString, 0, isBackwardCompatibility);

			if (logger.isDebugEnabled()) {
				logger.debug("decrypt(): Token was decrypted successfuly");
			}

			return decrypted;
		} catch (Exception ex) {
			// These two names get no second attempt; the first failure is rethrown wrapped.
			if (KeyMgr.DEFAULT_SHORT_NAME.equals(shortName) || KeyMgr.BC_SHORT_NAME.equals(shortName)) {
				// no encrypted-seed fallback for the default and BC keys
				throw new RuntimeException(ex);
			}

			if (logger.isDebugEnabled()) {
				logger.debug("decrypt(): Error decrypting token with a key based on a plain seed");
				logger.debug("decrypt(): Trying to decrypt token with a key based on an encrypted seed");
			}

			try {
				KeySeedValue encryptedKeySeedValue = keySeedValue;
				// A plain seed is first encrypted through the wrapper so that the retry key is
				// derived from the encrypted seed.
				if (!isEncryptedSeed) {
					KeySeedValueWrapper wrap = new KeySeedValueWrapper(ikd.getKeySeedValue());
					encryptedKeySeedValue = (KeySeedValue) ((KeySeedValueWrapper) wrap.encrypt()).getValue();
				}

				if (logger.isDebugEnabled()) {
					logger.debug("decrypt(): Creating a key based on encrypted seed");
				}

				Key key = engine.createKeyFromSeed(encryptedKeySeedValue.getSeed(), isBackwardCompatibility);
				String decrypted = engine.decrypt(key, aps, cryptString, 0, isBackwardCompatibility);
				if (logger.isDebugEnabled()) {
					logger.debug("decrypt(): Token was decrypted successfuly");
				}

				return decrypted;

			} catch (Exception exception) {
				if (logger.isDebugEnabled()) {
					logger.debug("decrypt(): error decrypting token with a key based on a encrypted seed");
				}
				throw new RuntimeException(exception);
			}
		}
	}

	@Override
	public boolean usesCurrentKey(String cryptToken) {
		String currentKeyName = keyMgr.getDefaultShortName();
		// A plain prefix test, so the token must still carry its short name; a null token throws.
		return cryptToken.startsWith(currentKeyName);
	}

	@Override
	public void SyncKeys() {
		return;
	}

	protected static Logger logger = Logger.getLogger(InternalAppCrypt.class);

}
