/*
 * Holds the SQL Server JDBC type codes and the result-set helper shared by the MSSQL DAOs.
 */
package com.taldania.dao.mssql;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MsSQLUtil {

	public static final int CURSOR_DATA_TYPE = 1;
	public static final int IMAGE_DATA_TYPE = -4;
	public static final int DATE_DATA_TYPE = 91;
	public static final int TIMESTAMP_DATA_TYPE = 93;
	public static final int LARGE_TEXT_DATA_TYPE = -1;

	/**
	 * Casts the executed CallableStatement and returns its current result set. Null input gives
	 * null, and any other object type fails the cast.
	 */
	public static ResultSet objectToResultSet(Object object) throws SQLException {
		ResultSet rs = null;
		if (object != null) {
			CallableStatement cst = (CallableStatement) object;
			rs = cst.getResultSet();
		}
		return rs;
	}

	private MsSQLUtil() {

	}
}
