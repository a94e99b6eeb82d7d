/*
 * Stand-in for the policy manager's Action entity (another product's module, which cannot be
 * had): only its case-creation outcome, which the host stores with a session and compares.
 */
package com.rsa.unified.entities.policymanager.enums;

/**
 * Policy-manager action values.
 */
public final class Action {

    private Action() {
    }

    /**
     * When a case is to be created for a rule's action: after a successful or a failed
     * authentication, or in either case.
     */
    public enum ActionOutcome {
        ON_SUCCESS,
        ON_FAILURE,
        ANY
    }
}
