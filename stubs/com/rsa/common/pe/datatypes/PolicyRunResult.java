/*
 * Stand-in for the policy engine module's PolicyRunResult (another product's module, which
 * cannot be had): the production and test rules that fired in one policy run.
 */
package com.rsa.common.pe.datatypes;

import com.rsa.aabo.policymanager.dto.RuleDetailedDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Fired rules of a run, each list in firing order.
 */
public class PolicyRunResult {

    private final List<RuleDetailedDTO> firedProductionRules = new ArrayList<RuleDetailedDTO>();
    private final List<RuleDetailedDTO> firedTestRules = new ArrayList<RuleDetailedDTO>();

    public List<RuleDetailedDTO> getFiredProductionRules() {
        return firedProductionRules;
    }

    public List<RuleDetailedDTO> getFiredTestRules() {
        return firedTestRules;
    }

    /**
     * @return the fired production rule of highest salience (the first fired of equals), or
     *         null when none fired
     */
    public RuleDetailedDTO getFiredProductionRuleWithMaxSalience() {
        RuleDetailedDTO max = null;
        for (RuleDetailedDTO rule : firedProductionRules) {
            if (max == null || rule.getSalience() > max.getSalience()) {
                max = rule;
            }
        }
        return max;
    }

    /**
     * @return the fired production rule names joined with commas, in firing order
     */
    public String getFiredProductionRuleNames() {
        StringBuilder names = new StringBuilder();
        for (RuleDetailedDTO rule : firedProductionRules) {
            if (names.length() > 0) {
                names.append(',');
            }
            names.append(rule.getName());
        }
        return names.toString();
    }
}
