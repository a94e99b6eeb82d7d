/*
 * Supplies the DB2 details that a stored-procedure config-space base class asks for: the cursor
 * type code, the result set of a finished call, and the call text for each SQLString operation.
 * The call texts sit in a static map built once at class load. Each is prefixed with the schema
 * qualifier DB2Util returns at that moment.
 */
package com.taldania.dao.db2;

import com.taldania.dao.sp.ConfigSpaceStoredProcBase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * The ConfigSpaceDB2 class provides a method to get stored procedure 
 * result and get result set value as java object. 
 * 
 *
 */
public class ConfigSpaceDB2 extends ConfigSpaceStoredProcBase {

	@Override
	protected ResultSet objectToResultSet(Object obj) throws SQLException {
		// DB2Util casts obj to a CallableStatement and returns its current result set; a null obj
		// gives null.
		return DB2Util.objectToResultSet(obj);
	}

	@Override
	protected int getCursorDataType() {
		return DB2Util.CURSOR_DATA_TYPE;
	}

	/**
	 * Holds LARGE_TEXT_DATA_TYPE, which is 12.
	 */
	protected int getClobType = DB2Util.LARGE_TEXT_DATA_TYPE;
	
	@Override
	protected String getSQLString(SQLString sqlString) {
		// A missing mapping is logged and null is returned instead of an exception, so the caller
		// receives a null call string.
		String sql = (String)sqlMap.get(sqlString);
		if (sql == null)
			logger.error("No SQL String defined for: " + sqlString);
		return sql;
	}
	
	private static Map sqlMap = new HashMap();
	static {		
		// With schema "APP" this becomes "{ call APP.Setconfigspace(?,?,?,?,?,?) }"; with no
		// schema name it becomes "{ call Setconfigspace(?,?,?,?,?,?) }".
		sqlMap.put(SQLString.SET_CONFIGSPACE, "{ call " + DB2Util.GetQualifierName() + "Setconfigspace(?,?,?,?,?,?) }");
		sqlMap.put(SQLString.SET_CONFIGDEFINITION, "{ call " + DB2Util.GetQualifierName() + "setCfgDef(?,?,?,?,?,?,?,?,?,?,?,?) }");
		sqlMap.put(SQLString.GET_CONFIGSPACE, "{ call " + DB2Util.GetQualifierName() + "Getconfigspaces(?) }");
		sqlMap.put(SQLString.GET_CONFIGDEFINITION, "{ call " + DB2Util.GetQualifierName() + "getCfgDef(?) }");
		sqlMap.put(SQLString.REMOVE_CONFIG, "{ call " + DB2Util.GetQualifierName() + "removeConfigSpace(?) }");
		sqlMap.put(SQLString.GET_CONFIGTREE, "{ call " + DB2Util.GetQualifierName() + "getConfigTrees() }");
		sqlMap.put(SQLString.SET_CONFIG_BEAN, "{ call " + DB2Util.GetQualifierName() + "setConfigBean(?,?,?,?,?,?,?,?,?,?,?,?) }");
		sqlMap.put(SQLString.GET_CONFIG_BEAN, "{ call " + DB2Util.GetQualifierName() + "getConfigBean(?,?,?) }");
		sqlMap.put(SQLString.DEL_CONFIG_BEAN, "{ call " + DB2Util.GetQualifierName() + "removeConfigDefinitionValue(?,?,?) }");
	}
}
