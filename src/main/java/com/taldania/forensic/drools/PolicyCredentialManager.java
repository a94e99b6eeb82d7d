/*
 * Plain bean holding the acspSets list, written and read through its two accessors.
 */
package com.taldania.forensic.drools;

import java.util.List;

public class PolicyCredentialManager {

    private List acspSets;

    public List getAcspSets() {
        return acspSets;
    }

    public void setAcspSets(List acspSets) {
        this.acspSets = acspSets;
    }
}
