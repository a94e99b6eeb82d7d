package com.taldania.forensic.drools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldania.api.PolicyAction;
import com.taldania.api.PolicyResult;
import com.taldania.config.lookup.ConfigLookupManager;
import com.taldania.forensic.ForensicSession;
import com.taldania.forensic.PolicyDecision;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserName;
import com.rsa.csd.api.UserType;
import com.rsa.csd.api.forensic.facts.StringFact;
import com.rsa.csd.api.policy.ActionCode;
import com.rsa.csd.example.Engine;
import com.rsa.csd.facts.FactContainer;
import com.rsa.csd.mcf.acsp.device.payload.DeviceRequest;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Policy decisions as PassMarkPolicyEngineManagerProvider runs them (establish facts, score,
 * execute, outcome), with the factories the shipped config tree PMRoot defines: Drools 2 XML rules
 * for Org2, DRL on Drools 7 at the root (Org1); the score resolution rule and the forensic rule
 * sessions of Org2.
 */
public class PolicyEnginesTest {

    private static ConfigLookupManager lookupManager;

    /** A session of an Org2 user: a Drools 2 decision takes its outcome map and score rule from the user's space. */
    private static String org2Session;

    /** The rules call RuleUtils by name: keep it among the compiled classes. */
    static final Class<?> RULE_HELPERS = RuleUtils.class;

    @BeforeClass
    public static void start() throws Exception {
        Engine.start();
        lookupManager = PassMarkSystemFactory.getInstance().getConfigLookupManager();
        // The session is created inside an engine transaction. Its ID becomes the "id" fact that
        // ties an Org2 decision to the user's space.
        org2Session = Engine.inTransaction(new Callable<String>() {
            public String call() throws Exception {
                DeviceRequest request = new DeviceRequest();
                request.setIpAddress("127.0.0.1");
                // A fresh user name each run, so a persistent user left by an earlier run is never
                // reused.
                return PassMarkSystemFactory.getInstance().createSession(new UserKey(new UserName("pe" + System.nanoTime()),
                        new OrgName("Org2")), UserType.PERSISTENT, request, new GroupName("Group1"), Locale.US).getID();
            }
        });
    }

    @AfterClass
    public static void stop() {
        Engine.stop();
    }

    private static PolicyResult decide(String org, Class<?> engine, FactContainer facts) throws Exception {
        PolicyDecisionFactory factory = (PolicyDecisionFactory) lookupManager.getConfigLookup(
                new OrgName(org)).lookupObject("policyFactory", null);
        // Fails when the config tree gives the org another factory class, so each test knows which
        // engine decided.
        assertEquals(engine, factory.getClass());
        // Same order as the provider: facts first, then the score, then the rules, then the
        // outcome that reads what they fired.
        PolicyDecision decision = factory.create("SESSION_SIGNIN");
        decision.establishFacts(facts);
        decision.assignScore();
        decision.executeRules();
        return decision.getOutcome(true);
    }

    private static FactContainer signIn(int riskScore) throws Exception {
        FactContainer facts = new FactContainer();
        facts.add("engine.eventType", "SESSION_SIGNIN");
        facts.add("engine.riskScore", Integer.valueOf(riskScore));
        return facts;
    }

    private static FactContainer org2SignIn(int riskScore) throws Exception {
        FactContainer facts = signIn(riskScore);
        facts.add("id", org2Session);
        return facts;
    }

    /** The threshold is the factory's application data; the rule's outcome facts reach the result. */
    @Test
    public void drools2RuleSetDecidesWithTheFactoryData() throws Exception {
        // 820 lies above the factory's threshold and 120 below it, so one rule set gives both
        // outcomes.
        PolicyResult review = decide("Org2", PolicyDecisionFactoryDrools.class, org2SignIn(820));
        assertEquals(PolicyAction.REVIEW, review.getAction());
        assertEquals(ActionCode.REVIEW, review.getActionCode());
        assertEquals("reviewHighRisk", review.getFiredRuleName());
        assertEquals(820, review.getRiskScore());
        assertEquals("score 820", review.getFact("REVIEW_REASON").getValue());
        assertTrue(review.hasFact("MONITOR_FACT"));

        PolicyResult allow = decide("Org2", PolicyDecisionFactoryDrools.class, org2SignIn(120));
        assertEquals(PolicyAction.ALLOW, allow.getAction());
        assertEquals("allowLowRisk", allow.getFiredRules());
        // The allowing rule adds no outcome facts, unlike reviewHighRisk.
        assertTrue(allow.getAllFacts().isEmpty());
    }

    /** Every fired DRL rule is recorded; the last to fire decides; none fired gives NONE. */
    @Test
    public void drlPolicyOnDrools7() throws Exception {
        FactContainer blocked = signIn(120);
        // With both inputs, both rules fire. denyBlacklistedIp fires last, so the action is DENY
        // and not ALLOW.
        blocked.add("predictor.policyRiskScore", Integer.valueOf(50));
        blocked.add("predictor.ipOnBlacklist", Boolean.TRUE);
        PolicyResult deny = decide("Org1", PolicyDecisionFactoryDroolsV5.class, blocked);
        assertEquals(PolicyAction.DENY, deny.getAction());
        assertEquals("allowLowRisk,denyBlacklistedIp", deny.getFiredRules());

        // a policy in which no rule fires (the device-recovery rules, given a sign-in) gives NONE
        PolicyDecisionFactoryDroolsV5 recoveryOnly = new PolicyDecisionFactoryDroolsV5();
        recoveryOnly.setMappings(Collections.singletonMap("devicerecovery", "devicerecovery.drl"));
        // A factory built by hand takes the root config lookup before it creates a decision.
        recoveryOnly.accept(lookupManager.getConfigLookup());
        PolicyDecision decision = recoveryOnly.create("SESSION_SIGNIN");
        decision.establishFacts(signIn(120));
        // No score is assigned here; the test checks only the rule name and the action code.
        decision.executeRules();
        PolicyResult none = decision.getOutcome(true);
        assertEquals(AbstractPolicyDecision.NO_RULE_FIRED, none.getFiredRuleName());
        assertEquals(ActionCode.NONE, none.getActionCode());
    }

    /** The exposed score follows adaptiveRiskEngineConfig.resolutionRule, here the lower score. */
    @Test
    public void scoreResolvedByTheConfiguredRule() throws Exception {
        FactContainer facts = org2SignIn(820);
        facts.add("predictor.policyRiskScore", Integer.valueOf(300));
        // The engine score 820 still fires reviewHighRisk; only the exposed score is the resolved
        // 300.
        PolicyResult review = decide("Org2", PolicyDecisionFactoryDrools.class, facts);
        assertEquals("reviewHighRisk", review.getFiredRuleName());
        assertEquals(300, review.getRiskScore());
    }

    /** A forensic session runs the space's rule set over its named facts with the factory's data. */
    @Test
    public void forensicSessionRunsTheRuleSet() throws Exception {
        ForensicSessionFactoryDrools factory = (ForensicSessionFactoryDrools) lookupManager.getConfigLookup(
                new OrgName("Org2")).lookupObject("forensicSessionFactory", null);
        ForensicSession session = factory.newSession();
        session.putFact(new StringFact("country", "FR"));
        session.executeRules();
        assertFalse(session.hasFact("countryWatched"));

        // Same session, same fact name: the re-run with XX sets countryWatched where FR did not.
        session.putFact(new StringFact("country", "XX"));
        session.executeRules();
        assertEquals(Boolean.TRUE, session.getFact("countryWatched").getValue());
    }
}
