/*
 * Holds the policy-decision state shared by the rule-engine subclasses and the helpers that fill
 * the PolicyResult. The subclass sets the user, the user credential manager and the fact container
 * first. Facts are then read through getFact and turned into a risk score by assignScore.
 * addPolicyCredentials compares the ACSP names a policy asks for with the system's and the user's
 * ACTIVE ACSPs and builds the required-ACSP list. All methods write into the same result object
 * and read the same firedRules list.
 */
package com.taldania.forensic.drools;

import com.taldania.api.PassMarkRiskResult;
import com.taldania.api.PolicyAction;
import com.taldania.api.PolicyResult;
import com.taldania.impl.PolicyResultImpl;
import com.taldania.utils.Utils;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.RsaSystem;
import com.rsa.csd.api.RsaUser;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.event.EventType;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.facts.NotFoundException;
import com.rsa.csd.api.facts.PathException;
import com.rsa.csd.mcf.McfException;
import com.rsa.csd.mcf.RequiredAcsp;
import com.rsa.csd.mcf.RequiredAcspList;
import com.rsa.csd.mcf.SystemCredentialManager;
import com.rsa.csd.mcf.UserCredentialManager;
import com.rsa.csd.mcf.acsp.AcspException;
import com.rsa.csd.mcf.acsp.AcspMetaData;
import com.rsa.csd.mcf.acsp.AcspMetaDataList;
import com.rsa.csd.mcf.acsp.AcspStatus;
import com.rsa.csd.mcf.acsp.AcspType;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class AbstractPolicyDecision {

  //This logger should only be used by very generic code.
  //Use the specific logger  in the derived classes.
  private static Logger logger = Logger.getLogger(AbstractPolicyDecision.class);
  /**
   * Used by the drools subclass as the fired-rule name when no rule fired.
   */
  public static String NO_RULE_FIRED = "NO_RULE_FIRED";
  protected RsaUser pmUser = null;
  protected UserCredentialManager userCredMgr = null;
  /**
   * Every fact read through getFact comes from this container; while it is null, getFact returns
   * null for any name.
   */
  protected Fact factContainer = null;
  /**
   * Rule names in firing order; the drools subclass takes the last entry as the deciding rule and
   * joins all of them into the result.
   */
  protected List<String> firedRules = new ArrayList<String>(4);
  /**
   * Single result object that the scoring, credential and outcome methods all write into and that
   * the subclass finally returns.
   */
  protected PolicyResultImpl result = new PolicyResultImpl();
  /**
   * Static, so every instance shares one system object for sessions, configuration and credential
   * managers.
   */
  protected static RsaSystem pmSystem = PassMarkSystemFactory.getInstance();
  public static int ERROR_SCORE = -1;

  /**
   * Returns null when the container is unset, when the path is malformed and when the fact is
   * absent; the two lookup exceptions are only logged at debug level, so callers must treat null
   * as "no value".
   */
  protected Object getFact(String name) {
    Object fact = null;
    if (factContainer != null) {

      try {
        fact = factContainer.getValue(name);
      } catch (PathException e) {
        if (logger.isDebugEnabled()) {
          logger.debug("Fact path error : " + e.getMessage());
        }
      } catch (NotFoundException e) {
        if (logger.isDebugEnabled()) {
          logger.debug("Fact not found : " + e.getMessage());
        }
      }
    }

    return fact;
  }

  /**
   * Resolves the risk score from the legacy predictor score and the engine
   * risk score, stores it in the result and in the legacy risk result fact.
   */
  public int assignScore() {

    // The resolver is given up to two named scores; a missing fact leaves that name unset before
    // resolve is called with the current user.
    ScoreResolver scoreResolver = new ScoreResolver();
    //look at predictor.policyRiskScore
    Integer riskResult = (Integer) getFact("predictor.policyRiskScore");
    if (riskResult != null) {
      // The predictor score is registered under the legacy-result path name, not under its own
      // fact name.
      scoreResolver.setScore("transaction.current.event.current.policyAnalysis.legacyResult", riskResult);
    }

    //look at engine.riskScore
    Integer creResult = (Integer) getFact("engine.riskScore");
    if (creResult != null) {
      scoreResolver.setScore("engine.riskScore", creResult);
    }

    // The resolved score goes into the shared result here, and the caller also gets it back.
    int score = scoreResolver.resolve(pmUser);
    result.setRiskScore(score);

    // When the legacy risk result fact exists, it gets the same resolved score, keeping it in step
    // with the result.
    PassMarkRiskResult passMarkRiskResult = (PassMarkRiskResult) getFact("transaction.current.event.current.policyAnalysis.legacyResult");
    if (passMarkRiskResult != null) {
      passMarkRiskResult.setScoreInt(score);
    }

    return score;

  }

  protected void setFiredRules(PolicyResult result) {
    // Joins every fired rule, not only the deciding one, into one string on the result.
    String rulesList = getRuleNamesAsString(firedRules);
    if (logger.isDebugEnabled()) {
      logger.debug("Fired rules: " + rulesList);
    }
    result.setFiredRules(rulesList);
  }

  /**
   * Joins names with commas and skips null entries; for example [R1, R2, R3] gives "R1,R2,R3" and
   * an empty list gives "".
   */
  protected String getRuleNamesAsString(List<String> firedRulesList) {
    StringBuilder sb = new StringBuilder();
    int listSize = firedRulesList.size();
    for (int i = 0; i < listSize; i++) {
      String ruleName = null;
      ruleName = firedRulesList.get(i);
      if (ruleName != null) {
        sb.append(ruleName);
        if (i != (listSize - 1)) {
          sb.append(",");
        }
      }
    }
    return sb.toString();

  }

  /**
   * getPolicyAction returns the action for the outcome, or ERROR when the
   * outcome has no equivalent action.
   *
   */
  protected PolicyAction getPolicyAction(String outcome) {
    // The outcome is trimmed before lookup so surrounding spaces in a configured value still
    // match; an unmatched value becomes ERROR rather than null.
    PolicyAction action = PolicyAction.fromString(outcome.trim());
    if (action == null) {
      if (logger.isDebugEnabled()) {
        logger.debug("PolicyAction defined for outcome " + outcome + " does not have an equivalent action code, use the new Action Codes");
      }
      action = PolicyAction.ERROR;
    }

    if (logger.isDebugEnabled()) {
      logger.debug("Policy Action: " + action + ", MappedOutcome: " + outcome);
    }
    return action;
  }

  /**
   * Loads the system credential manager for the user's org and group,
   * or null if it cannot be loaded.
   */
  protected SystemCredentialManager loadCredentialManager() {

    SystemCredentialManager sysCredMgr = null;
    OrgName org = null;
    GroupName group = null;

    // org and group stay null when there is no user or no user key, and are then passed as null to
    // the system lookup.
    if (pmUser != null) {
      UserKey userkey = pmUser.getUserKey();
      if (userkey != null) {
        org = userkey.getOrgName();
        group = pmUser.getGroupName();
      }
    }

    try {
      sysCredMgr = pmSystem.getSystemCredentialManager(org, group);
    } catch (McfException mcfe) {
      logger.error("MultiCredentialFramework error", mcfe);
    }

    return sysCredMgr;
  }

  /**
   * @param acspList
   * @return list of acsps in a string using acsp stringVal attribute
   */
  protected String listAcsps(AcspMetaDataList acspList) {
    // Each entry is followed by " | ", so two types X and Y render as "X | Y | ".
    List list = acspList.getList();
    StringBuilder sb = new StringBuilder(120);
    for (Object acspInList : list) {
      AcspMetaData acsp = (AcspMetaData) acspInList;
      sb.append(acsp.getAcspType().getStringVal()).append(" | ");
    }
    return sb.toString();

  }

  /**
   * 1) Load system acsps 2) get user acsps 3) compare user acsps with policy
   * specified acsps and generate a list of required acsps for the transaction
   * to proceed
   *
   * @param result
   * @param authMethods
   * @param credentialSet
   * @throws McfException
   *
   */
  protected void addPolicyCredentials(PolicyResult result,
          List<String> authMethods, CredentialSet credentialSet) throws McfException {

    // Starts from the required list the result already holds, so calls for several credential sets
    // add to it; a new list is made only when the result has none.
    RequiredAcspList reqAcsps = result.getRequiredAcspList();

    // A null or empty authMethods list means the policy asks for no credentials, and nothing
    // changes.
    if (!(authMethods == null || authMethods.isEmpty())) {
      if (reqAcsps == null) {
        reqAcsps = new RequiredAcspList();
      }

      SystemCredentialManager sysCredMgr = loadCredentialManager();
      // if we can't load a mutlicredentialframework, we can't continue...
      if (sysCredMgr != null && userCredMgr != null) {
        AcspMetaDataList sysAcsps = sysCredMgr.getSystemAcsps(AcspStatus.ACTIVE);
        if (sysAcsps == null) {
          if (logger.isDebugEnabled()) {
            logger.debug("There are no ACTIVE acsps defined in the system.");
          }
          // With no ACTIVE system ACSPs the method returns without adding anything, not even the
          // missing-credential marker.
          return;
        } else {
          if (logger.isDebugEnabled()) {
            logger.debug("SystemAcsps: " + listAcsps(sysAcsps));
          }
        }

        // Client-managed ACSPs are included when no credential set is given or when the set asks
        // for them.
        AcspMetaDataList userAcsps = userCredMgr.getUserAcspMetaDataList(AcspStatus.ACTIVE, false, (credentialSet == null || credentialSet.isIncludeClientManaged()));
        // TRXSIGN is removed from the user's list for every event type except PAYMENT, so only a
        // payment can require it.
        if (userAcsps != null && !EventType.PAYMENT.toString().equals(result.getEventType())) {
          AcspType acspType = new AcspType();
          acspType.setStringVal("TRXSIGN");
          userAcsps.remove(acspType);
        }
        if (userAcsps == null) {
          if (logger.isDebugEnabled()) {
            logger.debug("This user has no ACTIVE acsp.");
          }
          return;
        } else {
          if (logger.isDebugEnabled()) {
            logger.debug("ACTIVE UserAcsps: " + listAcsps(userAcsps));
          }
        }

        for (String authMethod : authMethods) {
          String acspTypeString = authMethod;
          // Blank names and names with no matching AcspType are skipped without logging.
          if (Utils.isNull(acspTypeString)) {
            continue;
          }

          AcspType acspType = AcspType.fromString(acspTypeString);
          if (acspType == null) {
            continue;
          }

          // A type is required when the user actively holds it, or for any non-persistent user
          // whatever they hold.
          if (userAcsps.exist(acspType)
                  || (pmUser != null && !pmUser.isPersistent())) {
            RequiredAcsp newAcsp = new RequiredAcsp();
            newAcsp.setAcspType(acspType);
            // With no credential set every added ACSP is marked required; otherwise the set's
            // multipleCredentialsRequired flag decides.
            newAcsp.setRequired((credentialSet == null ? true : credentialSet.isMultipleCredentialsRequired()));
            newAcsp.setGroupName("DEFAULT");
            reqAcsps.add(newAcsp);
            if (logger.isDebugEnabled()) {
              logger.debug("Adding Required ACSP: " + acspTypeString);
            }
          }
        }
      } else {
        logger.warn("sysCredMgr or userCredMgr are not set yet.");
        return; // make no changes if we don't have a cred mngr
      }

      // policy wants acsps, but the user has none
      if (reqAcsps.isEmpty() && pmUser != null && pmUser.isPersistent()) {
        RequiredAcsp newAcsp = new RequiredAcsp();
        newAcsp.setGroupName(PolicyDecisionDrools.CREDENTIAL_MISSING);
        reqAcsps.add(newAcsp);
      }

      if (logger.isDebugEnabled()) {
        logger.debug("Required ACSPs: " + listRequiredAcsps(reqAcsps));
      }

    } // end if there are auth methods
  }

  protected String listRequiredAcsps(RequiredAcspList acspList) {
    StringBuilder sb = new StringBuilder(120);
    for (int i = 0; i < acspList.size(); i++) {
      try {
        // Each entry renders as "type ; group | ", leaving out a part that is null; an
        // AcspException for an entry puts its message in place of that entry.
        AcspType acspType = acspList.get(i).getAcspType();
        String group = acspList.get(i).getGroupName();
        if (acspType != null) {
          sb.append(acspType.toString()).append(" ; ");
        }
        if (group != null) {
          sb.append(group).append(" | ");
        }
      } catch (AcspException e) {
        sb.append(e.getMessage());
      }
    }
    return sb.toString();
  }
}
