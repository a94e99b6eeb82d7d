/*
 * Holds the Oracle JDBC type codes and the helper that pulls a cursor out of an executed call.
 */
package com.taldania.dao.oracle;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class OracleUtil {

	public static final int CURSOR_DATA_TYPE = -10;
	public static final int IMAGE_DATA_TYPE = 2004;
	public static final int DATE_DATA_TYPE = 91;
	public static final int TIMESTAMP_DATA_TYPE = 93;
	public static final int LARGE_TEXT_DATA_TYPE = 2005;

	/**
	 * Reads OUT parameter 1, which matches the "? :=" return slot in the Oracle query strings.
	 * Null input gives null.
	 */
	public static ResultSet objectToResultSet(Object object) throws SQLException {
		ResultSet rs = null;
		if (object != null) {
			CallableStatement cst = (CallableStatement) object;
			rs = (ResultSet) cst.getObject(1);
		}
		return rs;
	}

	private OracleUtil() {

	}

}
