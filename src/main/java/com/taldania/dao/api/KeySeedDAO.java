package com.taldania.dao.api;

import com.rsa.csd.dao.api.DAO;
import com.rsa.csd.wrapper.KeySeedValueWrapper;

import java.util.Collection;

/**
 * Seed lookups return null when nothing matches rather than throwing.
 */
public interface KeySeedDAO extends DAO {
	/**
	 *
	 * @param shortName
	 * @return the instance of the Seed with the given short name or null if not found
	 * @throws Exception
	 */
	public KeySeedValue getByShortName( String shortName) throws Exception;
	
	/**
	 * 
	 * @param longName
	 * @return the instance of the Seed with the given long name or null if not found
	 * @throws Exception
	 */
	public KeySeedValue getByLongName( String longName) throws Exception;
	
	/**
	 * list all seeds
	 * @return
	 * @throws Exception
	 */
	public Collection< KeySeedValueWrapper> getAll() throws Exception;
	
	/**
	 * get the current default.
	 * @return
	 * @throws Exception
	 */
	public KeySeedValue getDefault() throws Exception;
	


	/**
	 * get the current default FIXED.
	 * @return
	 * @throws Exception
	 */
	public KeySeedValue getDefaultFixed() throws Exception;

	
	/**
	 * get the current defaults
	 * @return collection conatining current fixed and non fixed defaults
	 * @throws Exception
	 */
	public Collection< KeySeedValue> getDefaults() throws Exception;

	/**
	 * add a new seed
	 * @param shortName
	 * @param longName
	 * @param seed
	 * @param initVector
	 * @param keyRatation
	 * @throws Exception
	 */
	public void add( String shortName, String longName, 
					String seed, String initVector, char keyRatation) throws Exception;
	
	/**
	 * Takes the same fields as add plus the row id; a caching wrapper must drop cached entries
	 * after it.
	 */
	public void update( int id, String shortName, String longName, 
			String seed, String initVector, char keyRatation) throws Exception;

	/**
	 * makes the seed with the given short name the current default
	 * @param shortName
	 * @throws Exception
	 */
	public void setDefault( String shortName) throws Exception;

	/**
	 * attempt to set a new default
	 * @param newDefault
	 * @param previousDefault
	 * @return
	 * @throws Exception
	 */
	public KeySeedValue updateDefault( KeySeedValue newDefault, KeySeedValue previousDefault) throws Exception;
	


	/**
	 * attempt to set a new fixed default
	 * @param newDefault
	 * @param previousDefault
	 * @return
	 * @throws Exception
	 */
	public KeySeedValue updateDefaultFixed( KeySeedValue newDefault, KeySeedValue previousDefault) throws Exception;
}
