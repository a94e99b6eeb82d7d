/*
 * Data access for lists of configuration records: add, update and delete in bulk, and fetch those
 * under a parent name.
 */
package com.taldania.dao.api;

import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.dao.api.DAO;

import java.util.List;

public interface ConfigDAO extends DAO
{
	public void update( List configRecords ) throws Exception;
	
	public void delete( List configRecords ) throws Exception;

	public List get( String parentName ) throws PassMarkException;
	
	public void add(List configRecords) throws PassMarkException;
}
