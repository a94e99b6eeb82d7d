/*
 * Turns the rules that a Drools run fired into a PolicyResult. loadConfigValues must run first: it
 * resolves the user from the session id fact and loads the outcome map, extension manager and
 * credential manager from configuration. getOutcome then takes the last fired rule and maps it to
 * an action code and action. It also adds the extension facts, required ACSPs and client facts for
 * that rule, and optionally a risk score. Subclasses supply the pre- and post-processing hooks
 * around this.
 */
package com.taldania.forensic.drools;

import com.taldania.api.PolicyAction;
import com.taldania.api.PolicyResult;
import com.taldania.config.lookup.ConfigLookup;
import com.taldania.config.lookup.ConfigLookupManager;
import com.taldania.forensic.logging.ForensicLogData;
import com.taldania.forensic.logging.TerminationForensicWriter;
import com.taldania.impl.ClientFactImpl;
import com.taldania.impl.PolicyResultImpl;
import com.taldania.utils.AlarmLogger;
import com.rsa.csd.api.ClientFact;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.RsaSession;
import com.rsa.csd.api.events.Event;
import com.rsa.csd.api.forensic.ForensicFactSet;
import com.rsa.csd.api.forensic.facts.ClientListFact;
import com.rsa.csd.api.policy.ActionCode;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class AbstractPolicyDecisionDrools extends AbstractPolicyDecision
{

    /**
     * Named after the runtime subclass and hides the base class's static logger, so logging from
     * the methods here is attributed to the subclass.
     */
    protected Logger logger = Logger.getLogger(this.getClass());
    protected static Logger alarm = AlarmLogger.getLogger();
    protected PolicyMap outcomeMap = null;
    /**
     * Objects collected for the result; addClientFacts passes on only the ClientFact entries.
     */
    protected ArrayList outcome = null;
    protected PolicyExtensionManager extMgr = null;
    protected PolicyCredentialManager policyCredMgr = null;
    /**
     * Extension user value that makes addUserValues add an extra MONITOR_FACT.
     */
    public static String MONITOR = "MONITOR";

    /**
     * Only logs a configuration error; neither the fact set nor the log data is stored.
     */
    public void establishFacts(ForensicFactSet  mySet, ForensicLogData logdata)
    {
         logger.error("***Policy Decision Configuration , caller must establish facts with establishFacts(Fact factContainer)***");
    }

    /**
     * Same as getOutcome(true), so the risk score is included.
     */
    public Object getOutcome()
    {
      return getOutcome(true);
    }


    /**
     * Only logs the event; nothing is stored.
     */
    public void setPendingEvent(Event event)
    {
  	  logger.error("Not supported from 6.0: " + event);
    }

    /**
     * Never returns null: a missing map or a rule with no entry yields the ERROR action's string,
     * which getOutcome then maps to ERROR.
     */
    protected String getMappedOutcome(String ruleName)
    {
        String mappedOutcome = null;
        if (outcomeMap != null)
        {
            mappedOutcome = (String)outcomeMap.getEntry(ruleName);
            if (mappedOutcome == null)
            {
                logger.debug("No PolicyAction mapping defined in Outcome Map for rule: " + ruleName);
            }
        }
        else
        {
            logger.debug("Null Outcome Map, check configs");
        }

        if (mappedOutcome == null)
        {
            mappedOutcome = PolicyAction.ERROR.toString();
        }
        return mappedOutcome;
    }

    /**
     * Fills pmUser, userCredMgr, outcomeMap, extMgr and policyCredMgr, which getOutcome and the
     * credential code depend on.
     */
    protected void loadConfigValues() throws PassMarkException
    {
        ConfigLookup configLookup = null;

        if (factContainer != null)
        {
            // The "id" fact is taken as a session id; a missing id or an uncached session leaves
            // pmUser and userCredMgr unchanged.
            String sessionID = (String) getFact("id");
            if (sessionID != null)
            {
                RsaSession pmSession = pmSystem.getCachedSessionById(sessionID);
                if (pmSession != null)
                {
                    pmUser = pmSession.getRsaUser();
                    if (pmUser != null)
                        userCredMgr = pmUser.getUserCredentialManager();
                }
                else
                    logger.debug("failed to get a session with id of: " + sessionID);
            }
            else
                logger.debug("fact id is null.");

            // The lookup is requested even when pmUser is null. It is only attempted when
            // factContainer is set, so a null container always ends in the exception below.
            ConfigLookupManager cfgMgr = pmSystem.getConfigLookupManager();
            if (cfgMgr != null)
                configLookup = cfgMgr.getConfigLookup(pmUser);
        }
        if(configLookup == null)
        {
           logger.error("configLookup is null, unable to execute PolicyDecision");
           throw new PassMarkException("configLookup is null");
        }

        // get the outcome map
        outcomeMap = (PolicyMap) configLookup.lookupObject("policyOutcome", null);
        if (outcomeMap == null) {
            alarmEvent(AlarmLogger.CONFIG, "Policy Map element missing from forensic settings");
            logger.error("Required Policy Map is missing from the configuration");
            throw new PassMarkException("Required Policy Map is missing from the configuration");
        }

        extMgr = (PolicyExtensionManager) configLookup.lookupObject("policyExtensionManager", null);
        if (extMgr == null) {
            alarmEvent(AlarmLogger.CONFIG, "Policy Extension Manager missing from forensic settings");
            logger.error("Required Policy Extension Manager is missing from the configuration");
            throw new PassMarkException("Required Policy Extension Manager is missing from the configuration");
        }

        policyCredMgr = (PolicyCredentialManager) configLookup.lookupObject("policyCredentialManager", null);
        if (policyCredMgr == null) {
            alarmEvent(AlarmLogger.CONFIG, "Policy Credential Manager missing from forensic settings");
            logger.error("Required Policy Credential Manager is missing from the configuration");
            throw new PassMarkException("Required Policy Credential Manager is missing from the configuration");
        }
    }

    /**
     * Writes "TYPE | message" to the alarm log at error level.
     */
    public void alarmEvent(AlarmLogger.EVENT_TYPE type, String event)
    {
        alarm.error(type + " | " + event);
    }

    public PolicyResult getOutcome(boolean includeScore)
    {
        PolicyAction action = PolicyAction.ERROR;
        String ruleName = null;

        // A false pre-processing hook returns null before the result is touched and without
        // calling postProcessOutcome.
        if (!preProcessOutcome())
            return null;

        // Only the last fired rule decides: with firedRules [A, B] the outcome comes from B,
        // although setFiredRules still records "A,B".
        if (firedRules.size() > 0)
            ruleName = (String) firedRules.get(firedRules.size() - 1);

        if (ruleName != null)
        {
            String mappedOutcome = getMappedOutcome(ruleName);
            // Action code and action both come from the same mapped outcome string, so an unmapped
            // rule gives ERROR for both.
            setActionCode(mappedOutcome);
            action = getPolicyAction(mappedOutcome);
            addPolicyExtensions(result, ruleName);
            addPolicyCredentials(ruleName);
            addClientFacts(result);
            result.setFiredRuleName(ruleName);
            setFiredRules(result);
        }
        else
        {
            // With no fired rule the action code is NONE while the action set below stays ERROR.
            result.setActionCode(ActionCode.NONE);
            result.setFiredRuleName(NO_RULE_FIRED);
        }

        if (includeScore){
            // The score is computed after the rule-based fields are set.
            result.setRiskScore(assignScore());
        }

        result.setAction(action);

        // The post-processing hook runs only after the action is set, on the fully built result.
        postProcessOutcome();
        return result;
    }

    protected abstract boolean preProcessOutcome();

    protected abstract void postProcessOutcome();

    /**
     * An IllegalStateException from the conversion is logged and leaves the result's previous
     * action code in place.
     */
    private void setActionCode(String mappedOutcome) {
        try {
            ActionCode actionCode = ActionCode.fromString(mappedOutcome);
            result.setActionCode(actionCode);
        } catch (IllegalStateException e) {
            logger.error("Illegal value for Mapped Outcome");
        }
    }

    /**
     * Any other object in outcome is logged and skipped, not added.
     */
    protected void addClientFacts(PolicyResult policyResult) {
        if (outcome != null) {
            for (Object outcomeObj : outcome) {
                if (outcomeObj instanceof ClientFact) {
                    ClientFact fact = (ClientFact) outcomeObj;
                    ((PolicyResultImpl) policyResult).addFact(fact);
                } else {
                    logger.warn("Only ClientFact objects may be added by rules");
                }
            }
        }
    }

    /**
     * Every configured extension whose rule names contain the fired rule contributes, so several
     * matches each add their facts.
     */
    private void addPolicyExtensions(PolicyResult result, String ruleName)
    {
        if ((ruleName == null) || (extMgr == null))
        {
            return;
        }
        // list of policy extensions configured. Need to find the one associated with the fired rule
        ArrayList extensions = (ArrayList) extMgr.getExtensions();

        if (extensions == null)
        {
            return;
        }
        for (Object extensionObj : extensions)
        {
            PolicyExtension extension = (PolicyExtension) extensionObj;
            if (extension != null)
            {

                List ruleNames = extension.getRuleNames();
                if (ruleNames != null && ruleNames.contains(ruleName))
                {
                    addUserValues(result, extension);
                }
            }
        }
    }

    private void addUserValues(PolicyResult result, PolicyExtension extension)
    {
        // A null user-value list adds nothing, not even the monitor fact.
        ArrayList extVals = (ArrayList) extension.getUserValues();
        if (extVals != null)
        {
            // is the "monitor" string there?  If it is then send the ClientFact
            if (extVals.contains(MONITOR))
            {
                // Added in addition to the list fact, only when the values contain the MONITOR
                // string.
                ClientFact monfact = new ClientFactImpl("MONITOR_FACT");
                ((PolicyResultImpl) result).addFact(monfact);
            }

            // create and serialize a "list" of attributes to send with the message
            ClientListFact listfact = new ClientListFact("unmapped.policy_extension", extVals);

            StringWriter writer = new StringWriter();
            TerminationForensicWriter fw = new TerminationForensicWriter(writer);
            try
            {
                // A write failure is only logged; the list fact is added to the result either way.
                listfact.write(fw);
            }
            catch (Exception e)
            {
                logger.error(e);
            }
            ((PolicyResultImpl) result).addFact(listfact);
            if (logger.isDebugEnabled())
            {
                // Built only at debug level; each value is followed by a comma.
                StringBuilder sb = new StringBuilder(80);
                for (Object extVal : extVals)
                    sb.append(extVal).append(",");
                logger.debug(sb.toString());
            }
        }
    }

    private void addPolicyCredentials(String ruleName)
    {
        // Check if anything to do and bail out if we don't have a rule
        // Get our credentials
        if ((ruleName == null) || (policyCredMgr == null))
        {
            return;
        }
        // Each credential set whose rule names contain the fired rule calls addAcsps, so required
        // ACSPs from several sets add up in the result.
        ArrayList acspSets = (ArrayList) policyCredMgr.getAcspSets();
        if (acspSets == null)
        {
            return;
        }
        for (Object acspSet : acspSets)
        {
            CredentialSet credSet = (CredentialSet) acspSet;
            if (credSet != null)
            {
                List ruleNames = credSet.getRuleNames();
                if (ruleNames != null && ruleNames.contains(ruleName))
                {
                    addAcsps(credSet);
                }
            }
        }

    }

    private void addAcsps(CredentialSet credSet)
    {
        try
        {
            // A failure of any kind for one credential set, errors included, is logged and
            // swallowed so the remaining sets and the rest of getOutcome still run.
            ArrayList<String> configAcsps = (ArrayList<String>) credSet.getAcsps();
            addPolicyCredentials(result, configAcsps, credSet);
        }
        catch (Throwable e) // catch everything, errors included
        {
            logger.error("Failed to add required acsps because: " + e, e);
        }
    }
}
