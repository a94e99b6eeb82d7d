/*
 * Drives ConfigTool's command line end to end. A helper sets the action and its arguments as
 * system properties, puts a password line and any answers on standard input, and calls main with
 * the test bootstrap. One test saves the shipped tree under a run-unique name, writes it out to
 * files, edits one value, updates the stored tree from those files and deletes it. The class
 * teardown deletes that tree again in case a step failed first. The other tests package a group
 * with the Ant task, or expect the build to fail for an unknown space.
 */
package com.taldania.config.admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldania.config.ConfigUtils;
import com.taldania.config.PassMarkConfigTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.junit.AfterClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command line of ConfigTool as a user runs it: main with a bootstrap file
 * (src/test/resources/configtool/bootstrap.xml, the action and its arguments from system
 * properties), the database password typed on the standard input; and the Ant task's package.
 */
public class ConfigToolTest {

    private static final String TREE = "tool-" + Long.toString(System.currentTimeMillis(), 36);
    private static final String SOURCE = "src/main/resources/PMRoot";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @AfterClass
    public static void removeTree() {
        // left behind only when the test failed before "delete"
        ConfigTool.delete(null, TREE);
    }

    /** Runs ConfigTool.main on the test bootstrap; the input starts with the password line. */
    private static void configTool(String action, String source, File output, String answers) {
        System.setProperty("configtool.action", action);
        System.setProperty("configtool.tree", TREE);
        // Empty strings stand for an absent source or output, because System.setProperty rejects a
        // null value.
        System.setProperty("configtool.source", source == null ? "" : source);
        System.setProperty("configtool.output", output == null ? "" : output.getPath());
        InputStream in = System.in;
        // Standard input is replaced before main reads the password and is restored in finally,
        // even when main throws.
        System.setIn(new ByteArrayInputStream(("secret\n" + answers).getBytes()));
        try {
            ConfigTool.main(new String[] {"configtool/bootstrap.xml"});
        } finally {
            System.setIn(in);
        }
    }

    private static String read(File file) throws Exception {
        // Reads as UTF-8, the same charset the edited file is written back in.
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void treeIsSavedWrittenOutUpdatedAndDeleted() throws Exception {
        configTool("save", SOURCE, null, "");
        assertTrue(ConfigTool.allTrees().contains(TREE));

        File out = folder.newFolder("out");
        configTool("tofile", null, out, "");
        // Byte equality shows that a non-XML resource comes back out unchanged.
        assertArrayEquals(Files.readAllBytes(new File(SOURCE, "latlon.model").toPath()),
                Files.readAllBytes(new File(out, "latlon.model").toPath()));
        File orgFile = new File(out, "Org1/org.xml");
        assertTrue(read(orgFile).contains("name=\"tokenLength\" value=\"8\""));
        assertTrue(read(new File(out, "Org1/Group1/group.xml")).contains("id=\"deviceManagementLabel\""));

        // the written tree, changed, goes back in with "y" to every definition
        Files.write(orgFile.toPath(), read(orgFile).replace("value=\"8\"", "value=\"7\"").getBytes("UTF-8"));
        StringBuffer yes = new StringBuffer();
        // Supplies 500 "y" lines so that the prompts the update asks, one per definition, never
        // run out of answers.
        for (int i = 0; i < 500; i++) {
            yes.append("y\n");
        }
        configTool("update", out.getPath(), null, yes.toString());
        // The stored value read back from the database shows that the update wrote the edited 7.
        assertTrue(ConfigUtils.getConfigSpaceTreeFromDB(TREE).getConfigSpace("PMRoot/Org1")
                .getConfigDefinition("tokenConfiguration", null).getConfigValue().getValue()
                .contains("name=\"tokenLength\" value=\"7\""));

        configTool("delete", null, null, "");
        // On success the tree is already gone here, so the teardown's delete finds nothing.
        assertFalse(ConfigTool.allTrees().contains(TREE));
    }

    @Test
    public void antTaskPackagesAGroupWithWhatItInherits() throws Exception {
        File out = folder.newFolder("package");
        PassMarkConfigTask task = new PassMarkConfigTask();
        task.setSrcDirectory(new File(SOURCE));
        task.setDestDirectory(out);
        // Packages the group space. Its credentials.xml carries Org1's token length of 8, which
        // the group inherits, and the group's own device label.
        task.setPackageName("PMRoot/Org1/Group1");
        // Only the named resource is copied. nonHTML.st is left out, and no subfolder such as Org1
        // is created.
        task.setResources("token.st");
        task.execute();

        String credentials = read(new File(out, "credentials.xml"));
        assertTrue(credentials.contains("name=\"tokenLength\" value=\"8\""));
        assertTrue(credentials.contains("Group1 device"));
        assertTrue(new File(out, "token.st").isFile());
        assertFalse(new File(out, "nonHTML.st").exists());
        assertFalse(new File(out, "Org1").exists());
    }

    @Test(expected = BuildException.class)
    public void antTaskFailsTheBuildForASpaceNotInTheTree() {
        PassMarkConfigTask task = new PassMarkConfigTask();
        task.setSrcDirectory(new File(SOURCE));
        task.setDestDirectory(folder.getRoot());
        // Org9/G9 is not in the source tree, so execute throws BuildException.
        task.setPackageName("PMRoot/Org9/G9");
        task.execute();
    }
}
