/*
 * Loads a small config tree from test resources once for the class and checks how lookups resolve
 * values through the group, org and root spaces and by locale. enableReload is called before the
 * load and again after the class, so this load and a later class's load are both allowed. The
 * tests take their lookups from the one shared manager, and group lookups use the file-system-only
 * variant.
 */
package com.taldania.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldania.config.admin.ConfigTool;
import com.taldania.config.bean.ClassFreeConfigs;
import com.taldania.config.lookup.ConfigLookup;
import com.taldania.config.lookup.ConfigLookupManager;
import com.rsa.csd.api.GroupKey;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkSystemFactory;

import java.io.Reader;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Loads the tree src/test/resources/configtree/PMRoot (root, TestOrg, TestOrg/TestGroup) from
 * files as the start does, and looks configuration up per org, group and locale.
 */
public class ConfigTreeLookupTest {

    private static ConfigLookupManager lookupManager;

    @BeforeClass
    public static void loadTree() throws Exception {
        ConfigTool.enableReload();
        // The load must report success before any lookup is tried. The manager is fetched only
        // afterwards, so it serves this tree.
        assertTrue(ConfigTool.load(null, "true", null, "configtree/PMRoot", "testTree", null, null, null));
        lookupManager = PassMarkSystemFactory.getInstance().getConfigLookupManager();
    }

    @AfterClass
    public static void allowOtherTrees() {
        ConfigTool.enableReload();
    }

    @Test
    public void groupSpaceFindsOwnParentAndLocalizedBeans() throws Exception {
        ConfigLookup group = lookupManager.getConfigLookupFileSysOnly(
                new GroupKey(new GroupName("TestGroup"), new OrgName("TestOrg")));

        assertEquals(20, group.lookupInteger("limit", 0));
        // The group sees the org's greeting, the same value the org lookup returns in the next
        // test.
        assertEquals("hello org", group.lookupString("greeting", null));
        // the root's greeting_fr wins over the org's plain greeting
        assertEquals("bonjour", group.lookupString("greeting", Locale.CANADA_FRENCH, null));
        // A name defined nowhere in the chain yields the caller's default.
        assertEquals("fallback", group.lookupObject("missing", "fallback"));
    }

    @Test
    public void orgLookupResolvesTheOrgSpaceAndUnknownOrgsTheRoot() throws Exception {
        assertEquals("hello org", lookupManager.getConfigLookup(new OrgName("TestOrg")).lookupString("greeting", null));
        // An org with no space in the tree falls back to the root's values.
        assertEquals("hello", lookupManager.getConfigLookup(new OrgName("OtherOrg")).lookupString("greeting", null));
        assertEquals(10, lookupManager.getConfigLookup().lookupInteger("limit", 0));
    }

    @Test
    public void resourcesAreReadWithLocaleAndParentFallback() throws Exception {
        ConfigLookup group = lookupManager.getConfigLookupFileSysOnly(
                new GroupKey(new GroupName("TestGroup"), new OrgName("TestOrg")));

        // The resource is read to the end, so its final newline is part of the expected text.
        assertEquals("root words\n", read(group.lookupReader("words", null)));
        assertEquals("mots\n", read(group.lookupReader("words", Locale.FRENCH, null)));
        // Returns the same French content as the reader above, already read into a String.
        assertEquals("mots\n", group.lookupStringedReader("words", Locale.FRENCH, null));
    }

    @Test
    public void classFreeConfigsReadTheNearestBeanWithDefaults() throws Exception {
        ClassFreeConfigs org = new ClassFreeConfigs("retryConfig", new OrgName("TestOrg"), null);
        // The org's bean gives 5 retries but no label, so the default "none" applies. The root's
        // bean below defines both.
        assertEquals(5, org.getInt("retries", 0));
        assertEquals("none", org.getString("label", "none"));

        ClassFreeConfigs root = new ClassFreeConfigs("retryConfig", (Locale) null);
        assertEquals(3, root.getInt("retries", 0));
        assertEquals("root", root.getString("label", "none"));

        // A bean defined nowhere yields the caller's default of 42.
        assertEquals(42, new ClassFreeConfigs("undefined", new OrgName("TestOrg"), null).getInt("retries", 42));
    }

    /**
     * Reads one char at a time until read returns -1. The reader is not closed here.
     */
    private static String read(Reader reader) throws Exception {
        StringBuffer buffer = new StringBuffer();
        int c;
        while ((c = reader.read()) != -1) {
            buffer.append((char) c);
        }
        return buffer.toString();
    }
}
