/*
 * Gives the stored-procedure groups base class its DB2 details: the cursor type, the result set of
 * a finished CallableStatement, and the call text for each of the five group operations. The call
 * texts are built once at class load. Each is qualified with the schema name DB2Util holds at that
 * moment.
 */
package com.taldania.dao.db2;

import com.taldania.dao.sp.GroupsStoredProcBase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * GroupsDB2 class contains helpful methods for the GroupsDAO Implementation Class.
 * This class is for DB2 database.
 */

public class GroupsDB2 extends GroupsStoredProcBase {

	/*
	 * (non-Javadoc)
	 * @see com.taldania.dao.sp.GroupsStoredProcBase#objectToResultSet(java.lang.Object)
	 */
	protected ResultSet objectToResultSet(Object obj) throws SQLException {
		// Returns null when obj is null; otherwise obj must be a CallableStatement, because
		// DB2Util casts it.
		return DB2Util.objectToResultSet(obj);
	}

	/*
	 * (non-Javadoc)
	 * @see com.taldania.dao.sp.GroupsStoredProcBase#getCursorDataType()
	 */
	@Override
	protected int getCursorDataType() {
		return DB2Util.CURSOR_DATA_TYPE;
	}

	/*
	 * (non-Javadoc)
	 * @see com.taldania.dao.sp.GroupsStoredProcBase#getSQLString(com.taldania.dao.sp.
	 * GroupsStoredProcBase.SQLString)
	 */
	protected String getSQLString(SQLString sqlString) {
		String sql = (String) sqlMap.get(sqlString);
		// A lookup miss is only logged; null is returned, so the caller must cope with a null call
		// string.
		if (sql == null) {
			logger.error("No SQL String defined for: " + sqlString);
		}
		return sql;
	}

	/**
	 * SQL Stored Procedure Method Mapping
	 */
	private static Map sqlMap = new HashMap();
	static {
		// With schema "APP" this is "{ call  APP.addGroups(?,?,?,?) }"; with no schema name the
		// procedure name stays unqualified.
		sqlMap.put(SQLString.GROUPS_ADD, "{ call  " +
				DB2Util.GetQualifierName() + "addGroups(?,?,?,?) }");
		sqlMap.put(SQLString.GROUPS_UPDATE, "{ call  " +
				DB2Util.GetQualifierName() + "Updategroups(?,?,?,?) }");
		sqlMap.put(SQLString.GROUPS_GET, "{ call  " +
				DB2Util.GetQualifierName() + "getGroups(?,?) }");
		sqlMap.put(SQLString.GROUPS_GETALL, "{ call " +
				DB2Util.GetQualifierName() + "getAllGroups() }");
		sqlMap.put(SQLString.GROUPS_REMOVE, "{ call " +
				DB2Util.GetQualifierName() + "removeGroups(?,?) }");
	}

}
