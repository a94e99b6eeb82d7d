package com.rsa.csd.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * An in-memory cache shared as a bean of the application context (e.g. the custom event types
 * and the fact metadata); removeAll flushes it so that values are read afresh.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public class CacheWrapper<K, V> {

	private static Logger logger = Logger.getLogger(CacheWrapper.class);

	/**
	 * ConcurrentHashMap allows reads and writes from several threads without locking, but rejects
	 * null keys and values: put with a null value throws.
	 */
	private Map<K, V> cache = new ConcurrentHashMap<K, V>();

	/**
	 * @param key the key
	 * @return the cached value, or null when the key is not cached
	 */
	public V get(K key) {
		return cache.get(key);
	}

	/**
	 * Caches the value under the key.
	 *
	 * @param key the key
	 * @param value the value
	 */
	public void put(K key, V value) {
		cache.put(key, value);
	}

	/**
	 * Removes every entry.
	 */
	public void removeAll() {
		// Guarded so the message is only built when debug logging is on.
		if (logger.isDebugEnabled()) {
			logger.debug("Flushing " + cache.size() + " cache entries");
		}
		cache.clear();
	}
}
