package com.taldania.config;

import static org.junit.Assert.assertEquals;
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

    private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
    private static final String TREE = "reload-a-" + RUN;
    private static final String OTHER_TREE = "reload-b-" + RUN;

    private static ClassPathXmlApplicationContext host;

    @BeforeClass
    public static void storeTwoTrees() throws Exception {
        ConfigTool.enableReload();
        host = new ClassPathXmlApplicationContext("applicationContext.xml");
        assertTrue(ConfigTool.save(null, "src/main/resources/PMRoot", TREE, null));
        assertTrue(ConfigTool.save(null, "src/main/resources/PMRoot", OTHER_TREE, null));
        setStoredTokenLength(OTHER_TREE, 5);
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
        assertEquals(6, tokenLength(lookups.getConfigLookup()));
        assertEquals(8, tokenLength(lookups.getConfigLookup(new GroupKey(new GroupName("Group1"), new OrgName("Org1")))));
        assertEquals(8, tokenLength(lookups.getConfigLookup(new UserKey(new UserName("someone"), new OrgName("Org1")))));

        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName control = new ObjectName("com.taldania.config:type=PMConfigControl");
        server.setAttribute(control, new Attribute("LoadLocalConfigsOnly", "false"));
        server.setAttribute(control, new Attribute("LocalResourceDir", null));

        setStoredTokenLength(TREE, 7);
        assertEquals("The active ConfigSpaceTree was successfully reloaded.", server.invoke(control, "reload", null, null));
        assertEquals(7, tokenLength(lookups.getConfigLookup(new OrgName("Org1"))));

        server.setAttribute(control, new Attribute("ConfigTreeName", OTHER_TREE));
        server.invoke(control, "replace", null, null);
        assertEquals(OTHER_TREE, ConfigTool.identify());
        assertEquals(5, tokenLength(lookups.getConfigLookup(new OrgName("Org1"))));

        assertTrue(ConfigToolLite.reload("PMRoot", true));
        assertEquals(8, tokenLength(lookups.getConfigLookup(new OrgName("Org1"))));
    }

    /** Changes the token length of Org1 in a stored tree through the admin API. */
    private static void setStoredTokenLength(String tree, int length) throws Exception {
        ConfigSpace org = ConfigUtils.getConfigSpaceTreeFromDB(tree).getConfigSpace("PMRoot/Org1");
        ConfigDefinition token = org.getConfigDefinition("tokenConfiguration", null);
        token.setConfigValue(token.getConfigValue().getValue().replaceFirst(
                "name=\"tokenLength\" value=\"\\d+\"", "name=\"tokenLength\" value=\"" + length + "\""));
        new ConfigImpl().updateConfigDefinition(tree, org, token);
    }

    private static int tokenLength(com.taldania.config.lookup.ConfigLookup lookup) throws Exception {
        return ((TokenConfig) lookup.lookupObject("tokenConfiguration", null)).getTokenLength();
    }
}
