/*
 * Walks one user through its whole life in the engine, each step a separate Engine.inTransaction
 * so it reads only what earlier commits stored: creation with status, email contact and
 * preference, look-ups by name and id, an update in a session, a rename, the admin wild-card
 * search and deletion. The uid returned by the first transaction is the thread that ties the later
 * look-ups to the same user. Change-history entries are checked through lastChange, and audit
 * lines through a log4j appender that auditEvents attaches to the AuditLogger logger. A second
 * test covers users created by id alone and found by getUserById.
 */
package com.rsa.csd.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.PassMarkUser;
import com.rsa.csd.api.RsaSession;
import com.rsa.csd.api.RsaSystem;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserName;
import com.rsa.csd.api.UserType;
import com.rsa.csd.dao.hibernate.domain.Users;
import com.rsa.csd.example.Engine;
import com.rsa.csd.mcf.acsp.device.payload.DeviceRequest;
import com.taldania.api.PassMarkChannelType;
import com.taldania.api.PassMarkContact;
import com.taldania.api.UserStatus;
import com.taldania.dao.api.UserChangeHistory;
import com.taldania.impl.UserPreferenceImpl;
import com.taldania.utils.AuditLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A user created through the system, found by name and by id, kept up (status, locale,
 * contacts, preferences, rename, delete) with its change history and audit events, and found by
 * the admin wild-card look-up.
 */
public class UserJobTest {

    /**
     * Filled in start only after the engine is up; every test and the open helper use it.
     */
    private static RsaSystem SYSTEM;

    @BeforeClass
    public static void start() {
        Engine.start();
        SYSTEM = PassMarkSystemFactory.getInstance();
    }

    @AfterClass
    public static void stop() {
        Engine.stop();
    }

    @Test
    public void userIsCreatedFoundKeptUpAndDeleted() throws Exception {
        // The nanoTime suffix keeps the name unique per run, which the single match of the
        // wild-card search below depends on.
        final String name = "kept" + System.nanoTime();
        final UserKey key = new UserKey(new UserName(name), new OrgName("Org1"));

        // Creates and commits the user with its contact and preference; the uid returned is
        // compared in each later look-up.
        final String uid = Engine.inTransaction(new Callable<String>() {
            public String call() throws Exception {
                RsaUserImpl user = (RsaUserImpl) SYSTEM.createUser(key, Locale.US);
                user.setStatus(UserStatus.VERIFIED);
                PassMarkContact mail = new PassMarkContact();
                mail.setLabel("home");
                mail.setChannelType(PassMarkChannelType.EMAIL);
                mail.setAddress(name + "@example.com");
                mail.setActive(true);
                mail.setPersistent(true);
                user.addContact(mail);
                UserPreferenceImpl optIn = new UserPreferenceImpl();
                // The value P is read back in the next step and expected to be null once the user
                // is deleted.
                optIn.setMilter("P");
                user.setUserPreference(optIn);
                user.commit();
                return user.getUID();
            }
        });

        // found by name, with all it was given; the change history tells of the creation
        Engine.inTransaction(new Callable<Void>() {
            public Void call() throws Exception {
                // Looked up in a fresh transaction, so the values checked come from what the
                // commit above stored.
                RsaUserImpl user = (RsaUserImpl) SYSTEM.getUserByName(key);
                assertEquals(uid, user.getUID());
                assertEquals(uid, SYSTEM.getUserIdByName(key));
                assertEquals(UserStatus.VERIFIED, user.getStatus());
                assertEquals(Locale.US, user.getLocale());
                assertEquals("P", user.getUserPreference().getMilter());
                assertEquals(name + "@example.com",
                        user.findContactByLabel(PassMarkChannelType.EMAIL, "home").getAddress());
                // The test expects the last history entry after creation to carry type CZTV.
                assertEquals("CZTV", lastChange(user).getChangeType());
                return null;
            }
        });

        // kept up in a session of the user (of Group1 from now on): the commit logs the change and
        // audits it
        final List<String> audited = auditEvents();
        Engine.inTransaction(new Callable<Void>() {
            public Void call() throws Exception {
                // Opening a session is what places the user in Group1 from here on.
                PassMarkUser user = open(key).getRsaUser();
                user.setLocale(Locale.FRANCE);
                user.setStatus(UserStatus.LOCKOUT);
                user.commit();
                // The change history after this commit is expected to end with an entry of type
                // GLB.
                assertEquals("GLB", lastChange(user).getChangeType());
                return null;
            }
        });
        // The collected event list is the failure message, so a miss shows which events were
        // written.
        assertTrue(audited.toString(), audited.contains("LOCKING_OUT_USER_ID"));
        assertTrue(audited.toString(), audited.contains("CHANGED_LOCALE"));

        // renamed: found by its new name only, also by the admin look-up
        final UserKey renamed = new UserKey(new UserName(name + "r"), new OrgName("Org1"));
        Engine.inTransaction(new Callable<Void>() {
            public Void call() throws Exception {
                // Read in a new transaction to prove the locale and lockout were committed before
                // the rename.
                RsaUserImpl user = (RsaUserImpl) SYSTEM.getUserByName(key);
                assertEquals(UserStatus.LOCKOUT, user.getStatus());
                assertEquals(Locale.FRANCE, user.getLocale());
                user.setUserNameAndCommit(name + "r");
                // Within the same transaction the old name no longer resolves, while the new name
                // gives the same uid.
                assertNull(SYSTEM.getUserByName(key));
                assertEquals(uid, SYSTEM.getUserIdByName(renamed));

                // The pattern is the old name plus %, so kept123 with % also matches kept123r;
                // exactly one match is expected because the name is unique to this run.
                Map<Users, UserChangeHistory> found = ((RsaSystemImpl) SYSTEM).getUsersListByWildCardStr(name + "%", "Org1");
                assertEquals(1, found.size());
                Map.Entry<Users, UserChangeHistory> entry = found.entrySet().iterator().next();
                assertEquals(name + "r", entry.getKey().getUsername());
                // The history entry paired with the user is expected to be of type U after the
                // rename.
                assertEquals("U", entry.getValue().getChangeType());
                return null;
            }
        });

        // deleted in a session: its preferences and contacts go with it
        Engine.inTransaction(new Callable<Void>() {
            public Void call() throws Exception {
                // Deleted through a session of the renamed key, since the old name no longer finds
                // the user.
                open(renamed).getRsaUser().delete();
                return null;
            }
        });
        Engine.inTransaction(new Callable<Void>() {
            public Void call() throws Exception {
                // The deleted user is still found by name, now with status DELETED, no preference
                // value and no contacts.
                RsaUserImpl user = (RsaUserImpl) SYSTEM.getUserByName(renamed);
                assertEquals(UserStatus.DELETED, user.getStatus());
                assertNull(user.getUserPreference().getMilter());
                assertEquals(0, user.findContacts(null, false, false).length);
                return null;
            }
        });
    }

    /** A user without an org is found by its id (the legacy name of the login). */
    @Test
    public void legacyUserIsFoundById() throws Exception {
        // Unique per run, so createUser by id alone always makes a new user.
        final String id = "legacyid" + System.nanoTime();
        final String uid = Engine.inTransaction(new Callable<String>() {
            public String call() throws Exception {
                RsaUserImpl user = (RsaUserImpl) SYSTEM.createUser(id);
                user.commit();
                return user.getUID();
            }
        });
        Engine.inTransaction(new Callable<Void>() {
            public Void call() throws Exception {
                assertEquals(uid, ((RsaUserImpl) SYSTEM.getUserById(id)).getUID());
                return null;
            }
        });
    }

    private static RsaSession open(UserKey key) throws Exception {
        // Fixed address and agent with no cookie or print; only the session, not its device,
        // matters here.
        DeviceRequest request = new DeviceRequest();
        request.setIpAddress("10.4.4.4");
        request.setUserAgent("Mozilla/5.0 (X11; Linux x86_64; rv:115.0) Gecko/20100101 Firefox/115.0");
        return SYSTEM.createSession(key, UserType.PERSISTENT, request, new GroupName("Group1"), Locale.US);
    }

    private static UserChangeHistory lastChange(PassMarkUser user) throws Exception {
        // Last entry of the history; a user with no history makes get throw, since the index
        // becomes minus one.
        List history = user.getChangeHistory();
        return (UserChangeHistory) history.get(history.size() - 1);
    }

    /** Collects the event types of the audit lines written from now on (this JVM). */
    private static List<String> auditEvents() {
        final List<String> events = new ArrayList<String>();
        Logger.getLogger(AuditLogger.class).addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                // Records the eventtypetag MDC value of each audit line; String.valueOf turns a
                // missing tag into the text null.
                events.add(String.valueOf(event.getMDC("eventtypetag")));
            }

            public void close() {
            }

            // No layout is needed because only the MDC value is kept, never formatted text.
            public boolean requiresLayout() {
                return false;
            }
        });
        return events;
    }
}
