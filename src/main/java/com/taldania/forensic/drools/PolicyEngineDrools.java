package com.taldania.forensic.drools;

import java.util.Map;

public class PolicyEngineDrools extends PolicyRuleManager {


    /**
     * Returns the rulesets keyed by their URIs.
     * 
     * @return Map of ruleSets
     */
    public Map getRuleSets(){
        // Returns the inherited ruleSetUris field, keyed by URI.
        return  ruleSetUris;
    }
}
