package com.rsa.csd.api;

/**
 * The name of an org. The name may be null; toString() returns it as given.
 */
public class OrgName extends Name {

    private static final long serialVersionUID = 1L;

    /**
     * In UserKey, an OrgName holding null or "" means no org.
     */
    public OrgName(String name) {
        super(name);
    }
}
