/*
 * Supplies ConfigSpaceStoredProcBase with the Oracle pieces for config-space calls: call strings
 * looked up by SQLString key, plus the cursor type code and result-set extraction from OracleUtil.
 * Query calls are written as functions, "{ call ? := f(...) }", so parameter 1 carries the
 * returned cursor.
 */
package com.taldania.dao.oracle;

import com.taldania.dao.sp.ConfigSpaceStoredProcBase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class ConfigSpaceOracle extends ConfigSpaceStoredProcBase {

	protected ResultSet objectToResultSet(Object object) throws SQLException {
		return OracleUtil.objectToResultSet(object);
	}

	protected int getCursorDataType() {
		return OracleUtil.CURSOR_DATA_TYPE;
	}

	// While running stored procedures using CallableStatement,
	// in case of large size data, Oracle Driver expects data type to be
	// 2005 as against -1.
	protected int getClobType = OracleUtil.LARGE_TEXT_DATA_TYPE;

	/**
	 * A missing key logs an error and returns null instead of throwing.
	 */
	protected String getSQLString(SQLString sqlStringType) {
		String str = (String) sqlMap.get(sqlStringType);
		if (str == null) {
			logger.error("No SQL String defined for: " + sqlStringType);
		}

		return str;
	}

	/**
	 * Loaded once at class initialization and shared by all instances. Each query string has one
	 * more ? than its SQL Server counterpart (GET_CONFIG_BEAN has four), so its inputs start at
	 * index 2.
	 */
	private static Map sqlMap = new HashMap();
	static {
		sqlMap.put(SQLString.SET_CONFIGSPACE, "{ call Setconfigspace(?,?,?,?,?,?) }");
		sqlMap.put(SQLString.SET_CONFIGDEFINITION, "{ call Setconfigdefinition(?,?,?,?,?,?,?,?,?,?,?,?) }");
		sqlMap.put(SQLString.GET_CONFIGSPACE, "{ call ? := Getconfigspaces(?) }");
		sqlMap.put(SQLString.GET_CONFIGDEFINITION, "{ call ? := Getconfigdefinitions(?) }");
		sqlMap.put(SQLString.REMOVE_CONFIG, "{ call removeConfigSpace(?) }");
		sqlMap.put(SQLString.GET_CONFIGTREE, "{ call ? := getConfigTrees() }");
		sqlMap.put(SQLString.SET_CONFIG_BEAN, "{ call setConfigBean(?,?,?,?,?,?,?,?,?,?,?,?) }");
		sqlMap.put(SQLString.GET_CONFIG_BEAN, "{ call ? := getConfigBean(?,?,?) }");
		sqlMap.put(SQLString.DEL_CONFIG_BEAN, "{ call removeConfigDefinitionValue(?,?,?) }");
	}

}
