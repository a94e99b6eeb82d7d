package com.rsa.csd.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.taldania.api.PolicyResult;
import com.taldania.config.lookup.ConfigLookupManager;
import com.taldania.utils.AppContext;
import com.rsa.csd.api.GroupKey;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.policy.ActionCode;
import com.rsa.csd.mcf.acsp.oob.util.TokenConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The engine's start as the web application and SignInExample do it: the host context, then
 * ConfigTool.load of the shipped PMRoot tree (without the database), then the system answering.
 */
public class StartTest {

    /**
     * Kept so a test can compare the host context's beans with what AppContext resolves.
     */
    private static ClassPathXmlApplicationContext host;

    @BeforeClass
    public static void start() {
        // One host for the whole class; the tests share its loaded tree.
        host = Engine.start();
    }

    @AfterClass
    public static void stop() {
        Engine.stop();
    }

    /** Each space sees its own definitions, its parents' and the host context's beans. */
    @Test
    public void spacesInheritAndSeeTheHost() throws Exception {
        ConfigLookupManager lookups = PassMarkSystemFactory.getInstance().getConfigLookupManager();
        GroupKey group1 = new GroupKey(new GroupName("Group1"), new OrgName("Org1"));
        // The root space gives a token length of 6. Group1 of Org1 overrides it with 8.
        assertEquals(6, ((TokenConfig) lookups.getConfigLookup().lookupObject("tokenConfiguration", null)).getTokenLength());
        assertEquals(8, ((TokenConfig) lookups.getConfigLookup(group1).lookupObject("tokenConfiguration", null)).getTokenLength());
        // Group1 defines no policyFactory of its own, so it gets the very instance of its parent,
        // not another one.
        assertSame(lookups.getConfigLookup().lookupObject("policyFactory", null),
                lookups.getConfigLookup(group1).lookupObject("policyFactory", null));
        // AppContext must reach the host context's beans, down to the same sessionFactory
        // instance.
        assertSame(host.getBean("sessionFactory"), AppContext.getOptionalBean("sessionFactory"));
    }

    /** A user new to the system signs in from a new device: low risk, allowed. */
    @Test
    public void signsInANewUser() throws Exception {
        // The time in the name makes a user new to the system even though the database keeps users
        // from earlier runs.
        PolicyResult result = SignInExample.signIn(PassMarkSystemFactory.getInstance(),
                "start" + System.currentTimeMillis(), "Org1", "Group1", "127.0.0.1");
        assertEquals(ActionCode.ALLOW, result.getActionCode());
    }
}
