/*
 * Starts an embedded Jetty server on a free port that serves src/main/webapp with JSP support,
 * posts forms to the replay and event-test pages, and checks the HTML that comes back. The test
 * writes a three-line log into a temporary folder and points the replay form at the shipped rule
 * file. It then reuses the same form with a second, nonexistent log file appended, and finally
 * sends an event form with a type the page rejects. The server is stopped in a finally block, so a
 * failed assertion still releases the port.
 */
package com.taldania.forensic.offline;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Scanner;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The policy simulator pages: the web application of src/main/webapp (web.xml: host context, config
 * tree) served with its JSP as jetty:run serves it; the log replay page re-runs a log through the
 * shipped rule file and reports, and the pages show the messages of a missing log file and of an
 * unknown event type.
 */
public class SimulatorPageTest {

    /**
     * The rule creates a fresh folder before the test and deletes it afterwards, so the log and
     * the missing file's path are new on every run.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void replayPageReportsAndPagesShowBadInput() throws Exception {
        File log = dir.newFile("forensic.log");
        // Each line is a pipe-separated timestamp, level, session id and a bracketed query string.
        // The EVENT line logs an ALLOW by allowLowRisk with a score of 720, between a TRANSACTION
        // line and a SESSION line of the same session s2.
        Files.write(log.toPath(), ("2010-03-05 14:22:10,300|INFO|s2|[ECYRS=720&LINE_TYPE=TRANSACTION]\n"
                + "2010-03-05 14:22:10,400|INFO|s2|[ECARID=allowLowRisk&ECAT=ALLOW&ECT=SESSION_SIGNIN&ECYRS=720&LINE_TYPE=EVENT]\n"
                + "2010-03-05 14:22:12,000|INFO|s2|[LINE_TYPE=SESSION]\n").getBytes("UTF-8"));
        // A relative File resolves against the working directory, so the test must run from the
        // project root; making it absolute gives the JSP a path that does not depend on the
        // server's directory.
        File rules = new File("src/main/resources/com/taldania/forensic/offline/signin.rules").getAbsoluteFile();

        // Port 0 lets the operating system pick a free port, which is read back from the first
        // connector once the server has started.
        Server server = new Server(0);
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
        // Registers Jasper's initializer, the starter bean that runs it when the context starts,
        // and the InstanceManager that Jasper looks up by class name; together they let the .jsp
        // pages be compiled and served.
        webapp.setAttribute("org.eclipse.jetty.containerInitializers",
                Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
        webapp.addBean(new ServletContainerInitializersStarter(webapp), true);
        webapp.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        server.setHandler(webapp);
        server.start();
        try {
            String base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
            // The form ends with logFiles= so that each call can append its own list of paths.
            String replay = "type=SESSION_SIGNIN&ruleFile=" + rules + "&facts=engine.riskScore=Integer&logFiles=";
            String page = post(base + "simulator.jsp", replay + log);
            // logged as allowed, re-run by the rules as a challenge
            assertTrue(page, page.contains("<td>s2</td><td>SESSION_SIGNIN</td><td>challengeHighRisk</td><td>CHALLENGE</td><td>720</td>"));
            // Summary counts from the logged event: one Allow action, one score in the 700-799
            // band and one allowLowRisk rule.
            assertTrue(page, page.contains("Allow,1,") && page.contains("700-799.,1,") && page.contains("allowLowRisk,1,"));
            File missing = new File(dir.getRoot(), "missing.log");
            // %0A is an encoded newline, so logFiles carries two paths, one per line; the second
            // never exists, because the folder holds only forensic.log.
            page = post(base + "simulator.jsp", replay + log + "%0A" + missing);
            assertTrue(page, page.contains("Error: The forensic log file " + missing + " can't be read"));
            page = post(base + "eventtest.jsp", "user=alice&org=Org1&type=WIRE&amount=10&currency=USD");
            assertTrue(page, page.contains("Error: no event can be created for the event type 'WIRE'"));
        } finally {
            server.stop();
        }
    }

    private static String post(String url, String form) throws Exception {
        // setDoOutput(true) makes HttpURLConnection send the request as a POST with the form as
        // its body.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        // The \A delimiter matches only at the start of input, so next() returns the whole body as
        // one token. An error status makes getInputStream throw, which fails the test.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
}
