/*
 * Stores and reads groups through database stored procedures for the GroupDAO contract. Each
 * operation asks the subclass for its call string with an SQLString key, takes a fresh connection
 * from DBConnectionFactory, binds parameters, executes, and closes everything in a finally block.
 * Reads turn the executed statement into a ResultSet through the subclass's objectToResultSet and
 * map columns 1 to 5 (internal id, group name, description, org name, parent name) into a
 * GroupValue. The class holds no per-instance state. Failures are logged and rethrown as
 * PassMarkException, and removal is always refused.
 */
package com.taldania.dao.sp;

import com.taldania.dao.api.DAOFactory;
import com.taldania.dao.oracle.GroupsOracle;
import com.taldania.dao.util.DBConnectionFactory;
import com.taldania.dao.util.JDBCUtil;
import com.taldania.dao.util.StoredProcLogUtil;
import com.taldania.utils.Utils;
import com.rsa.csd.api.GroupKey;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.GroupValue;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.dao.api.GroupDAO;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 *
 * GroupsStoredProcBase contains methods to support Groups persistence.
 *
 */
public abstract class GroupsStoredProcBase implements GroupDAO {

    /**
     * One shared instance thrown by remove; the field name hides
     * java.lang.UnsupportedOperationException inside this class. Its stack trace is captured once
     * when the class loads, not at each remove call.
     */
    private static final PassMarkException UnsupportedOperationException = new PassMarkException("Groups Deletion not supported");

    protected static Logger logger = Logger.getLogger(GroupsStoredProcBase.class);

    /**
     * Strings needed for our SQL queries.
     */
    protected final static class SQLString {

        /**
         * Constant statements.
         */
        public final static SQLString GROUPS_ADD = new SQLString();
        public final static SQLString GROUPS_UPDATE = new SQLString();
        public final static SQLString GROUPS_GET = new SQLString();
        public final static SQLString GROUPS_GETALL = new SQLString();
        public final static SQLString GROUPS_REMOVE = new SQLString();

        /**
         * The private constructor keeps the keys fixed to the five constants above. They carry no
         * fields, so each key is told apart only by object identity when a subclass maps it to its
         * call string.
         */
        private SQLString() {
        }
    }

    /**
     * @param obj the executed statement
     * @return the result set read from the statement
     * @throws SQLException on database error
     */
    protected abstract ResultSet objectToResultSet(Object obj)
            throws SQLException;

    /**
     * @return the JDBC type used for cursor output parameters
     */
    protected abstract int getCursorDataType();

    /**
     * @param key the statement to look up
     * @return String the SQL statement.
     */
    protected abstract String getSQLString(SQLString key);

    /**
     * Interface to add
     *
     * @param groupValue csd group value
     * @throws PassMarkException passmark exception
     */
    public void add(GroupValue groupValue) throws PassMarkException {

        Connection c = null;
        Statement s = null;
        ResultSet rs = null;

        // The lookup runs before the try, so an exception from getSQLString reaches the caller
        // unwrapped and unlogged.
        String addGroups = getSQLString(SQLString.GROUPS_ADD);

        try {

            c = DBConnectionFactory.getConnection();
            CallableStatement cs = c.prepareCall(addGroups);
            // Storing the statement in s right after prepareCall means the finally block still
            // closes it if a later binding step throws.
            s = cs;

            // Parameter 1 becomes SQL NULL when the value, its key or its org name is missing, or
            // when the org string is empty (for example ""). A null value or key still fails at
            // the next line with a NullPointerException, which the generic catch wraps.
            if (groupValue == null || groupValue.getKey() == null || (groupValue.getKey().getOrgName() == null) || (groupValue.getKey().getOrgName().toString().length() <= 0)) {
                cs.setString(1, null);
                logger.debug(" with values null");
            } else {
                cs.setString(1, groupValue.getKey().getOrgName().toString());
                logger.debug(" with values " + groupValue.getKey().getOrgName().toString());
            }

            // Group name (parameter 2) is required, because toString is called on it. The
            // description (parameter 3) is passed through as is, null included.
            cs.setString(2, groupValue.getKey().getGroupName().toString());
            cs.setString(3, groupValue.getDescr());

            logger.debug(" with values " + groupValue.getKey().getGroupName().toString());
            logger.debug(" with values " + groupValue.getDescr());
            // A missing or empty parent name is bound as NULL in parameter 4.
            if (groupValue.getParentName() == null || groupValue.getParentName().toString().length() <= 0) {
                cs.setString(4, null);
                logger.debug(" with values null");
            } else {
                cs.setString(4, groupValue.getParentName().toString());
                logger.debug(" with values " + groupValue.getParentName().toString());
            }
            // The guard avoids formatting the call string when debug logging is off.
            if (logger.isDebugEnabled()) {
                logger.debug("Begin: Create Groups using Stored Procedure " + StoredProcLogUtil.formatedString(addGroups));
            }
            // add reads no result from the call; success is simply the absence of an exception.
            cs.execute();
            if (logger.isDebugEnabled()) {
                logger.debug("End: Create Groups using Stored Procedure " + StoredProcLogUtil.formatedString(addGroups));
            }

        } catch (SQLException sqle) {

            // SQL failures are caught ahead of the generic handler below. Both log, then wrap the
            // original exception as the cause of a PassMarkException.
            logger.error( "Caught SQL exception: "
                    + " GroupsStoredProcBase.add(" + groupValue + ")"
                    + "; Throwing PassMark DatabaseException", sqle);
            logger.debug(sqle.getMessage());
            throw new PassMarkException(sqle);

        } catch (Exception e) {

            logger.error("Caught a Non SQL Exception: "
                    + " GroupsStoredProcBase.add(" + groupValue + ")", e);
            throw new PassMarkException(e);

        } finally {
            // Runs on success and failure alike; c and s may still be null if the connection or
            // prepareCall failed.
            JDBCUtil.closeAll(c, s, rs);
        }
    }

    /**
     * Interface to get
     *
     * @param groupKey csd group key
     * @return GroupValue csd group value
     * @throws PassMarkException passmark exception
     */
    @Override
    public GroupValue get(GroupKey groupKey) throws PassMarkException {

        Connection c = null;
        CallableStatement stmt = null;
        ResultSet rs = null;

        String getGroups = getSQLString(SQLString.GROUPS_GET);

        try {
            c = DBConnectionFactory.getConnection();
            stmt = c.prepareCall(getGroups);

            /*
             * With parametrized output the cursor is not registered as the
             * first argument, so the input arguments start at index 1.
             */
            if (DAOFactory.isParametrizedOutput()) {

                // Unlike add, only a null org name becomes NULL; an empty org string is bound as
                // is.
                if (groupKey.getOrgName() == null) {
                    stmt.setString(1, null);
                } else {
                    stmt.setString(1, groupKey.getOrgName().toString());
                }
                stmt.setString(2, groupKey.getGroupName().toString());
            } else {
                // The cursor out parameter takes index 1 and shifts the inputs to 2 and 3. For
                // example, org "X" and group "G" bind as (cursor, "X", "G").
                stmt.registerOutParameter(1, getCursorDataType());

                if (groupKey.getOrgName() == null) {
                    stmt.setString(2, null);
                } else {
                    stmt.setString(2, groupKey.getOrgName().toString());
                }
                stmt.setString(3, groupKey.getGroupName().toString());
            }


            if (logger.isDebugEnabled()) {
                logger.debug("Begin: Query Groups using Stored Procedure " + StoredProcLogUtil.formatedString(getGroups));
            }

            stmt.execute();

            if (logger.isDebugEnabled()) {
                logger.debug("End: Query Groups using Stored Procedure " + StoredProcLogUtil.formatedString(getGroups));
            }

            // The subclass pulls the rows from the executed statement; a null result is handled by
            // the check below.
            rs = objectToResultSet(stmt);

            // Only the first row is read and any further rows are ignored. The parent column is
            // always wrapped in a GroupName, even when it is NULL.
            if (rs != null && rs.next()) {
                String internalID = rs.getString(1);
                GroupName gn = new GroupName(rs.getString(2));
                OrgName orgnm = new OrgName(rs.getString(4));
                GroupName prntGn = new GroupName(rs.getString(5));

                GroupKey gk = new GroupKey(gn, orgnm);
                GroupValue gv = new GroupValue(internalID, gk, rs.getString(3), prntGn);

                return gv;
            }

            // When no row matches, get logs and returns null instead of throwing.
            logger.error("Failed to get the Groups for "
                    + groupKey.getGroupName().toString()
                    + " and " + groupKey.getOrgName());

            return null;

        } catch (Exception e) {
            // Every exception ends up here, including a NullPointerException from a null groupKey
            // or group name, and is wrapped with the original as its cause.
            logger.error("Caught SQL exception: "
                    + " GroupsStoredProcBase.get(" + groupKey + ")"
                    + "; Throwing PassMark DatabaseException", e);
            throw new PassMarkException(e);
        } finally {
            // Closes the connection, statement and result set on every path, including the early
            // return of a found group.
            JDBCUtil.closeAll(c, stmt, rs);
        }
    }

    /**
     * Interface to delete a group; not supported.
     *
     * @param groupKey csd group key
     * @throws PassMarkException passmark exception
     */
    public void remove(GroupKey groupKey) throws PassMarkException {
        // Every call fails; no stored procedure is invoked.
        throw UnsupportedOperationException;
    }

    /**
     * Interface to update a group.
     *
     * @param groupValue csd group value
     * @throws PassMarkException passmark exception
     */
    public void update(GroupValue groupValue) throws PassMarkException {

        Connection c = null;
        Statement s = null;
        ResultSet rs = null;

        String updateGroups = getSQLString(SQLString.GROUPS_UPDATE);

        try {

            c = DBConnectionFactory.getConnection();
            CallableStatement cs = c.prepareCall(updateGroups);
            s = cs;

            // update needs a non-null value and key. Only a null org name maps to NULL, unlike
            // add, which also maps an empty one.
            if (groupValue.getKey().getOrgName() == null) {
                cs.setString(1, null);
            } else {
                cs.setString(1, groupValue.getKey().getOrgName().toString());
            }

            cs.setString(2, groupValue.getKey().getGroupName().toString());
            cs.setString(3, groupValue.getDescr());

            // The parent is bound as NULL when it is missing or when Utils.isNull reports its
            // string.
            if (groupValue.getParentName() == null || Utils.isNull(groupValue.getParentName().toString())) {
                cs.setString(4, null);
            } else {
                cs.setString(4, groupValue.getParentName().toString());
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Begin: Update Groups using Stored Procedure " + StoredProcLogUtil.formatedString(updateGroups));
            }
            cs.execute();

            if (logger.isDebugEnabled()) {
                logger.debug("End: Update Groups using Stored Procedure " + StoredProcLogUtil.formatedString(updateGroups));
            }

        } catch (Exception e) {
            logger.error("Caught SQL exception: "
                    + " GroupsStoredProcBase.update(" + groupValue + ")"
                    + "; Throwing PassMark DatabaseException", e);
            // The new DatabaseException carries only the text of e, not e itself as its cause.
            throw new PassMarkException.DatabaseException("GroupsStoredProcBase.update Failed " + e);

        } finally {
            JDBCUtil.closeAll(c, s, rs);
        }
    }

    /**
     * Return all groups.
     *
     * @return A Collection of GroupValue objects.
     * @throws PassMarkException passmark exception
     */
    @Override
    public Collection getAll() throws PassMarkException {

        Connection c = null;
        CallableStatement stmt = null;
        ResultSet rs = null;

        String getAllGroups = getSQLString(SQLString.GROUPS_GETALL);

        try {

            // The inner try turns any failure into a DatabaseException, while the outer finally
            // closes the resources after the list is returned or the exception is thrown.
            try {

                c = DBConnectionFactory.getConnection();
                stmt = c.prepareCall(getAllGroups);

                // Oracle specific
                if (this instanceof GroupsOracle) {
                    // For any other subclass no parameter is bound at all, so its call string has
                    // to take none.
                    stmt.registerOutParameter(1, getCursorDataType());
                }

                if (logger.isDebugEnabled()) {
                    logger.debug("Begin: Get All Groups using Stored Procedure " + StoredProcLogUtil.formatedString(getAllGroups));
                }

                stmt.execute();

                if (logger.isDebugEnabled()) {
                    logger.debug("End: Get All Groups using Stored Procedure " + StoredProcLogUtil.formatedString(getAllGroups));
                }

                rs = objectToResultSet(stmt);

                // The result is a raw List that is empty when there are no rows. A null rs fails
                // in the loop below and is wrapped as a DatabaseException.
                List ans = new ArrayList();
                while (rs.next()) {
                    // Uses the same column mapping as get: 1 is the internal id, 2 the group name,
                    // 3 the description, 4 the org name and 5 the parent name.
                    String internalId = rs.getString(1);
                    GroupName gn = new GroupName(rs.getString(2));
                    OrgName orgnm = new OrgName(rs.getString(4));
                    GroupName prntGn = new GroupName(rs.getString(5));

                    GroupKey gk = new GroupKey(gn, orgnm);
                    GroupValue gv = new GroupValue(internalId, gk, rs.getString(3), prntGn);
                    ans.add(gv);
                }
                return ans;
            } catch (Exception e) {
                logger.error("Caught SQL exception: "
                        + " GroupsStoredProcBase.getAll " + "; Throwing PassMark DatabaseException", e);
                // As in update, the message embeds the text of e but does not attach e as its
                // cause.
                throw new PassMarkException.DatabaseException("GroupsStoredProcBase.getAll Failed " + e);
            }
        } finally {
            JDBCUtil.closeAll(c, stmt, rs);
        }
    }
}
