package com.taldania.forensic.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldania.config.admin.ConfigTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.AfterClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The offline forensic tools from their main methods, each starting the engine itself
 * (pmBootStrapConfigs.xml and the config tree named by the first argument, here the shipped
 * PMRoot). Their output is their log, configured by the log4j file of the second argument.
 */
public class ForensicVerificationTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @AfterClass
    public static void allowOtherTrees() {
        ConfigTool.enableReload();
    }

    /** A log4j file sending the offline tools' debug lines to the given file. */
    private File log4j(File log) throws Exception {
        File props = dir.newFile("log4j.properties");
        Files.write(props.toPath(), ("log4j.logger.com.taldania.forensic.offline=DEBUG, tool\n"
                + "log4j.logger.com.rsa.csd.api.forensic.facts.calculator=DEBUG, tool\n"
                + "log4j.appender.tool=org.apache.log4j.FileAppender\n"
                + "log4j.appender.tool.File=" + log.getPath() + "\n"
                + "log4j.appender.tool.layout=org.apache.log4j.PatternLayout\n"
                + "log4j.appender.tool.layout.ConversionPattern=%m%n\n").getBytes("UTF-8"));
        return props;
    }

    /** Enrol lines and sign-in lines: "dd MMM yyyy HH:mm:ss| user| device| ip| user-agent=UA". */
    @Test
    public void replaysEnrolAndSignInsThroughTheAnalyzerAndThePolicy() throws Exception {
        File enrol = dir.newFile("enrol.txt");
        Files.write(enrol.toPath(), ("05 Mar 2010 14:22:09| alice| dev1| 203.0.113.10| user-agent=Mozilla/4.0\n"
                + "05 Mar 2010 15:00:00| bob| dev2| 203.0.113.20| user-agent=Opera/9.0\n").getBytes("UTF-8"));
        File signin = dir.newFile("signin.txt");
        Files.write(signin.toPath(), ("06 Mar 2010 09:00:00| alice| dev1| 203.0.113.11| user-agent=Mozilla/4.0\n"
                + "07 Mar 2010 09:00:00| alice| dev1| 203.0.113.12| user-agent=Opera/9.0\n"
                + "08 Mar 2010 09:00:00| bob| dev2| 203.0.113.21| user-agent=Opera/9.0\n").getBytes("UTF-8"));
        File log = new File(dir.getRoot(), "verification.log");

        ForensicVerification.main(new String[] {"PMRoot", log4j(log).getPath(), enrol.getPath(), signin.getPath(), "10"});

        String lines = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        // two enrolments and three sign-ins, each scored and decided; the line that ends alice's
        // sign-ins is bob's first
        assertEquals(lines, 2, lines.split("Processing as Enroll: ", -1).length - 1);
        assertEquals(lines, 3, lines.split("Processing as Signin: ", -1).length - 1);
        assertEquals(lines, 5, lines.split("Decision Engine Output: ALLOW\n", -1).length - 1);
        assertTrue(lines, lines.contains("Forensic Result, Risk = ") && !lines.contains("Risk = -1"));
    }

    /** The predictor map tool prints each risk result setter with its forensic log mnemonic. */
    @Test
    public void predictorMapGivesTheSourceIpItsOwnMnemonic() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            PredictorMapTest.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("setSourceIPDistanceFromPrevious = SIPDFP"));
    }

    /** Arguments: tree, log4j file, number of addresses, first octet or address class. */
    @Test
    public void geoIpValidationSendsAddressesThroughTheAnalyzer() throws Exception {
        StringWriter errors = new StringWriter();
        Logger forensic = Logger.getLogger("com.taldania.forensic");
        WriterAppender appender = new WriterAppender(new PatternLayout("%c %m%n"), errors);
        appender.setThreshold(Level.ERROR);
        forensic.addAppender(appender);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        File log = new File(dir.getRoot(), "geo.log");
        try {
            GeoIpValidation.main(new String[] {"PMRoot", log4j(log).getPath(), "3", "C"});
        } finally {
            System.setOut(out);
            forensic.removeAppender(appender);
        }
        assertEquals(3, GeoIpValidation.passCount);
        assertEquals(0, GeoIpValidation.failCount);
        assertTrue(printed.toString(), printed.toString().contains("Validation completed: 3 passed, 0 failed"));
        // each address went through the geo-IP lookup: the country predictors found their input
        String lines = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(lines, lines.contains("input missing for predictor predictor.sourceIpMovedTooFast")
                && !lines.contains("input missing for predictor predictor.countryOnBlacklist"));
        // the analyzer found its configuration and ran its predictors
        assertEquals("", errors.toString());
    }
}
