/*
 * Stand-in for the policy manager's rule-actions DTO (another product's module, which cannot be
 * had): what a fired rule asks for.
 */
package com.rsa.aabo.policymanager.dto;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * The actions of a rule: its outcome action code (an ActionCode name such as "DENY"), the
 * authentication methods it requires, the client facts it returns and the cases it creates.
 */
public class RuleActionsDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String outcomeAction;
    private final List<String> authMethods;
    private final Collection<String> outcomeCustomFacts;
    private final List<CreateCaseForActionDTO> caseCreations;

    public RuleActionsDTO(String outcomeAction, List<String> authMethods, Collection<String> outcomeCustomFacts,
            List<CreateCaseForActionDTO> caseCreations) {
        this.outcomeAction = outcomeAction;
        this.authMethods = authMethods;
        this.outcomeCustomFacts = outcomeCustomFacts;
        this.caseCreations = caseCreations;
    }

    public String getOutcomeAction() {
        return outcomeAction;
    }

    public List<String> getAuthMethods() {
        return authMethods;
    }

    public Collection<String> getOutcomeCustomFacts() {
        return outcomeCustomFacts;
    }

    public List<CreateCaseForActionDTO> getCaseCreations() {
        return caseCreations;
    }
}
