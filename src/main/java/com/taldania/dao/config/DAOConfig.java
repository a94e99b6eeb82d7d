package com.taldania.dao.config;

import java.util.Map;

/**
 * Interface for the DAO configuration provider
 */
public interface DAOConfig {
	/**
	 * Gets the map of DAO instances to be used with the persistence provider.
	 * 
	 * @return A map of interface names to objects that implement them.
	 */
	public Map<String, Object> getDAOs();
	
	/**
	 * True in the DB2 and SQL Server configurations and false in the Oracle one; the flag is fixed
	 * per database type.
	 */
	public boolean isParametrizedOutput();
}
