package com.rsa.csd.forensic.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taldania.api.PolicyResult;
import com.taldania.config.admin.ConfigTool;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.policy.ActionCode;
import com.rsa.csd.cache.CacheWrapper;
import com.rsa.csd.example.SignInExample;
import com.rsa.unified.entities.policymanager.enums.Action;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;

/**
 * The external policy manager: the engine started as Engine.start() does it, with a host whose
 * policyEngineManagerWrapper chooses the manager (src/main/resources/policymanager/external.xml,
 * Org1's policy Org1.drl), and the host's PolicyEngineOnlineUpdater refreshing it.
 */
public class PolicyManagerTest {

    private static ClassPathXmlApplicationContext host;

    @BeforeClass
    public static void start() {
        ConfigTool.enableReload();
        // external.xml comes after applicationContext.xml, so by Spring's rule a bean it defines
        // under a name already used replaces the earlier definition.
        host = new ClassPathXmlApplicationContext("applicationContext.xml", "policymanager/external.xml");
        // The config must load before any test runs; a false result stops the class here rather
        // than inside a sign-in.
        assertTrue(ConfigTool.load(null, "true", null, "PMRoot", "PMDefaultConfigs", null, null, null));
    }

    @AfterClass
    public static void stop() {
        host.close();
        ConfigTool.enableReload();
    }

    /** A sign-in is decided by the highest-salience production rule of the org's policy. */
    @Test
    public void signInDecidedByTheOrgPolicy() throws Exception {
        PolicyResult result = SignInExample.signIn(PassMarkSystemFactory.getInstance(),
                "pm" + System.nanoTime(), "Org1", "Group1", "127.0.0.1");
        assertEquals(ActionCode.REVIEW, result.getActionCode());
        assertEquals("reviewSignIn", result.getFiredRuleName());
        // All fired rules, the deciding one first.
        assertEquals("reviewSignIn,allowSignIn", result.getFiredRules());
        assertEquals(Action.ActionOutcome.ON_FAILURE, result.getActionOutcomeForCaseCreation());
        // the user has no question yet: the credential is missing
        assertTrue(result.getRequiredAcspList().isCredentialsMissing());
        assertTrue(result.hasFact("SCORE_BAND_FACT"));

        // The test rule's decision is reported apart and does not change the action above: DENY
        // here, REVIEW there.
        assertEquals("denySignInTest", result.getTestFiredRuleName());
        assertEquals(ActionCode.DENY, result.getTestActionCode());
        assertEquals(Action.ActionOutcome.ANY, result.getTestActionOutcomeForCaseCreation());
    }

    /** A changed policy is compiled again by the updater, which then flushes the caches. */
    @Test
    public void updaterRecompilesAChangedPolicy() throws Exception {
        CacheWrapper<String, String> eventTypes = host.getBean("customEventTypeCacheWrapper", CacheWrapper.class);
        CacheWrapper<String, String> facts = host.getBean("factMetaDataCacheWrapper", CacheWrapper.class);
        eventTypes.put("PAYMENT_X", "cached");
        facts.put("customFact1", "cached");

        File policy = new ClassPathResource("policymanager/Org1.drl").getFile();
        // The new time must lie after the old one even when the clock is behind the file: with a
        // file time 5 s ahead, now would not move it, but old + 1000 ms does.
        assertTrue(policy.setLastModified(Math.max(System.currentTimeMillis(), policy.lastModified() + 1000)));

        // Waits up to 15 s in 100 ms steps, at most 150 checks.
        long deadline = System.currentTimeMillis() + 15000;
        while ((eventTypes.get("PAYMENT_X") != null || facts.get("customFact1") != null)
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertNull(eventTypes.get("PAYMENT_X"));
        assertNull(facts.get("customFact1"));
    }
}
