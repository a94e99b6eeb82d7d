/*
 * Pairs a group name with an org name as a value key with final fields, comparing both parts by
 * value with nulls allowed, so it works as a hash map key and can be serialized.
 */
package com.rsa.csd.api;

import java.io.Serializable;

/**
 * Identifies a group: a group name within an org. Either part may be null.
 */
public class GroupKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private final GroupName groupName;

    private final OrgName orgName;

    public GroupKey(GroupName groupName, OrgName orgName) {
        this.groupName = groupName;
        this.orgName = orgName;
    }

    public GroupName getGroupName() {
        return groupName;
    }

    public OrgName getOrgName() {
        return orgName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GroupKey)) {
            return false;
        }
        GroupKey other = (GroupKey) obj;
        // Unlike UserKey, a null org here does not equal an OrgName holding null or "", so those
        // three keys differ.
        return ((groupName == null) ? other.groupName == null : groupName.equals(other.groupName))
                && ((orgName == null) ? other.orgName == null : orgName.equals(other.orgName));
    }

    @Override
    public int hashCode() {
        return 31 * ((groupName == null) ? 0 : groupName.hashCode()) + ((orgName == null) ? 0 : orgName.hashCode());
    }

    /**
     * "group@org", in the manner of UserKey.
     */
    @Override
    public String toString() {
        // String concatenation prints a null part as "null", so group "ops" with no org gives
        // "ops@null".
        return groupName + "@" + orgName;
    }
}
