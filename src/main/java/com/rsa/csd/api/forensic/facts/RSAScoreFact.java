package com.rsa.csd.api.forensic.facts;

import com.rsa.csd.api.RSAScore;

/**
 * A forensic fact holding a risk score.
 */
public class RSAScoreFact extends ObjectFact {

    /**
     * A null score gives a fact whose hasValue is false.
     */
    public RSAScoreFact(String name, RSAScore value) {
        super(name, value);
    }

    public RSAScore getValue() {
        return (RSAScore) super.getValue();
    }
}
