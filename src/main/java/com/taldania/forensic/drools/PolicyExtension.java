package com.taldania.forensic.drools;

import java.util.List;

/**
 * Bean for the policy extension.
 */

public class PolicyExtension {

    /**
     * Plain bean. Both lists are stored and returned as given; nothing here checks their contents
     * or that their sizes match.
     */
    private List ruleNames;

    private List userValues;

    /**
     * @return Returns the ruleNames.
     */
    public List getRuleNames() {
        return ruleNames;
    }

    /**
     * @param ruleNames The ruleNames to set
     */
    public void setRuleNames(List ruleNames) {
        this.ruleNames = ruleNames;
    }

    /**
     * @return Returns the userValues.
     */
    public List getUserValues() {
        return userValues;
    }

    /**
     * @param userValues The userValues to set.
     */
    public void setUserValues(List userValues) {
        this.userValues = userValues;
    }
}
