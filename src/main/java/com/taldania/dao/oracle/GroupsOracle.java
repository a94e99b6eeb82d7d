/*
 * Gives GroupsStoredProcBase the Oracle call strings for group operations, plus the cursor type
 * and result-set extraction from OracleUtil.
 */
package com.taldania.dao.oracle;

import com.taldania.dao.sp.GroupsStoredProcBase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class GroupsOracle extends GroupsStoredProcBase {

	protected ResultSet objectToResultSet(Object object) throws SQLException {
		return OracleUtil.objectToResultSet(object);
	}

	protected int getCursorDataType() {
		return OracleUtil.CURSOR_DATA_TYPE;
	}

	/**
	 * An unknown key logs an error and returns null.
	 */
	protected String getSQLString(SQLString sqlStringType) {
		String str = (String) sqlMap.get(sqlStringType);
		if (str == null) {
			logger.error("No SQL String defined for: " + sqlStringType);
		}

		return str;
	}

	private static Map sqlMap = new HashMap();
	static {
		sqlMap.put(SQLString.GROUPS_ADD, "{ call  addGroups(?,?,?,?) }");
		sqlMap.put(SQLString.GROUPS_UPDATE, "{ call  Updategroups(?,?,?,?) }");
		// GET and GETALL are function calls whose leading ? returns the cursor that
		// OracleUtil.objectToResultSet reads from parameter 1. Add, update and remove have no
		// return slot.
		sqlMap.put(SQLString.GROUPS_GET, "{ call ? := getGroups(?,?) }");
		sqlMap.put(SQLString.GROUPS_GETALL, "{ call ? := getAllGroups() }");
		sqlMap.put(SQLString.GROUPS_REMOVE, "{ call removeGroups(?,?) }");
	}

}
