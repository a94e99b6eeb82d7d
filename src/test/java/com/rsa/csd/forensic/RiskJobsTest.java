package com.rsa.csd.forensic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldania.api.PolicyResult;
import com.taldania.api.SessionTerminationReason;
import com.taldania.api.UserStatus;
import com.taldania.forensic.efn.EfnProviderImpl;
import com.taldania.forensic.logging.ForensicLogger;
import com.taldania.impl.PassMarkSessionImpl;
import com.taldania.utils.AppContext;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.RsaException;
import com.rsa.csd.api.RsaSession;
import com.rsa.csd.api.RsaTransaction;
import com.rsa.csd.api.RunRiskType;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserName;
import com.rsa.csd.api.UserType;
import com.rsa.csd.api.event.AuthenticationLevel;
import com.rsa.csd.api.event.CaseManagementEvent;
import com.rsa.csd.api.event.EventData;
import com.rsa.csd.api.event.EventDataList;
import com.rsa.csd.api.event.EventType;
import com.rsa.csd.api.event.attribute.ClientDefinedFact;
import com.rsa.csd.api.event.attribute.FactList;
import com.rsa.csd.api.policy.ActionCode;
import com.rsa.csd.example.Engine;
import com.rsa.csd.impl.RsaUserImpl;
import com.rsa.csd.mcf.acsp.device.payload.DeviceRequest;
import com.rsa.csd.utils.SHA2;

import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The risk jobs through the shipped configuration tree, as a host calls the API: analyze,
 * notify, geo-IP (the tree's geo-IP document, the user's IP history, the lat/lon model) and the
 * eFraud network. The addresses are those the geo-IP document places: 192.0.2.x in San Francisco
 * (US), 198.51.100.x in Paris (FR), 203.0.113.x in Pyongyang (KP, on the country black list;
 * 203.0.113.66 is on the IP black list).
 */
public class RiskJobsTest {

    private static final String EFN_IP = "192.0.2.77";
    /** Far above what the metadata sequence gives, so this run's EFN data is the latest. */
    private static final int EFN_VERSION = 2000000000 + (int) (System.nanoTime() % 100000000);

    /**
     * Collects every forensic line of the class; forensicLine() searches it by transaction id.
     */
    private static final StringWriter forensicLines = new StringWriter();
    private static WriterAppender forensicAppender;

    @BeforeClass
    public static void start() throws Exception {
        // the EFN agent's rows, there before the host starts the EFN cache thread
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // EFN_VERSION lies between 1900000001 and 2099999999 (nanoTime may be negative), below
        // Integer.MAX_VALUE. The row stores only the address's hash and expires after 86400000 ms,
        // one day.
        Engine.execute("INSERT INTO EFN (DATA_TYPE, DATA_VALUE, LOCAL_VERSION, CREATION_DATE, EXPIRY_DATE,"
                + " LOCAL_UPDATE_DATE, RISK_SCORE) VALUES ('ip', ?, ?, ?, ?, ?, 650)", SHA2.hash(EFN_IP), EFN_VERSION,
                now, new Timestamp(now.getTime() + 86400000L), now);
        // The metadata row's ID is EFN_VERSION too, so stop() can delete exactly this run's row.
        Engine.execute("INSERT INTO EFN_LOCAL_METADATA (ID, LOCAL_VERSION, UPDATE_STATUS, PUSHED_ROWS_NUMBER,"
                + " PULLED_ROWS_NUMBER, LOCAL_UPDATE_DATE, DATA_TYPE) VALUES (?, ?, 'S', 1, 1, ?, 'ip')", EFN_VERSION,
                EFN_VERSION, now);
        Engine.start();
        // "%m%n" writes one message per line, which forensicLine() relies on when it splits on
        // newlines.
        forensicAppender = new WriterAppender(new PatternLayout("%m%n"), forensicLines);
        Logger.getLogger(ForensicLogger.class).addAppender(forensicAppender);
    }

    @AfterClass
    public static void stop() throws Exception {
        Logger.getLogger(ForensicLogger.class).removeAppender(forensicAppender);
        Engine.stop();
        // The rows are removed only after the host, and with it the EFN cache thread, has stopped.
        Engine.execute("DELETE FROM EFN WHERE DATA_TYPE = 'ip' AND LOCAL_VERSION = ?", EFN_VERSION);
        Engine.execute("DELETE FROM EFN_LOCAL_METADATA WHERE ID = ?", EFN_VERSION);
    }

    /**
     * A sign-in of a new user is allowed at low risk, one from an address on the IP black list
     * denied, one from a country on the black list put to review, which opens a case. The score is
     * the predictors' fusion score (forensic.xml's RULE_PRE), so it follows the request; a brand-new
     * device is 0 ms old. An empty event list is refused.
     */
    @Test
    public void analyzeGivesThePolicyResultTheForensicLineAndTheCase() throws Exception {
        Analyzed low = signIn(newUser("lowrisk"), "Org1", "192.0.2.44");
        assertEquals(ActionCode.ALLOW, low.result.getActionCode());
        assertEquals("allowLowRisk", low.result.getFiredRuleName());
        assertTrue(low.result.getRequiredAcspList().isEmpty());
        Map<String, String> line = forensicLine(low.transactionId);
        assertEquals("ALLOW", line.get("ECAT"));
        // The forensic line's policy score must equal the score the API returned.
        assertEquals(line.get("predictor.policyRiskScore"), String.valueOf(low.result.getRiskScore()));
        assertEquals("US", line.get("user.ip.current.value.location.country.code"));
        // Each session's request carries no device identity, so every sign-in is on a new device
        // of age 0.
        assertEquals("0", line.get("device.age"));
        assertEquals("true", line.get("predictor.cookieLessThan5DaysOld"));

        Analyzed blacklisted = signIn(newUser("blacklisted"), "Org1", "203.0.113.66");
        assertEquals(ActionCode.DENY, blacklisted.result.getActionCode());
        assertEquals("denyBlacklistedIp", blacklisted.result.getFiredRuleName());
        assertEquals("true", forensicLine(blacklisted.transactionId).get("predictor.ipOnBlacklist"));
        assertEquals("0", forensicLine(blacklisted.transactionId).get("device.age"));

        Analyzed review = signIn(newUser("review"), "Org1", "203.0.113.10");
        assertEquals(ActionCode.REVIEW, review.result.getActionCode());
        // Only the reviewed sign-in opens a case in the CM queue.
        assertEquals(1, cases(review.transactionId));
        assertEquals(0, cases(low.transactionId));
        assertEquals("0", forensicLine(review.transactionId).get("device.age"));
        // The three outcomes order the fusion scores: allowed < reviewed < denied.
        assertTrue(low.result.getRiskScore() < review.result.getRiskScore());
        assertTrue(review.result.getRiskScore() < blacklisted.result.getRiskScore());

        inSession(newUser("emptyevents"), "Org1", "192.0.2.44", new Work<Void>() {
            public Void run(RsaSession session) throws Exception {
                EventDataList empty = new EventDataList();
                empty.setEventData(new EventData[0]);
                try {
                    session.createTransaction().analyze(empty, RunRiskType.ALL);
                    // An AssertionError is not an RsaException, so the catch below cannot swallow
                    // it.
                    throw new AssertionError("an empty event list was analyzed");
                } catch (RsaException expected) {
                    return null;
                }
            }
        });
    }

    /**
     * A failed step-up authentication makes the event bad for the risk engine, so the user's
     * next sign-in scores higher; the case manager's resolution of the user's case comes back with
     * the events it affects and clears them.
     */
    @Test
    public void notifiedOutcomesChangeTheUsersRisk() throws Exception {
        final String user = newUser("stepup");
        Analyzed reviewed = inSession(user, "Org1", "203.0.113.20", new Work<Analyzed>() {
            public Analyzed run(RsaSession session) throws Exception {
                Analyzed analyzed = analyze(session);
                // the user fails the step-up the case's review asked for
                AuthenticationLevel failed = new AuthenticationLevel();
                failed.setLevel(1);
                failed.setSuccessful(false);
                EventData stepUp = new EventData();
                stepUp.setEventType(EventType.EXTRA_AUTH);
                stepUp.setAuthenticationLevel(failed);
                // The reference id ties the failed step-up to the reviewed event, which makes that
                // event bad.
                stepUp.setEventReferenceId(analyzed.transaction.getEventReferenceId());
                analyzed.transaction.notify(list(stepUp));
                return analyzed;
            }
        });
        assertEquals(ActionCode.REVIEW, reviewed.result.getActionCode());
        // By the formula below, the first event has no history: 1000 * (0 + 1) / (0 + 10) = 100.
        // After it turns bad, the next sign-in gives 1000 * (1 + 1) / (1 + 10) = 181 (integer
        // division).
        assertEquals("100", forensicLine(reviewed.transactionId).get("ECYRS"));
        assertEquals(1, cases(reviewed.transactionId));
        // the risk engine's score: 1000 * (bad + 1) / (events + 10)
        assertEquals("181", forensicLine(signIn(user, "Org1", "192.0.2.44").transactionId).get("ECYRS"));

        // a case manager's closing of the case, with every attribute caseManagementNotify expects
        // with all three digits of the milliseconds (Timestamp.toString drops trailing zeros: ".12" would read as 12 ms)
        String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new java.util.Date());
        // The logical window starts long before the user's events and ends now, so it takes in
        // both earlier sign-ins.
        String[][] closing = {{CaseManagementEvent.CM_CASE_CLOSE_RESOLUTION, "CONFIRMED_GENUINE"},
                {CaseManagementEvent.CM_CASE_CLOSE_CONFIDENCE, "90"}, {CaseManagementEvent.CM_OLD_STATUS, "OPEN"},
                {CaseManagementEvent.CM_OLD_CONFIDENCE_LEVEL, "50"}, {CaseManagementEvent.CM_RESOLUTION_TIME, now},
                {CaseManagementEvent.CM_LOGICAL_START_TIME, "2000-01-01 00:00:00.000"},
                {CaseManagementEvent.CM_LOGICAL_END_TIME, now}};
        ClientDefinedFact[] attributeFacts = new ClientDefinedFact[closing.length];
        for (int i = 0; i < closing.length; i++) {
            attributeFacts[i] = new ClientDefinedFact();
            attributeFacts[i].setName(closing[i][0]);
            attributeFacts[i].setValue(closing[i][1]);
        }
        FactList attributes = new FactList();
        attributes.setFact(attributeFacts);
        final EventData resolution = new EventData();
        resolution.setEventType(EventType.CLIENT_DEFINED);
        resolution.setClientDefinedEventType(CaseManagementEvent.CM_NOTIFY);
        resolution.setClientDefinedAttributeList(attributes);
        // The resolution is sent in a session of its own, from an address that is on no black
        // list.
        RsaTransaction notified = inSession(user, "Org1", "192.0.2.44", new Work<RsaTransaction>() {
            public RsaTransaction run(RsaSession session) throws Exception {
                RsaTransaction transaction = session.createTransaction();
                transaction.notify(list(resolution));
                return transaction;
            }
        });
        // Both earlier events of the user are affected; the reviewed one comes first.
        assertEquals(2, notified.getNotifications().size());
        assertEquals(reviewed.transactionId, notified.getNotifications().get(0).getValue("transaction.current.id"));
        assertTrue(forensicLines.toString().contains("LINE_TYPE=NOTIFICATION"));
        // With the bad event cleared, two events and none bad: 1000 * (0 + 1) / (2 + 10) = 83.
        assertEquals("83", forensicLine(signIn(user, "Org1", "192.0.2.44").transactionId).get("ECYRS"));
    }

    /**
     * The sign-ins of an enrolled user are located from the tree's geo-IP document; the lat/lon
     * model rates the places, and the user's IP history measures the move from one to the next. The
     * move too fast raises the score into the challenge band.
     */
    @Test
    public void signInsAreLocatedAndComparedWithTheUsersIpHistory() throws Exception {
        String user = enrolledUser("geo");
        Analyzed first = signIn(user, "Org1", "192.0.2.44");
        Map<String, String> sanFrancisco = forensicLine(first.transactionId);
        assertEquals("San Francisco", sanFrancisco.get("user.ip.current.value.location.city"));
        assertEquals("1", sanFrancisco.get("device.ip.current.value.geofile"));
        assertEquals("Example Net", sanFrancisco.get("user.ip.current.value.isp.name"));
        assertEquals("0.05", sanFrancisco.get("predictor.sourceGeoIpLocationRisk"));

        Analyzed moved = signIn(user, "Org1", "198.51.100.20");
        assertEquals(ActionCode.CHALLENGE, moved.result.getActionCode());
        assertTrue(moved.result.getRiskScore() > first.result.getRiskScore());
        Map<String, String> paris = forensicLine(moved.transactionId);
        assertEquals("FR", paris.get("user.ip.current.value.location.country.code"));
        assertEquals("0.3", paris.get("predictor.sourceGeoIpLocationRisk"));
        assertEquals("true", paris.get("predictor.ipNotInUserHistory"));
        // The distance between the two places may be off by 5 either way.
        assertEquals(8953, Double.parseDouble(paris.get("predictor.sourceIpDistanceFromPrevious")), 5);
        // The two sign-ins are milliseconds apart, far too short for that distance.
        assertEquals("true", paris.get("predictor.sourceIpMovedTooFast"));

        // A different address from the first, yet it is not new to the history and lies exactly at
        // the first sign-in's place.
        Map<String, String> back = forensicLine(signIn(user, "Org1", "192.0.2.45").transactionId);
        assertEquals("false", back.get("predictor.ipNotInUserHistory"));
        assertEquals(0, Double.parseDouble(back.get("predictor.sourceIpDistanceFromFirst")), 0);
    }

    /**
     * The eFraud network's score of the sign-in's address reaches the predictors of Org1, which
     * uses the network, and the policy challenges the hit; before its first load a provider answers
     * from the database.
     */
    @Test
    public void eFraudNetworkScoresTheAddress() throws Exception {
        // A fresh provider has not loaded yet and answers from the rows start() inserted.
        assertEquals(650, new EfnProviderImpl().getEfnElement("ip", SHA2.hash(EFN_IP)).getRiskScore());
        Analyzed listed = signIn(newUser("efn"), "Org1", EFN_IP);
        assertEquals("true", forensicLine(listed.transactionId).get("predictor.eFraudNetworkEnabled"));
        assertEquals("650", forensicLine(listed.transactionId).get("predictor.eFraudNetworkRisk"));
        assertEquals("challengeEFraudNetworkHit", listed.result.getFiredRuleName());
        Analyzed unlisted = signIn(newUser("efn"), "Org1", "192.0.2.78");
        // An unlisted address gets a risk of 0; the fact is not left out.
        assertEquals("0", forensicLine(unlisted.transactionId).get("predictor.eFraudNetworkRisk"));
        assertEquals(ActionCode.ALLOW, unlisted.result.getActionCode());
    }

    /** A sign-in's outcome and the transaction it was analyzed in. */
    private static final class Analyzed {
        RsaTransaction transaction;
        String transactionId;
        PolicyResult result;
    }

    private interface Work<T> {
        T run(RsaSession session) throws Exception;
    }

    /**
     * Runs the work in a session of the user on a new device at the address, in one host
     * transaction; then the session is stored and ended (which records the user's history).
     */
    private static <T> T inSession(final String user, final String org, final String ip, final Work<T> work)
            throws Exception {
        // Session creation, the work, persist and terminate all run in one host transaction.
        return Engine.inTransaction(new Callable<T>() {
            public T call() throws Exception {
                DeviceRequest request = new DeviceRequest();
                request.setIpAddress(ip);
                request.setUserAgent("Mozilla/5.0 (X11; Linux x86_64; rv:115.0) Gecko/20100101 Firefox/115.0");
                request.setHttpAcceptLanguage("en-US");
                RsaSession session = PassMarkSystemFactory.getInstance().createSession(
                        new UserKey(new UserName(user), new OrgName(org)), UserType.PERSISTENT, request,
                        new GroupName("Group1"), Locale.US);
                try {
                    T result = work.run(session);
                    // The session is persisted and terminated before returning, so the next
                    // sign-in sees this one in the user's history.
                    session.persist(true, true);
                    ((PassMarkSessionImpl) session).terminate(SessionTerminationReason.USER_TERMINATED);
                    return result;
                } finally {
                    // Resources are released even if the work throws; persist and terminate are
                    // then skipped.
                    session.releaseResources();
                }
            }
        });
    }

    private static Analyzed signIn(final String user, String org, String ip) throws Exception {
        return inSession(user, org, ip, new Work<Analyzed>() {
            public Analyzed run(RsaSession session) throws Exception {
                return analyze(session);
            }
        });
    }

    private static Analyzed analyze(RsaSession session) throws Exception {
        EventData signIn = new EventData();
        signIn.setEventType(EventType.SESSION_SIGNIN);
        Analyzed analyzed = new Analyzed();
        analyzed.transaction = session.createTransaction();
        analyzed.result = analyzed.transaction.analyze(list(signIn), RunRiskType.ALL);
        analyzed.transactionId = analyzed.transaction.getId();
        return analyzed;
    }

    private static EventDataList list(EventData event) {
        EventDataList events = new EventDataList();
        events.setEventData(new EventData[] {event});
        return events;
    }

    private static String newUser(String prefix) {
        // nanoTime makes names unique within the run, and across runs in practice.
        return prefix + "-" + System.nanoTime();
    }

    private static String enrolledUser(String prefix) throws Exception {
        final String user = newUser(prefix);
        // A transaction of its own commits the user before any sign-in looks it up.
        Engine.inTransaction(new Callable<Void>() {
            public Void call() throws Exception {
                RsaUserImpl created = (RsaUserImpl) PassMarkSystemFactory.getInstance()
                        .createUser(new UserKey(new UserName(user), new OrgName("Org1")), Locale.US);
                // The VERIFIED status is what makes the user enrolled.
                created.setStatus(UserStatus.VERIFIED);
                created.commit();
                return null;
            }
        });
        return user;
    }

    /** The EVENT line ForensicLogger wrote for the transaction, as fact name (or code) to value. */
    private static Map<String, String> forensicLine(String transactionId) {
        for (String line : forensicLines.toString().split("\n")) {
            // Both '&' are needed, or id "12" would also match a line of "123".
            if (line.contains("LINE_TYPE=EVENT") && line.contains("&transaction.current.id=" + transactionId + "&")) {
                Map<String, String> facts = new HashMap<String, String>();
                for (String pair : line.trim().split("&")) {
                    int equals = pair.indexOf('=');
                    // A pair with no '=' or an empty name is skipped; a value keeps any '=' after
                    // the first.
                    if (equals > 0) {
                        facts.put(pair.substring(0, equals), pair.substring(equals + 1));
                    }
                }
                return facts;
            }
        }
        throw new AssertionError("no forensic line of the transaction " + transactionId);
    }

    /** The cases opened for the transaction (EventNotificationServiceDBImpl rows). */
    private static int cases(String transactionId) {
        // Counts only the case manager's queue rows opened for the event itself.
        return new JdbcTemplate((DataSource) AppContext.getRequiredBean("dataSource")).queryForObject(
                "SELECT COUNT(*) FROM EVENT_NOTIFICATION WHERE EVENT_ID = ? AND NOTIFICATION_QUEUE = 'CM'"
                        + " AND NOTIFICATION_REASON = 'EVENT'", Integer.class, transactionId);
    }
}
