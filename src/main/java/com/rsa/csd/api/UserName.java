package com.rsa.csd.api;

/**
 * The name of a user. The name may be null; toString() returns it as given.
 */
public class UserName extends Name {

    private static final long serialVersionUID = 1L;

    /**
     * May hold null, as UserKey(String) produces from a null string.
     */
    public UserName(String name) {
        super(name);
    }
}
