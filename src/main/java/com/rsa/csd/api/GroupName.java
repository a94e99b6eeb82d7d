package com.rsa.csd.api;

/**
 * The name of a group. The name may be null; toString() returns it as given.
 */
public class GroupName extends Name {

    private static final long serialVersionUID = 1L;

    /**
     * Never equals a UserName or OrgName holding the same text.
     */
    public GroupName(String name) {
        super(name);
    }
}
