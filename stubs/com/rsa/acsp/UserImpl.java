/*
 * Stand-in for the credential plug-in SDK (ACSP), which cannot be had: the user a plug-in call is
 * for, by name, organisation and group.
 */
package com.rsa.acsp;

import java.io.Serializable;

/**
 * The user of a plug-in call.
 */
public class UserImpl implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String userName;
    private final String orgName;
    private final String groupName;

    public UserImpl(String userName, String orgName, String groupName) {
        this.userName = userName;
        this.orgName = orgName;
        this.groupName = groupName;
    }

    public String getUserName() {
        return userName;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getGroupName() {
        return groupName;
    }
}
