/*
 * Declares a schema that checks and loads a DataSource, then reports its version, timestamp and
 * tables looked up by name.
 */
package com.taldania.utils.memdb;

import com.rsa.csd.api.PassMarkException;

import java.util.Date;

public interface ISchema {

	public int getVersion();

	public Date getTimestamp();

	public boolean validate(DataSource ds, int documentType, boolean quick)
			throws PassMarkException;

	public void load(DataSource sdsioStore, int documentType, boolean partial)
			throws PassMarkException;

	public ITable getTable(String name);

}
