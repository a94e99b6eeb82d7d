/*
 * Stand-in for the policy manager's ContextDTO (another product's module, which cannot be had):
 * the organisation whose policy is run.
 */
package com.rsa.aabo.policymanager.dto;

import java.io.Serializable;

/**
 * The scope of a policy run.
 */
public class ContextDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String orgName;

    public ContextDTO(String orgName) {
        this.orgName = orgName;
    }

    public String getOrgName() {
        return orgName;
    }
}
