package com.rsa.csd.api.forensic.facts;

import com.taldania.api.TranRiskResult;

/**
 * A forensic fact holding the result of a transaction analysis.
 */
public class TransactionOutputFact extends ObjectFact {

    /**
     * A null result gives a fact whose hasValue is false.
     */
    public TransactionOutputFact(String name, TranRiskResult value) {
        super(name, value);
    }

    public TranRiskResult getValue() {
        return (TranRiskResult) super.getValue();
    }
}
