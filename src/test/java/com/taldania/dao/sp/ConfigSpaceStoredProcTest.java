/*
 * Round-trips a one-space config tree through the stored-procedure DAO. It saves a tree holding
 * one definition and reads it back into a fresh tree. It then replaces one definition, adds
 * another, deletes one and clears the tree. The host context is started once so the DAO has its
 * database connections. The tree name is unique per run, and the tree is removed at the end only
 * if every earlier step passed.
 */
package com.taldania.dao.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldania.config.bean.ConfigDefinition;
import com.taldania.config.bean.ConfigSpace;
import com.taldania.config.bean.ConfigSpaceTree;
import com.taldania.dao.api.DAOConfigSpace;
import com.taldania.dao.api.DAOFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The config store: the stored-procedure DAO of DAOFactory ("ConfigSpace") calling the PostgreSQL
 * functions of db/schema.sql, through the connections of the host context (applicationContext.xml).
 */
public class ConfigSpaceStoredProcTest {

    private static final String TREE = "test-tree-" + Long.toString(System.currentTimeMillis(), 36);

    @BeforeClass
    public static void startHostContext() {
        // The context is started for its side effects and is neither kept nor closed.
        new ClassPathXmlApplicationContext("applicationContext.xml");
    }

    /**
     * Fills a new tree object from the stored tree of that name and returns only its PMRoot space.
     */
    private static ConfigSpace readSpace(DAOConfigSpace dao) throws Exception {
        ConfigSpaceTree read = new ConfigSpaceTree();
        read.setConfigSpaceTreeName(TREE);
        dao.populateConfigSpaceTree(read);
        return read.getConfigSpace("PMRoot");
    }

    @Test
    public void treeIsSavedReadBackUpdatedAndRemoved() throws Exception {
        DAOConfigSpace dao = (DAOConfigSpace) DAOFactory.getDAO("ConfigSpace");

        ConfigDefinition greeting = new ConfigDefinition();
        greeting.setConfigName("greeting");
        greeting.setDataType("STRING");
        greeting.setConfigValue("hello");
        greeting.setSpaceName("PMRoot");
        greeting.setGroupName("texts");
        ConfigSpace root = new ConfigSpace();
        root.setSpaceName("PMRoot");
        root.addConfigDefinition(greeting);
        ConfigSpaceTree tree = new ConfigSpaceTree();
        tree.setConfigSpaceTreeName(TREE);
        tree.addConfigSpace(root);
        dao.setConfigSpaceTree(tree);

        assertTrue(dao.getConfigTreeNames().contains(TREE));
        ConfigSpace space = readSpace(dao);
        // The overridable flag is never set here, so it must survive storage at whatever value a
        // new space starts with.
        assertEquals(root.getOverRidable(), space.getOverRidable());
        ConfigDefinition read = space.getConfigDefinition("greeting", null);
        assertEquals("hello", read.getConfigValue().getValue());
        assertEquals("texts", read.getGroupName());
        assertEquals("STRING", read.getDataType().toString());
        // The id read back must equal the id the original definition holds after the save.
        assertEquals(greeting.getConfigId(), read.getConfigId());

        // a single definition is replaced in place, another one is added beside it
        greeting.setConfigValue("bye");
        // The definition is replaced by its name, and the call reports true. The result of adding
        // farewell below is not checked.
        assertTrue(dao.setConfigBean(TREE, "PMRoot", greeting));
        ConfigDefinition farewell = new ConfigDefinition();
        farewell.setConfigName("farewell");
        farewell.setConfigValue("ciao");
        dao.setConfigBean(TREE, "PMRoot", farewell);
        space = readSpace(dao);
        assertEquals("bye", space.getConfigDefinition("greeting", null).getConfigValue().getValue());
        assertEquals("ciao", space.getConfigDefinition("farewell", null).getConfigValue().getValue());
        // A definition carrying only a name serves as the key for getConfigBean.
        ConfigDefinition asked = new ConfigDefinition();
        asked.setConfigName("greeting");
        assertEquals("bye", dao.getConfigBean(TREE, "PMRoot", asked).getConfigValue().getValue());

        dao.deleteConfigDefinitionValue(TREE, "PMRoot", "farewell");
        // After the delete, the definition is absent on the next full read.
        assertEquals(null, readSpace(dao).getConfigDefinition("farewell", null));

        // Clearing the tree, with null as the first argument, removes its name from the listed
        // trees.
        dao.clearConfigSpaceTree(null, TREE);
        assertFalse(dao.getConfigTreeNames().contains(TREE));
    }
}
