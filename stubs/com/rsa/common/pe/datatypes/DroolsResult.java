/*
 * Stand-in for the policy engine module's DroolsResult (another product's module, which cannot
 * be had): inserted beside the facts, it collects the names of the rules that fire.
 */
package com.rsa.common.pe.datatypes;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules fired by one execution, in firing order (filled by the session's listener, see
 * DroolsPolicyEngine.allocate).
 */
public class DroolsResult {

    private final List<String> firedProductionRules = new ArrayList<String>();

    /**
     * @return the live list of fired rule names
     */
    public List<String> getFiredProductionRules() {
        return firedProductionRules;
    }
}
