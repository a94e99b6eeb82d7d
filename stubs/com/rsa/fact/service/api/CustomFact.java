/*
 * Stand-in for the fact-metadata service's CustomFact (another product's module, which cannot
 * be had): a client-defined fact with the index the risk engine knows it by.
 */
package com.rsa.fact.service.api;

/**
 * A client-defined fact.
 */
public class CustomFact extends Fact {

    private Integer customFactIndex;

    public Integer getCustomFactIndex() {
        return customFactIndex;
    }

    public void setCustomFactIndex(Integer customFactIndex) {
        this.customFactIndex = customFactIndex;
    }
}
