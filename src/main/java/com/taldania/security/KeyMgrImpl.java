package com.taldania.security;

import com.taldania.config.PassMarkConfigException;
import com.taldania.dao.api.DAOFactory;
import com.taldania.dao.api.KeySeedDAO;
import com.taldania.dao.api.KeySeedValue;
import com.taldania.utils.AlarmLogger;
import com.taldania.utils.AppContext;
import com.taldania.utils.DateTimeUtils;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.ApplicationConfigService;
import com.rsa.csd.security.MasterKeySeed;
import com.rsa.csd.utils.Base64;
import com.rsa.csd.utils.EncryptionUtils;
import com.rsa.csd.wrapper.KeySeedValueWrapper;

import java.security.Key;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.orm.hibernate4.HibernateTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Key manager implementation.
 */
public class KeyMgrImpl implements KeyMgr {
	
	/**
	 * (Re)load a key based on the short key name.
	 */
	@Override
	public KeyMgr.InternalKeyData getInternalKeyData(String shortName) throws Exception {
		// With no seed value the key is resolved from the database by short name instead of from a
		// caller-supplied seed.
		return getInternalKeyData(shortName, null, null, false);
	}
	
	@Override
	public KeyMgr.InternalKeyData getInternalKeyData(String shortName, String seedValue, String apsString, boolean isBackwardCompatibility) throws Exception {
		KeyMgr.InternalKeyData keyData;
		
		// Caching: We consult the cache for a matching seed value,
		// so that keys "loaded" by seedValue (i.e. not in DB) are found as well.
		keyData = (KeyMgr.InternalKeyData)internalKeyCache.get(seedValue + isBackwardCompatibility);
		// The cache key is the seed text followed by "true" or "false", the same form
		// createKeyData stores. For example, seed "abc" with the flag off gives "abcfalse".
		if (keyData != null) {
			if (logger.isDebugEnabled())
				logger.debug("getInternalKeyData(): Found key in internal cach for shortName " + shortName);
			return keyData;
		}
		if (logger.isDebugEnabled())
			logger.debug("getInternalKeyData(): Key wasn't found in internal cach. Fetching from DB with shortName " + shortName);
		KeySeedValue keySeedValue;
		// A null or empty seed means a database lookup by short name. Otherwise a record is built
		// from the supplied seed and init vector without touching the database.
		if ((seedValue == null) || seedValue.equals("")) {
			KeySeedDAO dao = getDAO();
			keySeedValue = dao.getByShortName(shortName);
			if (keySeedValue == null) {
				logger.warn("DAO query failed for key named '" + shortName + "'");
				// A missing record yields null rather than an exception, so callers must check for
				// it.
				return null;
			}
			if (logger.isDebugEnabled())
				logger.debug("getInternalKeyData(): Seed value loaded from DB for shortName " + keySeedValue.getShortName());
			
		} else {
			// This record gets no create date here, so createKeyData dates it at load time.
			keySeedValue = new KeySeedValue();
			keySeedValue.setSeed(seedValue);
			keySeedValue.setShortName(shortName);
			keySeedValue.setInitVector(apsString);
		}
		
		// createKeyData also caches the result, so a repeat call with the same seed and flag
		// returns from the cache.
		return createKeyData(keySeedValue, isBackwardCompatibility);
		
	}
	
	/**
	 * (Re)load the default key (encryption code), if necessary. Used every time a default key is needed
	 * to ensure the default key isn't stale (created a long time ago - configurable).
	 * In the case of missing default (first instantiation or expired default), this call will
	 * cause a new default shortKey and underlying code to be created.
	 */
	@Override
	public KeyMgr.InternalKeyData getDefaultInternalKey() throws Exception {
		// Both sides of the comparison are GMT milliseconds, matching the expiration computed in
		// createKeyData.
		long currTime = DateTimeUtils.getCurrentTimeAsGMT().getTime();
		// The first check runs without the lock so the usual unexpired path never blocks.
		// defaultKeyData is volatile, so this unlocked read sees a fully built object.
		if ((defaultKeyData == null) || (currTime > defaultKeyData.getExpiration())) {
			// only one thread should be in here at a time - singleton
			synchronized (defaultKeyLock) {
				// we might have been waiting for the default, no need to do all the work again or duplicate the expiration check.
				if ((defaultKeyData == null) || (currTime > defaultKeyData.getExpiration())) {
					// we have to call the DAO to get the default seed and short name.
					KeySeedDAO dao = getDAO();
					KeySeedValue defaultSeed = null;
					boolean genNewDefault = false;
					defaultSeed = dao.getDefault();
					// A stored default still within its lifetime is reused as is. Only a missing
					// or aged-out stored default leads to a new one.
					if ((defaultSeed == null) || (currTime > getSeedExpiration(defaultSeed.getCreated()))) {
						// if there isn't a default defined or it is older than the configured limit, we need a new one.
						genNewDefault = true;
					}
					
					if (genNewDefault) { // we are replacing the default key so we need a new seed record and underlying key
						// The previously cached seed goes to the DAO as the one being replaced. It
						// is null on first use in this class.
						final KeySeedValue oldDefaultSeed = defaultKeyData == null ? null : defaultKeyData.getKeySeedValue();
						// The new seed is generated before the transaction starts, so the
						// transaction covers only the DAO write.
						final KeySeedValue genDefaultSeed = genDefaultKeySeedValue();
						try {
							// Execute within RW transaction
							HibernateTransactionManager txManager = (HibernateTransactionManager)AppContext.getOptionalBean("transactionManager");
							// REQUIRES_NEW commits the new default in its own transaction,
							// independent of any transaction the caller has open.
							TransactionDefinition transactionDefinition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
							defaultSeed = (KeySeedValue)new TransactionTemplate(txManager, transactionDefinition)
							.execute(new TransactionCallback<KeySeedValue>() {
								@Override
								public KeySeedValue doInTransaction(TransactionStatus status) {
									try {
										return dao.updateDefault(genDefaultSeed, oldDefaultSeed);
									} catch (Exception e) {
										// Checked exceptions are wrapped so they can leave the
										// callback. TransactionTemplate rolls back on the
										// RuntimeException and rethrows it to the catch below.
										throw new RuntimeException(e);
									}
								}
							});
						}
						catch (Exception e){
							logger.error("Caught exception from DAO updateDefault: " + e.getMessage(), e);
							// A thrown exception and a null DAO result both end up at the single
							// null check below.
							defaultSeed = null;
						}
						
						// Failing to store a new default raises an alarm and throws, leaving
						// defaultKeyData unchanged.
						if (defaultSeed == null) {
							String msg = "KeyMgrImpl unable to update default key";
							logger.error(msg);
							AlarmLogger.alarmEvent(AlarmLogger.DATASTORE, msg);
							throw new PassMarkException(msg);
						}
					}
					// set the class default key data item
					defaultKeyData = createKeyData(defaultSeed, false);
					
				}
			}
		}
		
		return defaultKeyData;
	}
	
	// Compute the expiration time of a seed based upon its create date and the configured time limit. The config is in either seconds or days.
	private long getSeedExpiration(Date createDate) throws Exception {
		// The lifetime is read from configuration on each call. For example, 30 days adds 30 *
		// 86400 * 1000 = 2,592,000,000 ms to the creation time.
		long expiration = DateTimeUtils.toGMTDate(createDate).getTime() + getKeyLifeInMilliSeconds();
		return expiration;
		
	}
	
	@Override
	public KeyMgr.InternalKeyData getMasterKey() throws Exception {
		KeySeedValue ksv = new KeySeedValue();
		ksv.setSeed(MasterKeySeed.getMasterKeySeed());
		ksv.setShortName("&@"); // Hack to signify in internal default
		return createKeyData(ksv, false);
	}
	
	@Override
	public KeyMgr.InternalKeyData getDefaultFixedInternalKey(boolean forceGeneration) throws Exception {
		// Unlike the rotating default, the fixed key has no expiration check once loaded; only
		// null triggers loading.
		if (defaultFixedKeyData == null) {
			// only one thread should be in here at a time - singleton
			synchronized (defaultFixedKeyLock) {
				// we might have been waiting for the default, no need to do all the work again.
				if (defaultFixedKeyData == null) {
					// we have to call the DAO to get the default seed and short name.
					KeySeedDAO dao = getDAO();
					KeySeedValue defaultSeed = null;
					boolean genNewDefault = true;
					
					// Only get the DEFAULT if not forcing generation
					if (defaultFixedKeyData == null && !forceGeneration) {
						defaultSeed = dao.getDefaultFixed(); // will not force an exception if it doesn't exist
						genNewDefault = (defaultSeed == null);
					}
					
					if (genNewDefault) {
						final KeySeedValue oldDefaultSeed = defaultFixedKeyData == null ? null : defaultFixedKeyData.getKeySeedValue();
						final KeySeedValue genDefaultSeed = genDefaultKeySeedValue();
						try {
							// A forced seed is held only in memory; the DAO is not called for it.
							if (forceGeneration) {
								// Use the generated seed as an internal default, without storing it.
								defaultSeed = genDefaultSeed;
								// No create date is set on the generated record here. The "&@"
								// name keeps createKeyData from raising the missing-date alarm.
								defaultSeed.setShortName("&@"); 
							} else { // store it as the FIXED default, as getDefaultInternalKey does
								defaultSeed = new TransactionTemplate((HibernateTransactionManager)AppContext.getOptionalBean("transactionManager"),
										new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW)).execute(new TransactionCallback<KeySeedValue>() {
									@Override
									public KeySeedValue doInTransaction(TransactionStatus status) {
										try {
											return dao.updateDefaultFixed(genDefaultSeed, oldDefaultSeed);
										} catch (Exception e) {
											throw new RuntimeException(e);
										}
									}
								});
							}
						}
						catch (Exception e){
							// defaultSeed needs no reset here: the assignment never happened, so
							// it is still null and the check below fires.
							logger.error("Caught exception from DAO updateDefault: " + e.getMessage(), e);
						}
						
						if (defaultSeed == null) {
							String msg = "KeyMgrImpl unable to update default key";
							logger.error(msg);
							AlarmLogger.alarmEvent(AlarmLogger.DATASTORE, msg);
							throw new PassMarkException(msg);
						}
					}
					// set the class default key data item
					defaultFixedKeyData = createKeyData(defaultSeed, false);
					
				}
			}
		}
		
		return defaultFixedKeyData;
	}
	
	@Override
	public String getDefaultShortName() {
		// Loads the default on first use. A failure is alarmed and reported as null rather than
		// thrown.
		if (defaultKeyData == null) {
			try {
				getDefaultInternalKey(); // forces init of the default key
			} catch (Exception e) {
				String msg = "Fatal: KeyMgrImpl couldn't initialize default key!";
				logger.fatal(msg);
				AlarmLogger.alarmEvent(AlarmLogger.DATASTORE, msg);
				return null;
			}
		}
		
		// Returns the cached short name even if the key has expired; only getDefaultInternalKey
		// refreshes it.
		return defaultKeyData.getKeySeedValue().getShortName();
	}
	
	@Override
	public String getDefaultFixedShortName() {
		// Same lazy load for the fixed key, never forcing generation.
		if (defaultFixedKeyData == null) {
			try {
				getDefaultFixedInternalKey(false); // forces init of the fixed default key
			} catch (Exception e) {
				String msg = "Fatal: KeyMgrImpl couldn't initialize default key!";
				logger.fatal(msg);
				AlarmLogger.alarmEvent(AlarmLogger.DATASTORE, msg);
				return null;
			}
		}
		
		return defaultFixedKeyData.getKeySeedValue().getShortName();
	}
	
	/**
	 * @see com.taldania.security.KeyMgr#generateInitVector(java.lang.String)
	 */
	@Override
	public String generateInitVector(String seed) throws Exception {
		// The init vector is derived from the seed by the engine and returned as Base64 text.
		return Base64.byteArrayToBase64(engine.createInitVector(seed));
	}
	
	/*
	 * Internal (private) utility methods
	 */
	
	private KeyMgr.InternalKeyData createKeyData(KeySeedValue keySeedValue, boolean isBackwardCompatibility) throws Exception {
		KeySeedValue decryptedKeySeedValue = null;
		try {
			// The seed is decrypted through the wrapper before the key is made. The record kept in
			// keyData, and the cache key, use the seed as given rather than the decrypted one.
			KeySeedValueWrapper ksvw = new KeySeedValueWrapper(keySeedValue);
			decryptedKeySeedValue = (KeySeedValue)((KeySeedValueWrapper)ksvw.decrypt()).getValue();
		} catch (Exception e) {
			logger.error("createKeyData(): Could not decrypt the seed before creating the key ");
			// Rethrown after logging, so nothing is cached for a seed that cannot be decrypted.
			throw e;
		}
		Key key = engine.createKeyFromSeed(decryptedKeySeedValue.getSeed(), isBackwardCompatibility);
		
		Date createDate = keySeedValue.getCreated();
		String shortName = keySeedValue.getShortName();
		if (createDate == null) {
			// Records named "&@" or "&&" are built in memory without a create date, so no alarm is
			// raised for them.
			if (!"&@".equals(shortName) && !"&&".equals(shortName) // Hack to signify internal default
			)
			{
				logger.warn("KeySeed record '" + shortName + "' has no create date");
				AlarmLogger.alarmEvent(AlarmLogger.DATASTORE, "KeySeed record '" + shortName + "' has no create date");
			}
			// A missing create date counts as now, so such a key expires one full lifetime after
			// it is loaded.
			createDate = new Date();
		}
		long expiration = DateTimeUtils.toGMTDate(createDate).getTime() + getKeyLifeInMilliSeconds();
		KeyMgr.InternalKeyData keyData = new KeyMgr.InternalKeyData(keySeedValue, key, expiration);
		
		if (logger.isDebugEnabled())
			logger.debug("createKeyData(): Adding keyData to cache for seed + BC: " + keySeedValue.getSeed() + isBackwardCompatibility);
		
		// Entries are only ever added here; nothing in this class removes them.
		internalKeyCache.put(keySeedValue.getSeed() + isBackwardCompatibility, keyData);
		
		return keyData;
	}
	
	private static long getKeyLifeInMilliSeconds() throws PassMarkConfigException {
		ApplicationConfigService configService = (ApplicationConfigService)GenConfigServiceFactory.createSVCHandler(ApplicationConfigService.class);
		
		// A seconds setting of zero means unset and falls back to the days setting.
		int keyLifetimeInSeconds = configService.getKeyLifetimeInSeconds();
		
		if (keyLifetimeInSeconds == 0) {
			int keyLifetimeInDays = configService.getKeyLifetimeInDays();
			
			// The product is an int, so it stays correct only up to 24,855 days (2,147,483,647 /
			// 86,400).
			keyLifetimeInSeconds = keyLifetimeInDays * SECONDS_PER_DAY;
		}
		
		// The 1000L widens to long before multiplying. For example, 86400 s gives 86,400,000 ms
		// with no int overflow.
		long keyLifetimeInMillis = keyLifetimeInSeconds * 1000L;
		
		return keyLifetimeInMillis;
	}
	
	private static KeySeedValue genDefaultKeySeedValue() throws Exception {
		// The next name is derived from the default with the highest id, so names advance in
		// sequence while older defaults stay stored.
		String oldShortName = getOldDefaultShortName();
		
		String newShortName = KeySeedValue.getNextShortName(oldShortName);
		
		KeySeedValue newKeySeedValue = new KeySeedValue();
		newKeySeedValue.setShortName(newShortName);
		newKeySeedValue.setLongName("Generated Key " + newShortName);
		newKeySeedValue.setType('I');
		// The long name and the length 24 are passed to generateSeed.
		String seedString = EncryptionUtils.generateSeed(newKeySeedValue.getLongName(), 24); // length needs to  become configurable;
		newKeySeedValue.setSeed(seedString);
		// The init vector is derived from the new seed, the same way generateInitVector does it.
		newKeySeedValue.setInitVector(Base64.byteArrayToBase64(engine.createInitVector(seedString)));
		return newKeySeedValue;
	}
	
	/**
	 * Log4j instance.
	 */
	private static Logger logger = Logger.getLogger(KeyMgrImpl.class);
	
	// Creating this DAO is delayed until the first access by a request (which isn't that bad).
	// To create, we need the current application context which is available after SpringContext has been bootstrapped.
	private static final KeySeedDAO getDAO() throws PassMarkException {
		// Built lazily because the Spring application context must exist first. A null from the
		// factory is treated as a configuration error and alarmed.
		if (singletonDAO == null) {
			singletonDAO = (KeySeedDAO)DAOFactory.getDAO("MsgCodeKey");
			if (singletonDAO == null) {
				String msg = "KeyMgrImpl couldn't construct DAO";
				logger.fatal(msg);
				AlarmLogger.alarmEvent(AlarmLogger.CONFIG, msg);
				throw new PassMarkException(msg);
			}
		}
		return singletonDAO;
	}
	
	/*
	 * Static instance variables.
	 */
	private static KeySeedDAO singletonDAO = null;
	// Map is keyed by seed + backward compatibility flag
	private static Map internalKeyCache = new Hashtable();
	private static volatile KeyMgr.InternalKeyData defaultKeyData = null;
	private static volatile KeyMgr.InternalKeyData defaultFixedKeyData = null;
	
	private static Object defaultKeyLock = new Object();
	private static Object defaultFixedKeyLock = new Object();
	
	private static final int DEFAULT_KEY_LIFETIME_IN_SECONDS = 0;
	private static final int SECONDS_PER_DAY = 86400;
	private static CryptEngine engine = new com.taldania.security.AESEngine();
	
	/**
	 * Gets the short name of the most recent default key (highest id).
	 * @throws Exception
	 */
	public static String getOldDefaultShortName() throws Exception {
		KeySeedDAO keySeedDao = getDAO();
		Collection<KeySeedValue> oldDefaults = keySeedDao.getDefaults();
		// Only positive ids can be picked. With no defaults, or only non-positive ids, the result
		// is null, and getNextShortName receives that as the previous name.
		int maxId = 0;
		String oldDefaultShortname = null;
		if (oldDefaults != null) {
			for(KeySeedValue oldDefault : oldDefaults) {
				int id = oldDefault.getId();
				if (id > maxId) {
					maxId = id;
					oldDefaultShortname = oldDefault.getShortName();
				}
			}
		}
		return oldDefaultShortname;
	}
	
}
