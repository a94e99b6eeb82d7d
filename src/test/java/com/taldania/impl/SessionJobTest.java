/*
 * Starts the example engine for the class and works on sessions of freshly enrolled, verified Org1
 * users, each session opened with a required question challenge and persisted inside
 * Engine.inTransaction. The first test persists a session with one transaction and checks that
 * both are cached. It then restores them by id in a separate transaction and opens further
 * sessions for the same user until one is refused with EXCEED_SESSION_LIMIT. The second test
 * backdates a session's creation time, confirms the session DAO still finds it, runs the
 * sessionReaper bean once, and expects the record to be gone.
 */
package com.taldania.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.RsaSession;
import com.rsa.csd.api.RsaSystem;
import com.rsa.csd.api.RsaTransaction;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserName;
import com.rsa.csd.api.UserType;
import com.rsa.csd.dao.api.SessionDAO;
import com.rsa.csd.example.Engine;
import com.rsa.csd.impl.RsaUserImpl;
import com.rsa.csd.mcf.RequiredAcsp;
import com.rsa.csd.mcf.acsp.AcspType;
import com.rsa.csd.mcf.acsp.device.payload.DeviceRequest;
import com.rsa.csd.scheduler.SessionUtilityScheduler;
import com.taldania.api.UserStatus;
import com.taldania.dao.api.DAOFactory;
import com.taldania.utils.AppContext;

import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Risk sessions kept in the cache and the database, restored by id with their transaction,
 * limited per user (maxOpenedSessionUser, 10) and reaped once expired.
 */
public class SessionJobTest {

    @BeforeClass
    public static void start() {
        Engine.start();
    }

    @AfterClass
    public static void stop() {
        Engine.stop();
    }

    @Test
    public void sessionIsStoredRestoredAndLimited() throws Exception {
        final RsaSystem system = PassMarkSystemFactory.getInstance();
        final UserKey key = enrolledUser("stored");

        // a session waiting for a challenge answer is stored under its new id
        final String[] ids = Engine.inTransaction(new Callable<String[]>() {
            public String[] call() throws Exception {
                RsaSession session = open(key);
                RsaTransaction transaction = session.createTransaction();
                // After persist(true, true) returns OK, the system's caches must hand back these
                // very instances, since assertSame compares references.
                assertEquals(ErrorCode.OK, session.persist(true, true));
                assertSame(session, system.getCachedSessionById(session.getID()));
                assertSame(transaction, system.getCachedTransactionById(transaction.getId()));
                // The session id, transaction id and user UID leave the callable so that the next
                // transaction can restore and compare them.
                return new String[] {session.getID(), transaction.getId(),
                        ((RsaUserImpl) session.getRsaUser()).getUID()};
            }
        });

        // read back from the database with its user and transaction
        Engine.inTransaction(new Callable<Void>() {
            public Void call() throws Exception {
                // Runs in a transaction that starts after the first one has committed; the
                // restored session must carry the same user UID and the stored transaction id.
                RsaSession restored = system.getSessionById(ids[0], key, request(), UserType.PERSISTENT);
                assertEquals(ids[2], ((RsaUserImpl) restored.getRsaUser()).getUID());
                assertNotNull(restored.getTransactionById(ids[1]));
                return null;
            }
        });

        // nine more open sessions reach the limit; the eleventh is refused
        for (int i = 1; i <= 10; i++) {
            // Worked example: i from 1 to 9 expect OK, bringing the user to ten sessions together
            // with the first one; i = 10 would be the eleventh and expects EXCEED_SESSION_LIMIT.
            final ErrorCode expected = (i < 10) ? ErrorCode.OK : ErrorCode.EXCEED_SESSION_LIMIT;
            Engine.inTransaction(new Callable<Void>() {
                public Void call() throws Exception {
                    // Each open-and-persist runs in its own transaction, so every earlier session
                    // is committed before the next one is counted.
                    assertEquals(expected, open(key).persist(true, true));
                    return null;
                }
            });
        }
    }

    /** The host's reaper (SessionUtilityScheduler, bean "sessionReaper") deletes a session expired long ago. */
    @Test(timeout = 300000)
    public void reaperDeletesExpiredSessions() throws Exception {
        final UserKey key = enrolledUser("reaped");
        final String id = Engine.inTransaction(new Callable<String>() {
            public String call() throws Exception {
                RsaSession session = open(key);
                session.createTransaction();
                ((PassMarkSessionImpl) session).creationTime -= 3600 * 1000L; // expired 50 minutes ago
                // Persisting after the backdating stores the earlier creation time with the
                // record.
                session.persist(true, true);
                return session.getID();
            }
        });
        // The DAO reads the stored record directly, so the checks do not go through the session
        // cache.
        final SessionDAO sessions = (SessionDAO) DAOFactory.getDAO("Session");
        Callable<Object> stored = new Callable<Object>() {
            public Object call() throws Exception {
                return sessions.getbySession(id);
            }
        };
        // The record must exist before the reaper runs, so its absence afterwards comes from
        // process().
        assertNotNull(Engine.inTransaction(stored));

        ((SessionUtilityScheduler) AppContext.getRequiredBean("sessionReaper")).process();
        // process() is called directly on the test thread; the test's 300-second timeout bounds
        // how long it may take.
        assertNull(Engine.inTransaction(stored));
    }

    private static UserKey enrolledUser(String prefix) throws Exception {
        // The nanoTime suffix gives each call a new user, so the session count of one test cannot
        // reach another's limit.
        final UserKey key = new UserKey(new UserName(prefix + System.nanoTime()), new OrgName("Org1"));
        Engine.inTransaction(new Callable<Void>() {
            public Void call() throws Exception {
                RsaUserImpl user = (RsaUserImpl) PassMarkSystemFactory.getInstance().createUser(key, Locale.US);
                user.setStatus(UserStatus.VERIFIED);
                user.commit();
                return null;
            }
        });
        return key;
    }

    /** A session of the user that waits for the answer to a challenge question. */
    private static RsaSession open(UserKey key) throws Exception {
        // A persistent user type in Group1, using the fixed request below.
        RsaSession session = PassMarkSystemFactory.getInstance().createSession(key, UserType.PERSISTENT,
                request(), new GroupName("Group1"), Locale.US);
        RequiredAcsp question = new RequiredAcsp();
        question.setAcspType(AcspType.QUESTION);
        session.addRequiredAcsp(question);
        return session;
    }

    private static DeviceRequest request() {
        DeviceRequest request = new DeviceRequest();
        request.setIpAddress("10.6.6.6");
        request.setUserAgent("Mozilla/5.0 (X11; Linux x86_64; rv:115.0) Gecko/20100101 Firefox/115.0");
        return request;
    }
}
