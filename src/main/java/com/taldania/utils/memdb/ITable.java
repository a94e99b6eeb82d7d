/*
 * Declares a table read from a DataSource, giving column metadata, values by column and row, and
 * lookups by column value.
 */
package com.taldania.utils.memdb;

import com.rsa.csd.api.PassMarkException;

import java.util.Iterator;
import java.util.Map;

public interface ITable {

	public Iterator getColumns();

	public String getName();

	public Object getPlan(String query);

	public Iterator getRow(int row, boolean load);

	public Object getValue(String columnName, int row)
			throws PassMarkException;

	public boolean hasColumn(String columnName, boolean caseSensitive);

	/**
	 * Schema.load passes each table's entry offset, plus a map of the tables already loaded.
	 */
	public void load(DataSource sds, long offset, Map scope)
			throws PassMarkException;

	public Iterator query(String column, Object value);

	public int queryFirst(String column, Object value);

}
