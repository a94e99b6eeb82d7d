package com.rsa.csd.api.event.attribute;

public class FactList {

    /**
     * The array is stored and returned as given, with no copy, so changes made by either side are
     * seen by the other.
     */
    private ClientDefinedFact[] fact;
    /**
     * Gets the array of Client Defined Facts
     * @return ClientDefinedFact[]
     */
    public ClientDefinedFact[] getFact() {
        return fact;
    }

    /**
     * Sets the array of Client Defined Facts
     * @param facts the Client Defined Facts
     */
    public void setFact(ClientDefinedFact[] facts) {
        this.fact = facts;
    }
}
