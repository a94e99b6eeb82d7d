/*
 * Works with config trees kept in the database. Two copies of the shipped PMRoot tree are saved
 * under run-unique names, with Org1's token length set to 5 in the second, and both are deleted
 * after the class. The main test loads one tree, edits its stored value, reloads it through the
 * PMConfigControl MBean, switches to the other tree and then reloads from files. The other tests
 * check that a failed reload or an unknown name leaves the active tree in place. Each test loads
 * TREE itself, since a test may leave a different tree active.
 */
package com.taldania.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldania.config.admin.ConfigTool;
import com.taldania.config.admin.ConfigToolLite;
import com.taldania.config.bean.ConfigDefinition;
import com.taldania.config.bean.ConfigSpace;
import com.taldania.config.configmanager.ConfigImpl;
import com.taldania.config.lookup.ConfigLookupManager;
import com.rsa.csd.api.GroupKey;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserName;
import com.rsa.csd.mcf.acsp.oob.util.TokenConfig;

import java.lang.management.ManagementFactory;
import java.util.concurrent.FutureTask;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The config tree stored in the database (by ConfigTool save) is loaded at the start, looked up per
 * org, group and user, changed in the database and reloaded through the PMConfigControl MBean of the
 * host context, replaced by another stored tree, and reloaded from files by ConfigToolLite.
 */
public class StoredTreeReloadTest {

    /**
     * A base-36 timestamp suffix keeps this run's tree names apart from those of other runs that
     * share the database.
     */
    private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
    private static final String TREE = "reload-a-" + RUN;
    private static final String OTHER_TREE = "reload-b-" + RUN;

    private static ClassPathXmlApplicationContext host;
    private static final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    private static ObjectName control;

    @BeforeClass
    public static void storeTwoTrees() throws Exception {
        ConfigTool.enableReload();
        // The host context is started before the trees are saved. The MBean later addressed by its
        // ObjectName belongs to this context.
        host = new ClassPathXmlApplicationContext("applicationContext.xml");
        assertTrue(ConfigTool.save(null, "src/main/resources/PMRoot", TREE, null));
        assertTrue(ConfigTool.save(null, "src/main/resources/PMRoot", OTHER_TREE, null));
        // Only OTHER_TREE is changed, so switching to it shows up as a token length of 5 for Org1.
        setStoredTokenLength(OTHER_TREE, 5);
        control = new ObjectName("com.taldania.config:type=PMConfigControl");
    }

    @AfterClass
    public static void removeTrees() {
        ConfigTool.delete(null, TREE);
        ConfigTool.delete(null, OTHER_TREE);
        host.close();
        ConfigTool.enableReload();
    }

    @Test
    public void storedTreeIsLoadedReloadedAndReplaced() throws Exception {
        assertTrue(ConfigTool.load(null, "false", null, null, TREE, null, null, null));
        assertEquals(TREE, ConfigTool.identify());
        ConfigLookupManager lookups = PassMarkSystemFactory.getInstance().getConfigLookupManager();
        // The root defines 6. Org1 gives 8, and the group and user under Org1 see that 8.
        assertEquals(6, tokenLength(lookups.getConfigLookup()));
        assertEquals(8, tokenLength(lookups.getConfigLookup(new GroupKey(new GroupName("Group1"), new OrgName("Org1")))));
        assertEquals(8, tokenLength(lookups.getConfigLookup(new UserKey(new UserName("someone"), new OrgName("Org1")))));

        // These settings make the MBean's reload read the database rather than a local resource
        // directory.
        server.setAttribute(control, new Attribute("LoadLocalConfigsOnly", "false"));
        server.setAttribute(control, new Attribute("LocalResourceDir", null));

        // The value is changed only in the database, and the reload must pick it up, so Org1 then
        // returns 7.
        setStoredTokenLength(TREE, 7);
        assertEquals("The active ConfigSpaceTree was successfully reloaded.", invoke("reload"));
        assertEquals(7, tokenLength(lookups.getConfigLookup(new OrgName("Org1"))));

        // replace takes no arguments, so the target tree is given as an attribute first.
        server.setAttribute(control, new Attribute("ConfigTreeName", OTHER_TREE));
        assertEquals("The active ConfigSpaceTree was successfully switched to " + OTHER_TREE, invoke("replace"));
        assertEquals(OTHER_TREE, ConfigTool.identify());
        assertEquals(5, tokenLength(lookups.getConfigLookup(new OrgName("Org1"))));

        // The reload comes from the PMRoot files, whose Org1 value is 8, replacing the stored
        // tree's 5.
        assertTrue(ConfigToolLite.reload("PMRoot", true));
        assertEquals(8, tokenLength(lookups.getConfigLookup(new OrgName("Org1"))));
    }

    /** A reload that fails answers so over JMX, and the tree stays. */
    @Test
    public void failedReloadIsReportedAsFailed() throws Exception {
        assertTrue(ConfigTool.load(null, "false", null, null, TREE, null, null, null));
        String active = ConfigTool.identify();
        // Local-only loading from a directory that does not exist makes the reload fail.
        server.setAttribute(control, new Attribute("LoadLocalConfigsOnly", "true"));
        server.setAttribute(control, new Attribute("LocalResourceDir", "target/no-such-dir"));
        assertTrue(((String) invoke("reload")).startsWith("Reloading of the active ConfigSpaceTree failed"));
        assertEquals(active, ConfigTool.identify());
    }

    /** A tree name stored nowhere is refused by replace and load, and the active tree stays. */
    @Test
    public void treeNameStoredNowhereIsRefused() throws Exception {
        assertTrue(ConfigTool.load(null, "false", null, null, TREE, null, null, null));
        String active = ConfigTool.identify();
        ConfigLookupManager lookups = PassMarkSystemFactory.getInstance().getConfigLookupManager();
        int tokenLength = tokenLength(lookups.getConfigLookup(new OrgName("Org1")));
        // A refused replace must leave the loaded tree and its values exactly as they were, which
        // the last two assertions check.
        assertFalse(ConfigTool.replace("none-" + RUN, "false", null, null));
        // enableReload is called again before the next load attempt, as it is before every load in
        // these tests.
        ConfigTool.enableReload();
        assertFalse(ConfigTool.load(null, "false", null, null, "none-" + RUN, null, null, null));
        assertEquals(active, ConfigTool.identify());
        assertEquals(tokenLength, tokenLength(lookups.getConfigLookup(new OrgName("Org1"))));
    }

    /**
     * Invokes an operation of the MBean as a JMX connection thread of a servlet container does: with
     * a context class loader that can't see the application's classes.
     */
    private static Object invoke(final String operation) throws Exception {
        // The MBean call runs on its own thread. get waits for it and rethrows any failure wrapped
        // in an ExecutionException.
        FutureTask<Object> call = new FutureTask<Object>(() -> server.invoke(control, operation, null, null));
        Thread thread = new Thread(call);
        thread.setContextClassLoader(ClassLoader.getSystemClassLoader().getParent());
        thread.start();
        return call.get();
    }

    /** Changes the token length of Org1 in a stored tree through the admin API. */
    private static void setStoredTokenLength(String tree, int length) throws Exception {
        // Reads the stored tree back, edits Org1's tokenConfiguration XML and writes only that one
        // definition back.
        ConfigSpace org = ConfigUtils.getConfigSpaceTreeFromDB(tree).getConfigSpace("PMRoot/Org1");
        ConfigDefinition token = org.getConfigDefinition("tokenConfiguration", null);
        // replaceFirst changes only the first tokenLength attribute. For example, value="8" with
        // length 7 becomes value="7".
        token.setConfigValue(token.getConfigValue().getValue().replaceFirst(
                "name=\"tokenLength\" value=\"\\d+\"", "name=\"tokenLength\" value=\"" + length + "\""));
        new ConfigImpl().updateConfigDefinition(tree, org, token);
    }

    private static int tokenLength(com.taldania.config.lookup.ConfigLookup lookup) throws Exception {
        // If the bean is missing, lookupObject returns the null default and getTokenLength throws
        // a NullPointerException.
        return ((TokenConfig) lookup.lookupObject("tokenConfiguration", null)).getTokenLength();
    }
}
