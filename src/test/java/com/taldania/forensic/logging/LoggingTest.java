package com.taldania.forensic.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldania.dao.api.DAOFactory;
import com.taldania.utils.AuditLogger;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.example.Engine;
import com.rsa.csd.example.SignInExample;
import com.rsa.csd.utils.MDCLogUtils;
import com.rsa.csd.utils.log.LogUtils;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The forensic, audit and alarm logs of a started engine (log4j.properties, its files put in a
 * directory of this test), forced rolls with header lines, the other appender set-up
 * (src/test/resources/logging/log4j-daily.properties) and the PMLogControl MBean.
 */
public class LoggingTest {

    private static File logs;

    @BeforeClass
    public static void signIn() throws Exception {
        Engine.start();
        // A new directory under target each run, so lines of earlier runs can't satisfy the
        // asserts.
        logs = Files.createTempDirectory(new File("target").toPath(), "logs").toFile();
        // Configured after the engine started and before the sign-in, so the sign-in writes into
        // this directory.
        configure("log4j.properties", logs);
        SignInExample.signIn(PassMarkSystemFactory.getInstance(), "log" + System.nanoTime(), "Org1", "Group1",
                "127.0.0.1");
    }

    @AfterClass
    public static void stop() {
        Engine.stop();
    }

    /**
     * Configures log4j from the given file with ${pm.log.dir} in the given directory, and forces
     * the forensic and audit logs to roll: the loggers force only their first roll in a JVM.
     */
    private static void configure(String configuration, File dir) {
        // Set before configuring, because the properties file resolves ${pm.log.dir} while it is
        // read.
        System.setProperty("pm.log.dir", dir.getPath());
        // Drops the previous appenders, so no log keeps writing into a former directory.
        LogManager.resetConfiguration();
        PropertyConfigurator.configure(LoggingTest.class.getClassLoader().getResource(configuration));
        ForensicLogger.forceRollLogs();
        AuditLogger.forceRollLogs();
    }

    private static List<String> lines(File dir, String name) throws IOException {
        // ISO-8859-1 maps every byte to a char, so no line fails to decode.
        return Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.ISO_8859_1);
    }

    /** The lines of the log and of its rolled files. */
    private static List<String> allLines(File dir, String log) throws IOException {
        List<String> all = new ArrayList<String>();
        for (String name : dir.list()) {
            // The prefix match also takes in the rolled copies of the log.
            if (name.startsWith(log)) {
                all.addAll(lines(dir, name));
            }
        }
        return all;
    }

    private static boolean contains(List<String> lines, String... parts) {
        for (String line : lines) {
            boolean all = true;
            for (String part : parts) {
                // Every part must appear in the same line; lines holding only some of the parts
                // don't count.
                all &= line.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /** A sign-in leaves its forensic, audit and alarm lines; a forced roll starts with headers. */
    @Test
    public void signInLeavesForensicAuditAndAlarmLines() throws Exception {
        assertTrue(contains(allLines(logs, "forensic.log"), "LINE_TYPE=EVENT", "engine.orgId=Org1"));
        assertTrue(contains(allLines(logs, "audit.log"), " RISK_ANALYSIS ", "org=Org1", "POLICY_OUTCOME=ALLOW"));
        // Asking for an unknown DAO name raises the config-error alarm checked next.
        DAOFactory.getDAO("NoSuchDAO");
        assertTrue(contains(lines(logs, "alarm.log"), "CONFIG_ERROR | ", "NoSuchDAO"));

        // the host's LogRoller thread rolls at 23:59:59 as follows: the lines move to a dated file,
        // the new file starts with headers
        boolean rollerRunning = false;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            rollerRunning |= "LogRoller".equals(thread.getName()) && thread.isAlive();
        }
        assertTrue(rollerRunning);
        // The roll the roller would make, forced now with the same header lines.
        LogUtils.forceRollLogs(Logger.getLogger(ForensicLogger.class), LogUtils.getHeaderLines());
        List<String> forensic = lines(logs, "forensic.log");
        assertTrue(forensic.get(0).startsWith("# VERSION="));
        assertTrue(forensic.contains("# ORG=Org1 -> Org1"));
        // The sign-in's event line moved to the rolled file, so the new file holds no event line.
        assertFalse(contains(forensic, "LINE_TYPE=EVENT"));
        // the audit log's headers also carry the call-home lines
        assertTrue(lines(logs, "audit.log").contains("# CUSTOMER_NAME=Acme"));
    }

    /** Daily appenders write their layout's headers (call-home lines in the audit log only). */
    @Test
    public void dailyAppendersWriteTheLayoutHeaders() throws Exception {
        File daily = Files.createTempDirectory(new File("target").toPath(), "logs").toFile();
        try {
            configure("logging/log4j-daily.properties", daily);
            MDCLogUtils.setLogContext("sesstag", "log-test-session");
            AuditLogger.log("USER_SIGNIN", Collections.singletonMap("ROLLED", "yes"));
            // Forty lines of about 64 characters make the size-based appender roll again after the
            // forced roll.
            for (int i = 0; i < 40; i++) {
                ForensicLogger.info("line " + i + " of the forensic log rolled by size, 64 characters long");
            }

            List<String> audit = lines(daily, "audit.log");
            assertTrue(audit.get(0).startsWith("# VERSION="));
            assertTrue(audit.contains("# CUSTOMER_NAME=Acme"));
            assertTrue(contains(audit, "USER_SIGNIN sess=log-test-session", "ROLLED=yes"));
            List<String> forensic = lines(daily, "forensic.log");
            assertTrue(forensic.contains("# ORG=Org1 -> Org1"));
            assertFalse(contains(forensic, "# CUSTOMER_NAME"));
            // rolled by size (the forced roll made .1): the new file starts with the headers again
            assertTrue(new File(daily, "forensic-size.log.2").exists());
            assertTrue(lines(daily, "forensic-size.log").get(0).startsWith("# VERSION="));
        } finally {
            MDCLogUtils.clearLogContext();
            // Restores the main configuration into logs. logControlMBean expects the forensic
            // appender's file there, whatever order the tests run in.
            configure("log4j.properties", logs);
        }
    }

    /** The MBean the host exports lists the appenders and changes a logger's level. */
    @Test
    public void logControlMBean() throws Exception {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName control = new ObjectName("com.taldania.utils:type=PMLogControl");
        String forensicLogger = ForensicLogger.class.getName();
        String[] appenders = (String[]) server.invoke(control, "listAppenders", new Object[] {forensicLogger},
                new String[] {String.class.getName()});
        // Exactly one appender on the forensic logger, writing to the file in this test's
        // directory.
        assertEquals(Arrays.asList("forensic - " + new File(logs, "forensic.log").getPath()),
                Arrays.asList(appenders));
        try {
            assertEquals("WARN", server.invoke(control, "alterLogLevel", new Object[] {forensicLogger, "WARN"},
                    new String[] {String.class.getName(), String.class.getName()}));
            assertFalse(Logger.getLogger(ForensicLogger.class).isInfoEnabled());
        } finally {
            // Put back in finally, so later tests still see the forensic INFO lines.
            Logger.getLogger(ForensicLogger.class).setLevel(Level.INFO);
        }
    }
}
