/*
 * Translates a PolicyAction into the ActionCode of the policy API through a table filled once when
 * the class loads and read-only after that.
 */
package com.taldania.migration;

import com.taldania.api.PolicyAction;
import com.rsa.csd.api.policy.ActionCode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PolicyMigrator {

  private static final Map POLICY_TYPE_MAPPINGS;

  static {
    Map tmp = new HashMap();
    tmp.put(PolicyAction.ALLOW, ActionCode.ALLOW);
    tmp.put(PolicyAction.CHALLENGE, ActionCode.CHALLENGE);
    // Several actions share a code: STRONG_CHALLENGE and CHALLENGE_MONITOR also give CHALLENGE,
    // and ALLOW_MONITOR gives REVIEW.
    tmp.put(PolicyAction.STRONG_CHALLENGE, ActionCode.CHALLENGE);
    tmp.put(PolicyAction.DENY, ActionCode.DENY);
    tmp.put(PolicyAction.ERROR, ActionCode.NONE);
    tmp.put(PolicyAction.ALLOW_MONITOR, ActionCode.REVIEW);
    tmp.put(PolicyAction.CHALLENGE_MONITOR, ActionCode.CHALLENGE);
    tmp.put(PolicyAction.REVIEW, ActionCode.REVIEW);

    POLICY_TYPE_MAPPINGS = Collections.unmodifiableMap(tmp);
  }

  /**
   * Returns null for an action that is not in the table, including null.
   */
  public static ActionCode getActionCodeFromPolicyAction(PolicyAction pa) {
    return (ActionCode) POLICY_TYPE_MAPPINGS.get(pa);
  }
}
