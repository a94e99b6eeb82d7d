/*
 * Supplies ConfigSpaceStoredProcBase with the SQL Server pieces for config-space calls: JDBC call
 * strings looked up by SQLString key, plus the cursor type code and result-set extraction, both
 * taken from MsSQLUtil. Query procedures here have no leading "? :=" slot, so their rows come back
 * as the statement's ordinary result set.
 */
package com.taldania.dao.mssql;

import com.taldania.dao.sp.ConfigSpaceStoredProcBase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class ConfigSpaceMSSQL extends ConfigSpaceStoredProcBase {

	protected ResultSet objectToResultSet(Object object) throws SQLException {
		return MsSQLUtil.objectToResultSet(object);
	}

	protected int getCursorDataType() {
		return MsSQLUtil.CURSOR_DATA_TYPE;
	}

	// While running stored procedures using CallableStatement,
	// in case of large size data, MSSQL Driver expects data type to be
	// -1 as against 2005
	protected int getClobType = MsSQLUtil.LARGE_TEXT_DATA_TYPE;

	/**
	 * A key with no entry logs an error and returns null rather than throwing, so the caller
	 * receives null.
	 */
	protected String getSQLString(SQLString sqlStringType) {
		String str = (String) sqlMap.get(sqlStringType);
		if (str == null) {
			logger.error("No SQL String defined for: " + sqlStringType);
		}

		return str;
	}

	/**
	 * Filled once when the class loads and shared by every instance. The number of ? in each
	 * string must match the parameters bound for that call.
	 */
	private static Map sqlMap = new HashMap();
	static {
		sqlMap.put(SQLString.SET_CONFIGSPACE, "{ call Setconfigspace(?,?,?,?,?,?) }");
		sqlMap.put(SQLString.SET_CONFIGDEFINITION, "{ call Setconfigdefinition(?,?,?,?,?,?,?,?,?,?,?,?) }");
		sqlMap.put(SQLString.GET_CONFIGSPACE, "{ call Getconfigspaces(?) }");
		sqlMap.put(SQLString.GET_CONFIGDEFINITION, "{ call Getconfigdefinitions(?) }");
		sqlMap.put(SQLString.REMOVE_CONFIG, "{ call removeConfigSpace(?) }");
		sqlMap.put(SQLString.GET_CONFIGTREE, "{ call getConfigTrees() }");
		sqlMap.put(SQLString.SET_CONFIG_BEAN, "{ call setConfigBean(?,?,?,?,?,?,?,?,?,?,?,?) }");
		sqlMap.put(SQLString.GET_CONFIG_BEAN, "{ call getConfigBean(?,?,?) }");
		sqlMap.put(SQLString.DEL_CONFIG_BEAN, "{ call removeConfigDefinitionValue(?,?,?) }");
	}
}
