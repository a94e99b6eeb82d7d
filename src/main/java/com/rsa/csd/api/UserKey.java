package com.rsa.csd.api;

import java.io.Serializable;

/**
 * Identifies a user: a user name within an org. The org is optional; a null org, an OrgName
 * holding null and an OrgName holding "" all mean "no org" and compare equal, as the database
 * stores all three as a null org.
 * <p>
 * The string form is "name@org", or just "name" without an org; the String constructor reads it
 * back, splitting at the last '@'.
 */
public class UserKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final char ORG_SEPARATOR = '@';

    private final UserName userName;

    private final OrgName orgName;

    public UserKey(UserName userName) {
        this(userName, null);
    }

    /**
     * A null org is kept as an OrgName holding null: callers read getOrgName().toString().
     */
    public UserKey(UserName userName, OrgName orgName) {
        this.userName = userName;
        // getOrgName() therefore never returns null, and getOrgName().toString() cannot throw.
        this.orgName = (orgName == null) ? new OrgName(null) : orgName;
    }

    /**
     * Reads a key from its string form "name@org" (see toString). Text without '@' is a user
     * name with no org.
     */
    public UserKey(String userKeyString) {
        // lastIndexOf keeps an '@' inside the user name: "a@b@bank" gives user "a@b" in org
        // "bank".
        int at = (userKeyString == null) ? -1 : userKeyString.lastIndexOf(ORG_SEPARATOR);
        if (at < 0) {
            // A null string gives a UserName holding null, with no org.
            this.userName = new UserName(userKeyString);
            this.orgName = new OrgName(null);
        } else {
            this.userName = new UserName(userKeyString.substring(0, at));
            // A trailing '@' yields an OrgName holding "", which equals no org: "jo@" equals new
            // UserKey("jo").
            this.orgName = new OrgName(userKeyString.substring(at + 1));
        }
    }

    public UserName getUserName() {
        return userName;
    }

    public OrgName getOrgName() {
        return orgName;
    }

    /**
     * The org name as a string, or "" when there is no org.
     */
    private String orgString() {
        String org = (orgName == null) ? null : orgName.toString();
        return (org == null) ? "" : org;
    }

    /**
     * Keys are equal when their user names are equal and their orgs are equal, where every form
     * of "no org" is the same org.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UserKey)) {
            return false;
        }
        UserKey other = (UserKey) obj;
        boolean sameUser = (userName == null) ? other.userName == null : userName.equals(other.userName);
        return sameUser && orgString().equals(other.orgString());
    }

    @Override
    public int hashCode() {
        // Uses the same org string as equals, so keys that are equal across every no-org form hash
        // alike.
        return 31 * ((userName == null) ? 0 : userName.hashCode()) + orgString().hashCode();
    }

    @Override
    public String toString() {
        String org = orgString();
        // Without an org there is no '@', so "jo" prints as it was read.
        return (org.length() == 0) ? String.valueOf(userName) : userName + String.valueOf(ORG_SEPARATOR) + org;
    }
}
