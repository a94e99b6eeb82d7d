package com.taldania.security;

import com.taldania.dao.api.KeySeedValue;

import java.security.Key;

/**
 * 
 * Store module that performs CRUD operations on Key data, and also returns worked on Key objects according to methods requested interface with key
 * libraries.
 * 
 */
public interface KeyMgr {

	// number of bytes in the seed
	public final static int NUM_SEED_BYTES = 24;

	// Secure Random Algorithm to use
	public final static String SECURE_RANDOM_ALGORITHM = "SHA1PRNG";

	// Secure Random Provider to use
	public final static String SECURE_RANDOM_PROVIDER = "SUN";

	// short name (string) of the backward compatibility key
	public final static String BC_SHORT_NAME = "&&";

	// short name (string) of the default key
	public final static String DEFAULT_SHORT_NAME = "&@";

	// Prefix of the Long name of the keys implemented statically
	public final static String LONG_NAME_PREFIX = "Generated Key ";

	// bean that is carried between sources and callers
	public static class InternalKeyData {

		// Encrypting Key
		private Key key;

		// unpacked seed
		private KeySeedValue keySeedValue;

		// time at which this key expires
		private long expiration;

		/**
		 * Fields are stored without checks. Keeping the seed record with the key lets callers read
		 * the short name, IV and seed from one object.
		 */
		public InternalKeyData(KeySeedValue keySeedValue, Key key, long expiration) {
			this.keySeedValue = keySeedValue;
			this.key = key;
			this.expiration = expiration;
		}

		/**
		 * Retrieve the expiration time of this key
		 * 
		 * @return the expiration time
		 */
		public final long getExpiration() {
			// Returned as stored; this class never compares it with the clock.
			return expiration;
		}

		/**
		 * Retrieve the key
		 * 
		 * @return the key
		 */
		public final Key getKey() {
			return key;
		}

		/**
		 * Retrieve the keyseed whose key this is
		 * 
		 * @return the key seed value
		 */
		public final KeySeedValue getKeySeedValue() {
			return keySeedValue;
		}
	};

	/**
	 * Get the Key wrapper for the particular short name seed. Each KeySeedValue has a key shortName. Given the shortName this method returns the
	 * InternalKeyData.
	 */
	public InternalKeyData getInternalKeyData(String shortSeedValueName) throws Exception;

	/**
	 * Overload of getInternalKeyData including cryptoTool and isBackwardCompatibility required to get correct key when isEncryptedField
	 */
	public InternalKeyData getInternalKeyData(String shortSeedValueName, String cryptoTool, String field, boolean isBackwardCompatibility) throws Exception;

	/**
	 * Get the super key (master key).
	 */
	public InternalKeyData getMasterKey() throws Exception;

	/**
	 * Get the default key wrapper.
	 * 
	 * @return key data
	 */
	public InternalKeyData getDefaultInternalKey() throws Exception;

	/**
	 * Retrieve the default system key. This is the key that will always be static in its short name to gather the correct data for decryption
	 * 
	 * @return beaned key wrapper
	 */
	public InternalKeyData getDefaultFixedInternalKey(boolean isBackwardCompatible) throws Exception;

	/**
	 * Retrieve the name of the default key.
	 * 
	 * @return the name
	 */
	public String getDefaultShortName();

	/**
	 * Retrieve the name of the default system key. This is the key that will always be static in its short name to gather the correct data for
	 * decryption
	 * 
	 * @return the name
	 */
	public String getDefaultFixedShortName();

	/**
	 * Generate and prepare an initialization vector for encryption use.
	 * 
	 * @return IV data
	 */
	public String generateInitVector(String cryptoTool) throws Exception;

}
