package com.rsa.csd.api.forensic.facts;

import com.taldania.api.PassMarkRiskResult;

/**
 * A forensic fact holding the result an analyzer passes back.
 */
public class ForensicOutputFact extends ObjectFact {

    /**
     * The result may be null, in which case hasValue is false.
     */
    public ForensicOutputFact(String name, PassMarkRiskResult value) {
        super(name, value);
    }

    public PassMarkRiskResult getValue() {
        return (PassMarkRiskResult) super.getValue();
    }
}
