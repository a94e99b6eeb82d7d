/*
 * Stand-in for the policy manager's RuleDetailedDTO (another product's module, which cannot be
 * had): a rule that fired in a policy run, with its salience and actions.
 */
package com.rsa.aabo.policymanager.dto;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * A fired rule.
 */
public class RuleDetailedDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final int salience;
    private final RuleActionsDTO actions;

    public RuleDetailedDTO(String name, int salience, RuleActionsDTO actions) {
        this.name = name;
        this.salience = salience;
        this.actions = actions;
    }

    public String getName() {
        return name;
    }

    public int getSalience() {
        return salience;
    }

    public RuleActionsDTO getActions() {
        return actions;
    }

    public String getOutcomeAction() {
        return actions.getOutcomeAction();
    }

    public List<String> getAuthMethods() {
        return actions.getAuthMethods();
    }

    public Collection<String> getOutcomeCustomFacts() {
        return actions.getOutcomeCustomFacts();
    }

    public List<CreateCaseForActionDTO> getCaseCreations() {
        return actions.getCaseCreations();
    }
}
