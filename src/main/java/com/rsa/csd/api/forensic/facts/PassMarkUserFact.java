package com.rsa.csd.api.forensic.facts;

import com.rsa.csd.api.PassMarkUser;

/**
 * A forensic fact holding the user being analyzed.
 */
public class PassMarkUserFact extends ObjectFact {

    /**
     * A null user gives a fact whose hasValue is false.
     */
    public PassMarkUserFact(String name, PassMarkUser value) {
        super(name, value);
    }

    public PassMarkUser getValue() {
        return (PassMarkUser) super.getValue();
    }
}
