/*
 * Creates a PolicyDecision for the policy named by the given string.
 */
package com.taldania.forensic.drools;

import com.taldania.forensic.PolicyDecision;

public interface PolicyDecisionFactory {
    
     public PolicyDecision  create(String policyName);

}
