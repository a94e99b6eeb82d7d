package com.taldania.dao.util;

import com.taldania.dao.api.UserValue;
import com.taldania.utils.Utils;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserName;

import org.apache.log4j.Logger;

/**
 * Helper class to map a user key into a string that can be used in an SQL
 * statement.
 */
public class UserKeyUtil {

    static Logger logger = Logger.getLogger(UserKeyUtil.class);

    private static final String DUMMY_ORG_NAME_FOR_DB2_AND_MYSQL = "dummy";

    private static final String DUMMY_GROUP_NAME_FOR_DB2_AND_MYSQL = "dummy";

    /**
     * Plain holder of the three strings to bind in SQL. Any field may be null.
     */
    public static final class UserStrings {
        public String userNameString;

        public String orgNameString;

        public String groupNameString;
    }

    /**
     * Fills in a UserStrings object with the UserName, OrgName, and GroupName
     * String values for the given UserKey. Can handle a null Orgname or a null
     * UserValue. Throws an IllegalArgumentException if the UserKey is null or
     * the UserName part of the userKey is not specified. The 3rd parameter
     * selects whether empty org and group names are replaced by the dummy
     * placeholder.
     * 
     * @param userKey
     * @param user
     * @param dummyOrgGroup
     */
    public UserStrings getUserStrings(final UserKey userKey, final UserValue user, final boolean dummyOrgGroup) throws PassMarkException.IllegalArgumentException {
        UserStrings userStrings = new UserStrings();
        if (userKey == null) {
            String msg = "UserSQL: null UserKey passed";
            logger.error(msg);
            throw new PassMarkException.IllegalArgumentException(msg);
        }

        UserName userName = userKey.getUserName();
        if ((userName != null) && !Utils.isNull(userName.toString())) {
            userStrings.userNameString = userName.toString();
        } else {
            String msg = "UserSQL: UserName Passed is Null or is an Empty String";
            logger.error(msg);
            throw new PassMarkException.IllegalArgumentException(msg);
        }

        OrgName orgName = userKey.getOrgName();
        if (orgName != null) {
            if (!Utils.isNull(orgName.toString())) {
                userStrings.orgNameString = orgName.toString();
            } else {
                // If orgName is "" then we want the value to be NULL in
                // the DB, so we set userStrings to null
                userStrings.orgNameString = null;
            }
        } else {
            // Handling special case where the org name is not
            // specified, but we
            // want it to be NULL in the DB. So, we set userStrings to
            // null
            userStrings.orgNameString = null;
        }

        // For UNIQUE constraint in DB2, if OrgName is null, we have to
        // initialize with DUMMY_ORG_NAME_FOR_DB2_AND_MYSQL
        if (Utils.isNull(userStrings.orgNameString)) {
            if (dummyOrgGroup) {
                userStrings.orgNameString = DUMMY_ORG_NAME_FOR_DB2_AND_MYSQL;
            }
        } else {
            // The reverse mapping applies only to org. A group already named "dummy" is kept with
            // either flag setting.
            if (!dummyOrgGroup && userStrings.orgNameString.equals(DUMMY_ORG_NAME_FOR_DB2_AND_MYSQL)) {
                userStrings.orgNameString = null;
            }
        }

        if (user != null) {
            GroupName groupName = user.getGroupName();
            if (groupName != null) {
                // A group that is non-null but empty is made null or "dummy" by the check that
                // follows.
                userStrings.groupNameString = groupName.toString();
            }
            // For UNIQUE constraints in DB2, if group Name is null
            if (Utils.isNull(userStrings.groupNameString)) {
                if (dummyOrgGroup) {
                    userStrings.groupNameString = DUMMY_GROUP_NAME_FOR_DB2_AND_MYSQL;
                } else {// Group Name should not be dummy
                    userStrings.groupNameString = null;
                }
            }
        } else {// this is for the case where UserValue is null
            if (dummyOrgGroup) {
                userStrings.groupNameString = DUMMY_GROUP_NAME_FOR_DB2_AND_MYSQL;
            } else {
                userStrings.groupNameString = null;
            }
        }
        return userStrings;
    }
}
