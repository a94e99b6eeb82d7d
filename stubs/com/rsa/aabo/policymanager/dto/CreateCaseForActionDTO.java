/*
 * Stand-in for the policy manager's CreateCaseForActionDTO (another product's module, which
 * cannot be had): one "create a case" instruction of a rule, with the outcome it applies to.
 */
package com.rsa.aabo.policymanager.dto;

import com.rsa.unified.entities.policymanager.enums.Action;

import java.io.Serializable;

/**
 * A case-creation instruction.
 */
public class CreateCaseForActionDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Action.ActionOutcome outcome;

    public CreateCaseForActionDTO(Action.ActionOutcome outcome) {
        this.outcome = outcome;
    }

    public Action.ActionOutcome getOutcome() {
        return outcome;
    }
}
