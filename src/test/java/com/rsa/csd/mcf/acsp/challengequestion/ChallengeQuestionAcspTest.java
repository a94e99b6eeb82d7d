/*
 * Drives the challenge-question credential end to end on an engine that is started once per class.
 * A new user enrols three answers and commits in one transaction. The user then signs in again in
 * a later transaction and is challenged there. The challengeAndAnswer helper asks for two
 * questions, fills each one from an answer map keyed by question id, and submits them for
 * authentication, so one flow serves loosely typed, wrong and exact answers. The request and
 * manage helpers build management calls from a map. enrolAfter checks that a BROWSE or a refused
 * ADD earlier in the same session still lets the following SET enrol.
 */
package com.rsa.csd.mcf.acsp.challengequestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taldania.api.UserStatus;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.RsaSession;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserName;
import com.rsa.csd.api.UserType;
import com.rsa.csd.example.Engine;
import com.rsa.csd.mcf.UserCredentialManager;
import com.rsa.csd.mcf.acsp.AcspProvisioningStatus;
import com.rsa.csd.mcf.acsp.AcspType;
import com.rsa.csd.mcf.acsp.challengequestion.payload.ChallengeQuestion;
import com.rsa.csd.mcf.acsp.challengequestion.payload.ChallengeQuestionActionType;
import com.rsa.csd.mcf.acsp.challengequestion.payload.ChallengeQuestionActionTypeList;
import com.rsa.csd.mcf.acsp.challengequestion.payload.ChallengeQuestionChallengePayload;
import com.rsa.csd.mcf.acsp.challengequestion.payload.ChallengeQuestionChallengeRequestPayload;
import com.rsa.csd.mcf.acsp.challengequestion.payload.ChallengeQuestionDataPayload;
import com.rsa.csd.mcf.acsp.challengequestion.payload.ChallengeQuestionList;
import com.rsa.csd.mcf.acsp.challengequestion.payload.ChallengeQuestionManagementRequestPayload;
import com.rsa.csd.mcf.acsp.device.payload.DeviceRequest;
import com.rsa.csd.mcf.payload.CredentialAuthResultPayload;
import com.rsa.csd.mcf.payload.CredentialManagementResponsePayload;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Challenge questions through the user's credential manager, as a host calls it in its
 * sessions: enrol the answers, challenge and verify them with the catalogue's fuzzy comparators
 * in a later sign-in, lock the user out after the failure limit (maxUserFailureCount 3), clear
 * the failure counts.
 */
public class ChallengeQuestionAcspTest {

    /**
     * The enrolled answers, keyed by question id. The keys also drive the enrolment request, the
     * wrong-answer map built from keySet and the exact-answer challenge. challengeAndAnswer looks
     * each asked id up in whichever map it gets, so an asked id missing from that map is sent as a
     * null answer.
     */
    private static final Map<String, String> ANSWERS = new HashMap<String, String>();
    static {
        ANSWERS.put("Q1.1", "Rex the dog");
        ANSWERS.put("Q2.1", "Moby Dick");
        ANSWERS.put("Q3.1", "Smith");
    }

    /** The same answers as a user types them: blanks, case and one slip in a long answer. */
    private static final Map<String, String> TYPED = new HashMap<String, String>();
    static {
        // Each value differs from its ANSWERS entry only as the javadoc lists, and the test
        // expects any two of them to authenticate with SUCCESS. Turning one into a real mismatch
        // would fail that assertion.
        TYPED.put("Q1.1", "rex  the dog");
        TYPED.put("Q2.1", "Moby Dik");
        TYPED.put("Q3.1", "SMITH");
    }

    /**
     * Runs once before every test in the class. All sessions, transactions and credential calls
     * below need the started engine.
     */
    @BeforeClass
    public static void start() {
        Engine.start();
    }

    /**
     * Stops the engine once, after the last test of the class.
     */
    @AfterClass
    public static void stop() {
        Engine.stop();
    }

    /**
     * Opens a persistent Group1 session for the user, with a device request holding only a
     * loopback IP and a browser user agent. Every call to it in this class happens inside
     * Engine.inTransaction, and the credential manager comes from this session's user.
     */
    private static RsaSession signIn(UserKey user) throws Exception {
        DeviceRequest request = new DeviceRequest();
        request.setIpAddress("127.0.0.1");
        request.setUserAgent("Mozilla/5.0 (X11; Linux x86_64; rv:115.0) Gecko/20100101 Firefox/115.0");
        return PassMarkSystemFactory.getInstance().createSession(user, UserType.PERSISTENT, request,
                new GroupName("Group1"), Locale.US);
    }

    /** Challenges two questions and answers them from the map. */
    private static CredentialAuthResultPayload challengeAndAnswer(UserCredentialManager credentials,
            Map<String, String> answers) throws Exception {
        ChallengeQuestionChallengeRequestPayload request = new ChallengeQuestionChallengeRequestPayload();
        // Two questions are requested, and the assertion below expects exactly two back.
        request.setNumberOfQuestion(2);
        // Challenges the QUESTION type under transaction id "tx" at the current time, with
        // SESSION_SIGNIN as the last argument. The cast assumes the QUESTION provider answers with
        // a ChallengeQuestionChallengePayload.
        ChallengeQuestionChallengePayload challenge = (ChallengeQuestionChallengePayload) credentials.challenge(
                request, "tx", AcspType.QUESTION, System.currentTimeMillis(), null, "SESSION_SIGNIN");
        assertEquals("SUCCESS", challenge.getCallStatus().getStatusCode());
        ChallengeQuestion[] asked = challenge.getChallengeQuestions().getChallengeQuestion();
        assertEquals(2, asked.length);
        for (ChallengeQuestion question : asked) {
            // The challenge must not carry the enrolled answer back. Only the question id of each
            // asked question is used, to look up the answer to send.
            assertNull(question.getActualAnswer());
            question.setUserAnswer(answers.get(question.getQuestionId()));
        }
        ChallengeQuestionDataPayload data = new ChallengeQuestionDataPayload();
        // The very question objects returned by the challenge are sent back, so their ids match
        // what was asked.
        data.setChallengeQuestion(asked);
        // Both boolean flags are false. Callers read the auth status code from the returned
        // result.
        return credentials.authenticate(data, "tx", AcspType.QUESTION, false, false, System.currentTimeMillis());
    }

    @Test
    public void enrolledAnswersAreChallengedVerifiedAndLockTheUserOutAfterTheLimit() throws Exception {
        // The nanoTime suffix gives each run a new user in Org1, so enrolments and failure counts
        // from earlier runs do not carry over.
        final UserKey user = new UserKey(new UserName("cq" + System.nanoTime()), new OrgName("Org1"));

        // First transaction: create the user, enrol and commit, then check an answer kept on file.
        // The second transaction signs in afresh and reads what was committed here.
        Engine.inTransaction(new Callable<Object>() {
            public Object call() throws Exception {
                PassMarkSystemFactory.getInstance().createUser(user).commit();
                RsaSession session = signIn(user);
                // SET_USER_QUESTION with all three ANSWERS, provisioned as ACTIVE, with
                // transaction id "tx".
                CredentialManagementResponsePayload enrolled = session.getRsaUser().getUserCredentialManager()
                        .manage(request(ChallengeQuestionActionType.SET_USER_QUESTION, ANSWERS), "tx",
                                AcspType.QUESTION, AcspProvisioningStatus.ACTIVE, null);
                assertEquals("SUCCESS", enrolled.getCallStatus().getStatusCode());
                // Without this commit the second transaction's challenge would have no stored
                // answers to ask.
                session.getRsaUser().commit();

                // an answer the institution keeps itself is checked against the question Q0.0
                ChallengeQuestion onFile = new ChallengeQuestion();
                onFile.setQuestionId("Q0.0");
                // The typed answer below differs from this one only by case and a doubled blank,
                // and the test expects SUCCESS.
                onFile.setActualAnswerOnFile("221B Baker Street");
                onFile.setUserAnswer("221b baker  street");
                ChallengeQuestionDataPayload data = new ChallengeQuestionDataPayload();
                data.setChallengeQuestion(new ChallengeQuestion[] {onFile});
                assertEquals("SUCCESS", session.getRsaUser().getUserCredentialManager().authenticate(data, "tx",
                        AcspType.QUESTION, false, false, System.currentTimeMillis()).getAuthenticationResult().getAuthStatusCode());
                return null;
            }
        });

        Engine.inTransaction(new Callable<Object>() {
            public Object call() throws Exception {
                RsaSession session = signIn(user);
                UserCredentialManager credentials = session.getRsaUser().getUserCredentialManager();
                // None of the TYPED values equals its enrolled answer exactly, yet whichever two
                // questions are asked must pass.
                CredentialAuthResultPayload passed = challengeAndAnswer(credentials, TYPED);
                assertEquals("SUCCESS", passed.getAuthenticationResult().getAuthStatusCode());

                Map<String, String> wrong = new HashMap<String, String>();
                // Every question id gets the same wrong answer, so whichever two are asked both
                // fail.
                for (String question : ANSWERS.keySet()) {
                    wrong.put(question, "Paris");
                }
                // Before each of the three failures the user is still UNVERIFIED, and after the
                // third the status must be LOCKOUT. The loop bound of 3 therefore has to match the
                // failure limit.
                for (int failure = 1; failure <= 3; failure++) {
                    assertEquals(UserStatus.UNVERIFIED, session.getRsaUser().getStatus());
                    CredentialAuthResultPayload failed = challengeAndAnswer(credentials, wrong);
                    assertEquals("FAIL", failed.getAuthenticationResult().getAuthStatusCode());
                }
                assertEquals(UserStatus.LOCKOUT, session.getRsaUser().getStatus());
                // a locked-out user fails even with the right answers
                assertEquals("FAIL", challengeAndAnswer(credentials, ANSWERS).getAuthenticationResult().getAuthStatusCode());

                // The QUESTION metadata fail count must be positive after the failures, and
                // clearAcspFailures must bring it back to exactly zero.
                assertTrue(credentials.getUserAcspMetaDataList(null, false, false).get(AcspType.QUESTION).getFailCount() > 0);
                credentials.clearAcspFailures();
                assertEquals(0, credentials.getUserAcspMetaDataList(null, false, false).get(AcspType.QUESTION).getFailCount());
                return null;
            }
        });
    }

    /** One manage call of the given action with the given answers (none for BROWSE). */
    private static CredentialManagementResponsePayload manage(UserCredentialManager credentials,
            ChallengeQuestionActionType action, Map<String, String> answers) throws Exception {
        // Passes null for both the provisioning status and the last argument, unlike the enrolment
        // in the first test, which passes ACTIVE.
        return credentials.manage(request(action, answers), "tx", AcspType.QUESTION, null, null);
    }

    /** The management request of the given action with the given answers. */
    private static ChallengeQuestionManagementRequestPayload request(ChallengeQuestionActionType action,
            Map<String, String> answers) throws Exception {
        ChallengeQuestionManagementRequestPayload request = new ChallengeQuestionManagementRequestPayload();
        ChallengeQuestionActionTypeList actions = new ChallengeQuestionActionTypeList();
        actions.setChallengeQuestionActionType(new ChallengeQuestionActionType[] {action});
        request.setActionTypeList(actions);
        // Builds one ChallengeQuestion per map entry, in the map's iteration order. An empty map
        // gives an empty array, which is what the BROWSE call sends.
        ChallengeQuestion[] questions = new ChallengeQuestion[answers.size()];
        int i = 0;
        for (Map.Entry<String, String> answer : answers.entrySet()) {
            questions[i] = new ChallengeQuestion();
            questions[i].setQuestionId(answer.getKey());
            // The post-increment advances i only after the last setter for the current entry has
            // run.
            questions[i++].setActualAnswer(answer.getValue());
        }
        ChallengeQuestionList list = new ChallengeQuestionList();
        list.setChallengeQuestion(questions);
        request.setChallengeQuestionList(list);
        return request;
    }

    /** Enrols with the given first call before SET in one session, then answers in the next one. */
    private static void enrolAfter(final ChallengeQuestionActionType first, final Map<String, String> firstAnswers,
            final String firstStatus) throws Exception {
        // Each call gets its own nanoTime-named user, so the two enrolAfter tests never share
        // enrolment state.
        final UserKey user = new UserKey(new UserName("cq" + System.nanoTime()), new OrgName("Org1"));
        Engine.inTransaction(new Callable<Object>() {
            public Object call() throws Exception {
                PassMarkSystemFactory.getInstance().createUser(user).commit();
                RsaSession session = signIn(user);
                UserCredentialManager credentials = session.getRsaUser().getUserCredentialManager();
                // The first call must return firstStatus: SUCCESS for a browse, ERROR for the
                // refused add. The SET that follows in the same session must still succeed.
                assertEquals(firstStatus, manage(credentials, first, firstAnswers).getCallStatus().getStatusCode());
                assertEquals("SUCCESS", manage(credentials, ChallengeQuestionActionType.SET_USER_QUESTION, ANSWERS)
                        .getCallStatus().getStatusCode());
                session.getRsaUser().commit();
                return null;
            }
        });
        // A new transaction and session challenge with the exact answers, which only passes if the
        // SET above was committed.
        Engine.inTransaction(new Callable<Object>() {
            public Object call() throws Exception {
                assertEquals("SUCCESS", challengeAndAnswer(signIn(user).getRsaUser().getUserCredentialManager(),
                        ANSWERS).getAuthenticationResult().getAuthStatusCode());
                return null;
            }
        });
    }

    @Test
    public void browsingBeforeSettingStillEnrols() throws Exception {
        // With an empty map the BROWSE request carries no questions.
        enrolAfter(ChallengeQuestionActionType.BROWSE_QUESTION, new HashMap<String, String>(), "SUCCESS");
    }

    @Test
    public void aRefusedAddDoesNotSpoilTheNextSet() throws Exception {
        Map<String, String> empty = new HashMap<String, String>();
        // An empty answer for Q1.1 makes the ADD return ERROR. The test then expects the SET that
        // follows to enrol normally.
        empty.put("Q1.1", "");
        enrolAfter(ChallengeQuestionActionType.ADD_USER_QUESTION, empty, "ERROR");
    }
}
