/*
 * Runs Validator.validate on form maps in three settings: against rule text held in a ConfigSpace
 * the test builds, against forms of the shipped config tree through the started engine, and
 * against blacklist rules backed by the tree's PhraseManager. Another test captures and checks the
 * output of Validator.main. Each result is compared as the list of its error keys.
 */
package com.taldania.validator;

import static org.junit.Assert.assertEquals;

import com.taldania.config.bean.ConfigDefinition;
import com.taldania.config.bean.ConfigSpace;
import com.taldania.config.lookup.ConfigLookup;
import com.taldania.phrase.PhraseManager;
import com.rsa.csd.api.GroupKey;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.example.Engine;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;

/**
 * A form validated with the rule file signup.properties from a config space; the forms of the
 * shipped config tree through the started engine; the profanity rules; the regex tester.
 */
public class ValidatorTest {
    /**
     * Rules in properties form: props lists the fields in checking order, and "pin+pin2" names a
     * pair checked with equal whose error uses the global key pins_differ.
     */
    private static final String RULES = "props=username,age,zip,pin+pin2\n"
            + "default.filters=trim,compresswhitespace\n"
            + "username.validators=required,alphanumeric\n"
            + "age.validators=integerrange\n"
            + "age.integerrange=18,99\n"
            + "zip.validators=zip5\n"
            + "zip.zip5=[0-9]{5}\n"
            + "pin+pin2.validators=equal\n"
            + "pin+pin2.equal.globalerrorkey=pins_differ\n";

    @BeforeClass
    public static void start() {
        Engine.start();
    }

    @AfterClass
    public static void stop() {
        Engine.stop();
    }

    @Test
    public void filtersTheFormThenReportsEachBrokenRule() throws Exception {
        ConfigSpace space = space("signup.properties", RULES);

        // After trim and compresswhitespace the username is "Bob Smith!" and fails alphanumeric on
        // the "!". The age 17 is below 18 and "9021" has four digits. The differing pins report
        // pins_differ twice, and the errors follow the order of props.
        Map form = form("  Bob   Smith! ", "17", "9021", "1234", "4321");
        assertEquals("[username.alphanumeric.message, age.integerrange.message, zip.zip5.message, pins_differ, pins_differ]",
                keys(Validator.validate("signup", form, space, null)));
        // Filters change the form map in place.
        assertEquals("Bob Smith!", form.get("username"));

        // Passes at the edges: 18 is the inclusive lower limit of integerrange, and alphanumeric
        // accepts the space in "Bob Smith".
        assertEquals("[]", keys(Validator.validate("signup", form(" Bob Smith", "18", "90210", "1234", "1234"), space, null)));
    }

    /** The user form of the shipped tree, as a user of Org1/Group1 is created and enrolled. */
    @Test
    public void validatesTheUserFormOfTheTree() throws Exception {
        ConfigLookup group1 = PassMarkSystemFactory.getInstance().getConfigLookupManager()
                .getConfigLookup(new GroupKey(new GroupName("Group1"), new OrgName("Org1")));

        Map form = new HashMap();
        form.put("username", " bob<script> ");
        form.put("answer", "  my   first  dog ");
        // Only the username fails: trimming keeps the "<script>" that illegalchars rejects, while
        // the answer is merely whitespace-filtered.
        assertEquals("[username.illegalchars.message]", keys(Validator.validate("validate.rsaUser", form, group1, null)));
        assertEquals("bob<script>", form.get("username"));
        assertEquals("my first dog", form.get("answer"));

        form.put("username", "bob");
        assertEquals("[]", keys(Validator.validate("validate.rsaUser", form, group1, null)));
    }

    /** blacklist and strictBlacklist ask the PhraseManager of the lookup (here the tree's, with its word list). */
    @Test
    public void blacklistRulesAskThePhraseManagerOfTheLookup() throws Exception {
        ConfigSpace space = space("nickname.properties", "props=nick,motto\n"
                + "nick.validators=blacklist\nmotto.validators=strictBlacklist\n");
        // The ConfigSpace looks up "PhraseManager" in its application context, so the tree's
        // instance is registered there; a GenericApplicationContext must be refreshed before it
        // hands out beans.
        GenericApplicationContext beans = new GenericApplicationContext();
        beans.getBeanFactory().registerSingleton("PhraseManager", PassMarkSystemFactory.getInstance()
                .getConfigLookupManager().getConfigLookup().lookupObject("PhraseManager", null));
        beans.refresh();
        space.setApplicationContext(beans);

        Map form = new HashMap();
        form.put("nick", "damn 'river'");
        form.put("motto", "calm river");
        // blacklist finds the whole word "damn" despite the quotes, and strictBlacklist passes
        // "calm river".
        assertEquals("[nick.blacklist.message]", keys(Validator.validate("nickname", form, space, null)));
        form.put("nick", "damnation");
        form.put("motto", "damnation");
        // "damnation" passes the whole-word blacklist but contains "damn" as a substring, which
        // strictBlacklist rejects.
        assertEquals("[motto.strictBlacklist.message]", keys(Validator.validate("nickname", form, space, null)));
    }

    @Test
    public void mainTellsWhichStringsMatchTheExpression() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The finally block restores System.out even if main throws, so later tests still print
        // normally.
        System.setOut(new PrintStream(printed, true));
        try {
            Validator.main(new String[] {"[0-9]{3}", "123", "12a"});
        } finally {
            System.setOut(out);
        }
        // Carriage returns are dropped so the expected text holds whatever line separator println
        // uses.
        assertEquals("RE is -->[0-9]{3}<--\n123 is valid\n12a is invalid\n", printed.toString().replace("\r", ""));
    }

    private static ConfigSpace space(String ruleFile, String rules) throws Exception {
        ConfigSpace space = new ConfigSpace();
        ConfigDefinition definition = new ConfigDefinition();
        // validate("signup", ...) finds these rules under the name "signup.properties" given here.
        definition.setConfigName(ruleFile);
        definition.setConfigValue(rules);
        space.addConfigDefinition(definition);
        return space;
    }

    private static Map form(String username, String age, String zip, String pin, String pin2) {
        Map form = new HashMap();
        form.put("username", username);
        form.put("age", age);
        form.put("zip", zip);
        form.put("pin", pin);
        form.put("pin2", pin2);
        return form;
    }

    /**
     * List.toString yields "[a, b]", or "[]" when there are no errors.
     */
    private static String keys(List errors) {
        List keys = new ArrayList();
        for (Iterator i = errors.iterator(); i.hasNext();) {
            keys.add(((Validator.Error) i.next()).getErrorKey());
        }
        return keys.toString();
    }
}
