/*
 * Wraps another KeySeedDAO and keeps key seeds in two in-memory maps, one keyed by short name and
 * one by long name. Lookups by name check the matching map first and ask the wrapped DAO only on a
 * miss, storing what it returns. getDefault always asks the wrapped DAO, while the fixed default
 * is remembered by its long name after the first read. Writes go straight to the wrapped DAO:
 * update afterwards clears all cached state, and the default-changing calls forget only the
 * remembered default name.
 */
package com.taldania.dao.cache;

import com.taldania.dao.api.KeySeedDAO;
import com.taldania.dao.api.KeySeedValue;
import com.rsa.csd.dao.hibernate.GenericDaoHibernate;
import com.rsa.csd.wrapper.KeySeedValueWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;

public class KeySeedCachingDAO
implements KeySeedDAO, HibernateCacheDao
{
	static Logger logger = Logger.getLogger( KeySeedCachingDAO.class);

	private KeySeedDAO impl = null;
	private Map cacheByShort = null;
	private Map cacheByLong = null;
	/**
	 * When defaultLongNameFixed is set, getDefaultFixed answers from cacheByLong without asking
	 * impl, and null means the fixed default must be fetched again.
	 */
	private String defaultLongName = null;
	private String defaultLongNameFixed = null;

	public KeySeedCachingDAO( KeySeedDAO impl)
	{
		this.impl = impl;
		this.cacheByShort = new HashMap();
		this.cacheByLong = new HashMap();
	}

	/**
	 * Swaps in new empty maps and forgets both default names, so the next lookup of any kind goes
	 * to impl.
	 */
	public void resetCache()
	{
		logger.info( "cache reset requested");
		cacheByShort = new HashMap();
		cacheByLong = new HashMap();
		defaultLongName = null;
		defaultLongNameFixed = null;
	}
	
	/**
	 * Stores the same value under both of its names, so a later lookup by either name hits.
	 */
	public void addToCache( KeySeedValue value)
	{
		this.cacheByShort.put( value.getShortName(), value);
		this.cacheByLong.put( value.getLongName(), value);
	}
	
	@Override
	public KeySeedValue getByShortName( String shortName) throws Exception
	{
		// A stored null reads the same as an absent key, so a short name that impl does not know
		// is asked of impl again on every call.
		KeySeedValue tmp = (KeySeedValue)cacheByShort.get( shortName);
		if ( tmp == null) {
			logger.info( "getByShortName: cache miss for " + shortName);
			tmp = impl.getByShortName( shortName);
			if ( tmp ==  null) {
				this.cacheByShort.put( shortName, null);
			} else {
				this.addToCache( tmp);
			}
		}
		return tmp;
	}

	@Override
	public KeySeedValue getByLongName( String longName) throws Exception
	{
		// Mirrors getByShortName, using the long-name map for the first check.
		KeySeedValue tmp = (KeySeedValue)cacheByLong.get( longName);
		if ( tmp == null) {
			logger.info( "getByLongName: cache miss for " + longName);
			tmp = impl.getByLongName( longName);
			if ( tmp ==  null) {
				this.cacheByShort.put( longName, null);
			} else {
				this.addToCache( tmp);
			}
		}
		return tmp;
	}

	@Override
	public Collection< KeySeedValueWrapper> getAll() throws Exception
	{
		return impl.getAll();
	}

	@Override
	public KeySeedValue getDefault() throws Exception
	{
		KeySeedValue tmp = null;
		// the rotating default is always read from the database
		logger.info( "getDefault: getting default from db");
		tmp = impl.getDefault();
		if ( tmp != null) {
			// Caching the rotating default lets later lookups of the same seed by short or long
			// name skip impl.
			this.addToCache( tmp);
			this.defaultLongName = tmp.getLongName();
		}
		
		return tmp;
	}

	@Override
	public KeySeedValue getDefaultFixed() throws Exception
	{
		KeySeedValue tmp = null;
		// After the first successful read, the remembered long name selects the fixed default from
		// cacheByLong; after resetCache the name is null again and impl is asked.
		if ( defaultLongNameFixed != null) {
			tmp = (KeySeedValue)cacheByLong.get( defaultLongNameFixed);
		} else {
			logger.info( "getDefault: cache miss");
			tmp = impl.getDefaultFixed();
			if ( tmp != null) {
				this.addToCache( tmp);
				this.defaultLongNameFixed = tmp.getLongName();
			}
		}
		return tmp;
	}

	@Override
	public Collection< KeySeedValue> getDefaults() throws Exception
	{
		Collection< KeySeedValue> col = null;
		// The fixed default comes first: with both present the result is [fixed, rotated], with
		// only the rotating one it is [rotated], and with neither the method returns null rather
		// than an empty collection.
		KeySeedValue fixed = this.getDefaultFixed();
		if ( fixed != null) {
			col = new ArrayList< KeySeedValue>( 2);
			col.add( fixed);
		}
		KeySeedValue rotated = this.getDefault();
		if ( rotated != null) {
			if (col == null)
				col = new ArrayList< KeySeedValue>( 1);
			col.add( rotated);
		}
		return col;
	}

	@Override
	public void add( String shortName, String longName, String seed, String initVector, char keyRatation) throws Exception
	{
		// Adding a seed leaves the cache as it is; a name that earlier missed is looked up again
		// anyway, since stored nulls count as misses.
		impl.add( shortName, longName, seed, initVector, keyRatation);
		return;
	}

	@Override
	public void update( int id, String shortName, String longName, String seed, String initVector,char keyRotetion) throws Exception
	{
		impl.update( id, shortName, longName, seed, initVector, keyRotetion);
		// The whole cache is reset because the id alone does not show which short and long names
		// the old entry was cached under.
		this.resetCache();
		return;
	}

	@Override
	public void setDefault( String shortName) throws Exception
	{
		impl.setDefault( shortName);
		// Only the rotating default name is forgotten, and the cached seed entries stay.
		this.defaultLongName = null;
		return;
	}

	@Override
	public KeySeedValue updateDefault(KeySeedValue newDefault,
			KeySeedValue previousDefault) throws Exception
	{
		// The name is cleared before delegating, so it is gone even if impl throws.
		this.defaultLongName = null;
		
		return impl.updateDefault(newDefault, previousDefault);
	}

	@Override
	public KeySeedValue updateDefaultFixed(KeySeedValue newDefault,
			KeySeedValue previousDefault) throws Exception
	{
		// Clearing the fixed default name before delegating makes the next getDefaultFixed ask
		// impl, even if this call throws.
		this.defaultLongNameFixed = null;
		return impl.updateDefaultFixed(newDefault, previousDefault);
	}

	@Override
	public void setSessionFactory(SessionFactory sessionFactory) {
		// Passes the factory on only when impl is a GenericDaoHibernate that has none yet, so a
		// factory already set is kept.
		if (impl instanceof GenericDaoHibernate) {
			if (((GenericDaoHibernate) impl).getSessionFactory() == null) {
				((GenericDaoHibernate) impl).setSessionFactory(sessionFactory);
			}
		}
	}
}
