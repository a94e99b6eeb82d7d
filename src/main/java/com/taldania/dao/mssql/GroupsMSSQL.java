/*
 * Gives GroupsStoredProcBase the SQL Server call strings for adding, updating, getting, listing
 * and removing groups, plus the cursor type and result-set extraction from MsSQLUtil.
 */
package com.taldania.dao.mssql;

import com.taldania.dao.sp.GroupsStoredProcBase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class GroupsMSSQL extends GroupsStoredProcBase {

	protected ResultSet objectToResultSet(Object object) throws SQLException {
		return MsSQLUtil.objectToResultSet(object);
	}

	protected int getCursorDataType() {
		return MsSQLUtil.CURSOR_DATA_TYPE;
	}

	/**
	 * An unmapped key logs an error and yields null rather than throwing.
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
		// Procedures are qualified with the dbo schema. GET and GETALL return rows as a plain
		// result set, not through a return placeholder.
		sqlMap.put(SQLString.GROUPS_ADD, "{ call  dbo.addGroups(?,?,?,?) }");
		sqlMap.put(SQLString.GROUPS_UPDATE, "{ call  dbo.Updategroups(?,?,?,?) }");
		sqlMap.put(SQLString.GROUPS_GET, "{ call dbo.getGroups(?,?) }");
		sqlMap.put(SQLString.GROUPS_GETALL, "{ call dbo.getAllGroups() }");
		sqlMap.put(SQLString.GROUPS_REMOVE, "{ call dbo.removeGroups(?,?) }");
	}

}
