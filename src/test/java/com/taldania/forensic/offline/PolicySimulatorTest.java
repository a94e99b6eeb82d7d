/*
 * Compiles the sign-in rules from the test's resources and writes a forensic log of three sign-in
 * sessions. An observer on the log reader turns each session that closes during the read into
 * facts, runs the rules over them, keeps the result and counts the entry in the report. The report
 * counts are then totalled and written as CSV, and its rows are checked against the scores and
 * actions in the log.
 */
package com.taldania.forensic.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldania.api.PolicyAction;
import com.taldania.api.PolicyResult;
import com.taldania.forensic.drools.PolicyMap;
import com.taldania.utils.AppContext;
import com.rsa.csd.example.Engine;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

import org.drools.RuleBase;
import org.drools.RuleBaseBuilder;
import org.drools.io.RuleSetReader;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The policy simulator pieces joined as a driver joins them: ForensicLogReader hands each
 * closed session of a forensic log to its observer, which builds the session's facts
 * (ForensicLogSession), re-runs the shipped Drools 2 rules (signin.rules) over them
 * (PolicyDecisionDiagnostic, outcomes mapped by the shipped "policyOutcome"), counts the entry
 * (ForensicLogReport) and finally writes the report (CSVOutput).
 */
public class PolicySimulatorTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @BeforeClass
    public static void start() {
        // Started once for the class, before the test reads the policyOutcome bean through
        // AppContext.
        Engine.start();
    }

    @AfterClass
    public static void stop() {
        Engine.stop();
    }

    @Test
    public void logReplayedThroughTheRulesGivesTheReport() throws Exception {
        // <time>|<level>|<session id>|[<code>=<value>&...]: codes as FactCode maps the fact names
        File log = dir.newFile("forensic.log");
        // Each session writes a TRANSACTION line and an EVENT line and is closed by its SESSION
        // line. The three SESSION lines come last, in the order s1, s2, s3, so the observer runs
        // in that order and results.get(1) is s2. The event of s3 carries ECAT=ERROR and no
        // ECARID.
        Files.write(log.toPath(), ("# VERSION=1\n"
                + "2010-03-05 14:22:09,100|INFO|s1|[ECYRS=120&LINE_TYPE=TRANSACTION]\n"
                + "2010-03-05 14:22:09,200|INFO|s1|[ECARID=allowLowRisk&ECAT=ALLOW&ECT=SESSION_SIGNIN&ECYRS=120&LINE_TYPE=EVENT]\n"
                + "2010-03-05 14:22:10,300|INFO|s2|[ECYRS=720&LINE_TYPE=TRANSACTION]\n"
                + "2010-03-05 14:22:10,400|INFO|s2|[ECARID=challengeHighRisk&ECAT=CHALLENGE&ECT=SESSION_SIGNIN&ECYRS=720&LINE_TYPE=EVENT]\n"
                + "2010-03-05 14:22:10,500|INFO|s3|[ECYRS=320&LINE_TYPE=TRANSACTION]\n"
                + "2010-03-05 14:22:10,600|INFO|s3|[ECAT=ERROR&ECT=SESSION_SIGNIN&ECYRS=320&LINE_TYPE=EVENT]\n"
                + "2010-03-05 14:22:11,000|INFO|s1|[LINE_TYPE=SESSION]\n"
                + "2010-03-05 14:22:12,000|INFO|s2|[LINE_TYPE=SESSION]\n"
                + "2010-03-05 14:22:13,000|INFO|s3|[LINE_TYPE=SESSION]\n").getBytes("UTF-8"));

        RuleBaseBuilder builder = new RuleBaseBuilder();
        builder.addRuleSet(new RuleSetReader().read(new InputStreamReader(
                getClass().getResourceAsStream("signin.rules"), "UTF-8")));
        final RuleBase rules = builder.build();
        // Gives the type of each engine fact read from the log to every ForensicLogSession, so
        // that ECYRS=720 reaches the rules as the Integer engine.riskScore 720.
        final Map<String, String> crePolicy = new HashMap<String, String>();
        crePolicy.put("engine.riskScore", "Integer");
        crePolicy.put("engine.eventType", "String");

        SimulationContext context = new SimulationContext("SESSION_SIGNIN", new String[] {log.getPath()}, "signin.rules", false);
        context.setOutcomeMap((PolicyMap) AppContext.getOptionalBean("policyOutcome"));
        final ForensicLogReport report = new ForensicLogReport(context);
        // Shared by the reader and the observer: the reader is handed the map, and the observer
        // takes a session's list of entries out of it by id once that session closes.
        final ConcurrentHashMap entries = new ConcurrentHashMap();
        final List<PolicyResult> results = new ArrayList<PolicyResult>();
        ForensicLogReader reader = new ForensicLogReader(log.getPath(), entries, 100);
        reader.addObserver(new Observer() {
            public void update(Observable o, Object sessionId) {
                ForensicLogSession session = new ForensicLogSession((String) sessionId,
                        (List) entries.remove(sessionId), crePolicy);
                assertTrue(session.isValid());
                // A new working memory for each session keeps one session's facts out of the rule
                // run of the next.
                PolicyDecisionDiagnostic decision = new PolicyDecisionDiagnostic(rules.newWorkingMemory(), null, false);
                decision.establishFacts(session.getFacts());
                decision.executeRules();
                PolicyResult result = (PolicyResult) decision.getOutcome();
                results.add(result);
                // The report gets the entry of the logged EVENT line with the score from the
                // re-run, so 720 lands in the 700-799 row of the CSV.
                report.processEntry(session.getEventEntry(), String.valueOf(result.getRiskScore()));
            }
        });

        // There are nine lines after the header, and three sessions close, so the observer ran
        // three times, once for the ERROR session as well.
        assertEquals(9, reader.processLogFile());
        assertEquals(3, results.size());
        assertEquals(PolicyAction.ALLOW, results.get(0).getAction());
        assertEquals("challengeHighRisk", results.get(1).getFiredRuleName());
        assertEquals(PolicyAction.CHALLENGE, results.get(1).getAction());
        assertEquals(720, results.get(1).getRiskScore());

        // The counts are totalled here, before the CSV is generated from the same context.
        report.updateCounts();
        File csv = new File(dir.getRoot(), "report.csv");
        new CSVOutput(context).generateCSV(csv.getPath());
        List<String> lines = Files.readAllLines(csv.toPath());
        // The reporting period starts at the first logged line, 14:22:09,100, shown to the second.
        assertTrue(lines.contains("Reporting Period Start Date, 2010-03-05 14:22:09"));
        assertTrue(lines.contains("Allow,1,"));
        assertTrue(lines.contains("Challenge,1,"));
        assertTrue(lines.contains("Total Events,3,"));
        assertTrue(lines.contains("100-199.,1,"));
        assertTrue(lines.contains("700-799.,1,"));
        // the session whose logged action is ERROR counts as an event, in no action row
        assertTrue(lines.contains("300-399.,1,"));
        // One row counts the fired rule; the other pairs the rule with its action.
        assertTrue(lines.contains("challengeHighRisk,1,"));
        assertTrue(lines.contains("challengeHighRisk,CHALLENGE,"));
    }
}
