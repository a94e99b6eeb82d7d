/*
 * Integration tests that start the Spring host context once and then drive the DAOs that
 * DAOFactory hands out, checking that what one step writes is what a later step reads. Three
 * static handles set in the @BeforeClass method are shared by every test: a TransactionTemplate, a
 * JdbcTemplate and the Hibernate SessionFactory. Each write is wrapped by inTransaction, so it has
 * committed before the next step reads. Some DAO calls run with no wrapping, and plain SQL
 * bypasses the DAOs to read stored columns, set delete flags, insert event rows and remove test
 * rows. The RUN suffix keeps names apart from rows left by earlier runs.
 */
package com.rsa.csd.dao.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rsa.csd.api.BillingValue;
import com.rsa.csd.api.GroupKey;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.GroupValue;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.OrgValue;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserName;
import com.rsa.csd.api.event.notification.NotificationReason;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.MCFConfigService;
import com.rsa.csd.dao.api.BillingDAO;
import com.rsa.csd.dao.api.CallerDAO;
import com.rsa.csd.dao.api.GroupDAO;
import com.rsa.csd.dao.api.OrgDAO;
import com.rsa.csd.dao.api.SessionDAO;
import com.rsa.csd.dao.api.value.BillingTransactionValue;
import com.rsa.csd.dao.api.value.CallerValue;
import com.rsa.csd.dao.api.value.SessionValue;
import com.rsa.csd.dao.api.value.TransactionValue;
import com.rsa.csd.dao.hibernate.domain.EventLog;
import com.rsa.csd.dao.hibernate.domain.EventNotification;
import com.rsa.csd.utils.Base64;
import com.taldania.config.ConfigUtils;
import com.taldania.config.bean.ConfigSpace;
import com.taldania.config.bean.ConfigSpaceTree;
import com.taldania.dao.api.BindingDAO;
import com.taldania.dao.api.BindingValue;
import com.taldania.dao.api.ContactsDAO;
import com.taldania.dao.api.ContactsValue;
import com.taldania.dao.api.DAOFactory;
import com.taldania.dao.api.DeviceDAO;
import com.taldania.dao.api.DeviceValue;
import com.taldania.dao.api.EfnDAO;
import com.taldania.dao.api.EfnDataValue;
import com.taldania.dao.api.EfnMetaDataValue;
import com.taldania.dao.api.KeySeedDAO;
import com.taldania.dao.api.KeySeedValue;
import com.taldania.dao.api.UserDAO;
import com.taldania.dao.api.UserValue;
import com.taldania.dao.config.DAOConfigMSSQL;
import com.taldania.dao.db2.DB2BillingDAO;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.hibernate4.HibernateTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The Hibernate DAOs of DAOFactory against the PostgreSQL database of the host context
 * (applicationContext.xml, database "security"); each step runs in its own transaction, so what a
 * step reads back was committed by the step before.
 */
public class HostContextDAOTest {

    /**
     * Built on the context's HibernateTransactionManager with default settings, so each execute
     * commits when its callback returns and rolls back when the callback throws a
     * RuntimeException.
     */
    private static TransactionTemplate tx;
    /**
     * Plain SQL on the same DataSource as Hibernate, used where a test must see a column as
     * stored, change rows behind the DAOs' back, or delete what a test wrote.
     */
    private static JdbcTemplate jdbc;
    /**
     * getCurrentSession is only called inside inTransaction, where the transaction manager has
     * bound a session to the thread; the notDeleted filter is enabled on that session alone.
     */
    private static SessionFactory sessionFactory;

    /** Makes the names of this run unique in a database that keeps the rows of earlier runs. */
    private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

    /**
     * Runs once before any test of the class; every test relies on the three statics it sets. The
     * context is never closed, so its beans live for the whole class.
     */
    @BeforeClass
    public static void startHostContext() {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");
        // The bean names transactionManager, dataSource and sessionFactory must exist in
        // applicationContext.xml with these types, or getBean throws and no test runs.
        tx = new TransactionTemplate(context.getBean("transactionManager", HibernateTransactionManager.class));
        jdbc = new JdbcTemplate(context.getBean("dataSource", DataSource.class));
        sessionFactory = context.getBean("sessionFactory", SessionFactory.class);
    }

    /**
     * Runs the work in a transaction of its own and returns the work's result after the commit.
     * With the default propagation it would join a transaction already active on the thread, but
     * the tests call it from none.
     */
    private static <T> T inTransaction(final Callable<T> work) {
        return tx.execute(new TransactionCallback<T>() {
            @Override
            public T doInTransaction(TransactionStatus status) {
                try {
                    return work.call();
                } catch (Exception e) {
                    // Every exception, runtime ones included, is wrapped, so the
                    // TransactionTemplate rolls back and a caller always finds the work's own
                    // exception as the cause (the session test checks it this way).
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Test
    public void userWithDeviceAndBindingIsReadBack() {
        // DAOs are looked up by string key and cast; a key mapped to another type fails here with
        // a ClassCastException.
        final UserDAO users = (UserDAO) DAOFactory.getDAO("Users");
        final DeviceDAO devices = (DeviceDAO) DAOFactory.getDAO("Desktops");
        final BindingDAO bindings = (BindingDAO) DAOFactory.getDAO("Bindings");

        // User, device and binding are written in three separate transactions, so the binding step
        // refers to a user and a device that have already committed.
        final String uid = inTransaction(new Callable<String>() {
            public String call() throws Exception {
                UserValue user = new UserValue();
                user.setUserKey(new UserKey(new UserName("user-" + RUN), new OrgName("")));
                user.setQuestion("first pet?");
                user.setAnswer("rex");
                user.setVerified("V");
                user.setLocale("en_US");
                // The UID comes back as a string and is parsed with Integer.valueOf below, so it
                // must hold a decimal number.
                return users.add(user).getUID();
            }
        });
        final String deviceId = inTransaction(new Callable<String>() {
            public String call() throws Exception {
                DeviceValue device = new DeviceValue();
                device.setCreateBrowser("Mozilla/5.0");
                device.setCreateIpAddress("10.0.0.1");
                device.setGeneration(2);
                return devices.add(device).getDeviceID();
            }
        });
        inTransaction(new Callable<Void>() {
            public Void call() throws Exception {
                BindingValue binding = new BindingValue();
                binding.setUserId(Integer.valueOf(uid));
                binding.setDeviceID(deviceId);
                binding.setType(BindingValue.PERMANENT);
                binding.setDescription("home");
                bindings.add(binding);
                return null;
            }
        });

        // Read back in a new transaction and so a new session; the values come from the rows just
        // committed rather than from objects kept in memory by the writing steps.
        UserDAO.UserAndDeviceBindings read = inTransaction(new Callable<UserDAO.UserAndDeviceBindings>() {
            public UserDAO.UserAndDeviceBindings call() throws Exception {
                return users.getUserAndDeviceBindings(uid, null, 10);
            }
        });
        UserValue user = (UserValue) read.user.getValue();
        assertEquals("user-" + RUN, user.getUserKey().getUserName().toString());
        assertEquals("rex", user.getAnswer());
        assertEquals("first pet?", user.getQuestion());
        // One binding was added, so both the user's count and the list of device bindings hold
        // exactly one entry.
        assertEquals(1, user.getBindingsCount());
        assertEquals(1, read.deviceBindings.size());
        UserDAO.DeviceBindingValue deviceBinding = (UserDAO.DeviceBindingValue) read.deviceBindings.get(0);
        assertEquals(deviceId, deviceBinding.device.getDeviceID());
        assertEquals("home", deviceBinding.binding.getDescription());
        assertEquals(BindingValue.PERMANENT, deviceBinding.binding.getType());

        DeviceValue device = inTransaction(new Callable<DeviceValue>() {
            public DeviceValue call() throws Exception {
                return devices.get(deviceId);
            }
        });
        // Generation 2 is the value set when the device was added; the device's binding count
        // matches the user's.
        assertEquals(2, device.getGeneration());
        assertEquals(1, device.getBindingsCount());

        // Unbinding and binding again revives the row and counts it once more.
        inTransaction(() -> {
            // Removal and re-adding run in separate transactions, so the add finds the removal
            // committed.
            bindings.removeBinding(Integer.valueOf(uid), deviceId);
            return null;
        });
        inTransaction(() -> {
            BindingValue binding = new BindingValue();
            binding.setUserId(Integer.valueOf(uid));
            binding.setDeviceID(deviceId);
            binding.setType(BindingValue.PERMANENT);
            bindings.add(binding);
            return null;
        });
        // After one removal and one add the counts read 1 again on both sides, not 2.
        assertEquals(1, ((UserValue) inTransaction(() -> users.getUserAndDeviceBindings(uid, null, 10)).user.getValue())
                .getBindingsCount());
        assertEquals(1, inTransaction(() -> devices.get(deviceId)).getBindingsCount());
    }

    @Test
    public void sessionWithTransactionIsClaimedOnce() throws Exception {
        final SessionDAO sessions = (SessionDAO) DAOFactory.getDAO("Session");
        final String sessionId = "session-" + RUN;
        // Session and transaction are both stored with in-use "F". Expiration is one day ahead: 24
        // * 3600 * 1000L = 86,400,000 ms, computed in long arithmetic.
        inTransaction(new Callable<Void>() {
            public Void call() throws Exception {
                Timestamp now = new Timestamp(System.currentTimeMillis());
                TransactionValue transaction = new TransactionValue();
                transaction.setTransactionID("trx-" + RUN);
                transaction.setInUse("F");
                transaction.setCreateDate(now);
                SessionValue session = new SessionValue();
                session.setSessionID(sessionId);
                session.setInUse("F");
                session.setCreateDate(now);
                session.setExpiration(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
                List<TransactionValue> transactions = new ArrayList<TransactionValue>();
                transactions.add(transaction);
                session.setTransactionValueList(transactions);
                sessions.add(session);
                return null;
            }
        });

        // The first fullGet returns the session with its one transaction and, as the assertion on
        // isInUse shows, turns that transaction's flag from "F" to "T".
        SessionDAO.FullSessionValue full = inTransaction(new Callable<SessionDAO.FullSessionValue>() {
            public SessionDAO.FullSessionValue call() throws Exception {
                return sessions.fullGet(sessionId);
            }
        });
        assertEquals(sessionId, full.sessionValue.getSessionID());
        assertEquals(1, full.transactionValueList.size());
        TransactionValue transaction = (TransactionValue) full.transactionValueList.get(0);
        assertEquals("trx-" + RUN, transaction.getTransactionID());
        assertEquals("T", transaction.isInUse());

        // fullGet claimed the session: a second claim is refused
        try {
            // fail throws an AssertionError, which is no RuntimeException, so the catch below
            // cannot swallow it; only an exception from the second fullGet reaches the catch.
            inTransaction(new Callable<Void>() {
                public Void call() throws Exception {
                    sessions.fullGet(sessionId);
                    return null;
                }
            });
            fail("a session in use was claimed twice");
        } catch (RuntimeException e) {
            // inTransaction wrapped the DAO's exception, so the check is on the cause.
            assertTrue(e.getCause() instanceof PassMarkException.DatabaseException);
        }
    }

    /**
     * Key seeds are stored encrypted under the master key and read back decrypted. The test's key
     * is no default, has a short name the key manager never gives (lower case) and is removed again,
     * so the engine's keys stay as they are.
     */
    @Test
    public void keySeedIsStoredEncryptedAndReadBackDecrypted() throws Exception {
        // The key is added in a transaction, but the reads below call the DAO with no wrapping.
        final KeySeedDAO keys = (KeySeedDAO) DAOFactory.getDAO("MsgCodeKey");
        long now = System.nanoTime();
        // Two lower-case letters from the clock; the leading "" turns the char additions into
        // string concatenation rather than int arithmetic. Example: nanoTime 1000 gives 1000 % 26
        // = 12 ('m') and 1000 / 26 % 26 = 38 % 26 = 12 ('m'), so "mm".
        final String shortName = "" + (char) ('a' + now % 26) + (char) ('a' + now / 26 % 26);
        final String longName = "Test key " + RUN;
        // The finally block deletes by long name even when an assertion fails, so a failed run
        // leaves no key behind.
        try {
            inTransaction(() -> {
                keys.add(shortName, longName, seed("test"), Base64.byteArrayToBase64(new byte[16]), 'I');
                return null;
            });
            // Read through the DAO, the seed equals the plain 24-character text it was added with.
            assertEquals(seed("test"), keys.getByLongName(longName).getSeed());
            assertEquals(longName, keys.getByShortName(shortName).getLongName());
            // The SEED column as stored differs from that text, which shows that the DAO changes
            // the seed on write and undoes the change on read.
            assertFalse(seed("test").equals(jdbc.queryForObject(
                    "select SEED from MSG_CODE_KEYS where LONGNAME = ?", String.class, longName)));
            // Every default key must also come back with a seed, so reading the engine's own keys
            // goes through the same path without failing.
            for (KeySeedValue key : keys.getDefaults()) {
                assertNotNull(key.getSeed());
            }
        } finally {
            jdbc.update("delete from MSG_CODE_KEYS where LONGNAME = ?", longName);
        }
    }

    /** Every key of the host context's DAO configuration resolves to its shared DAO. */
    @Test
    public void everyRegisteredKeyResolvesToItsDao() {
        // DAOConfigMSSQL is built fresh here; its map is expected to hold 22 keys, each compared
        // by identity with what DAOFactory returns.
        Map<String, Object> registered = new DAOConfigMSSQL().getDAOs();
        assertEquals(22, registered.size());
        for (Map.Entry<String, Object> entry : registered.entrySet()) {
            // Billing is left out of the identity check because the factory hands back a
            // DB2BillingDAO for it, as checked after the loop.
            if (!"Billing".equals(entry.getKey())) {
                // The key is the assertion message, so a failure names the DAO that differs.
                assertSame(entry.getKey(), entry.getValue(), DAOFactory.getDAO(entry.getKey()));
            }
        }
        // the report of the SQL Server configuration reads an SQL Server URL; see applicationContext.xml
        assertTrue(DAOFactory.getDAO("Billing") instanceof DB2BillingDAO);
    }

    /** A session that enables the notDeleted filter reads no soft-deleted org or group. */
    @Test
    public void notDeletedFilterLeavesOutSoftDeletedOrgsAndGroups() throws Exception {
        final OrgDAO orgs = (OrgDAO) DAOFactory.getDAO("Orgs");
        final GroupDAO groups = (GroupDAO) DAOFactory.getDAO("Groups");
        final OrgName branch = new OrgName("Closing-" + RUN);
        // The org and both groups commit together; the names are unique through RUN, so the SQL
        // below can find the org by name.
        inTransaction(() -> {
            orgs.add(new OrgValue(null, branch, null, null));
            groups.add(new GroupValue(null, new GroupKey(new GroupName("Open"), branch), null, null));
            groups.add(new GroupValue(null, new GroupKey(new GroupName("Closed"), branch), null, null));
            return null;
        });
        // Sets DELETE_FLAG only on the group "Closed" of this run's org; the subquery picks the
        // org by its unique name.
        jdbc.update("update GROUPS set DELETE_FLAG = now() where GROUP_NAME = 'Closed'"
                + " and ORG_ID = (select ORG_ID from ORGS where ORG_NAME = ?)", branch.toString());
        // Called with no transaction and no filter, so the flagged group is still returned: two
        // names.
        assertEquals(2, orgs.getAllGroupsbyOrg(branch).size());
        // The filter is enabled on this transaction's session only, so here just "Open" comes
        // back; the next transaction starts without it.
        assertEquals(Arrays.asList("Open"), inTransaction(() -> {
            sessionFactory.getCurrentSession().enableFilter("notDeleted");
            return orgs.getAllGroupsbyOrg(branch);
        }));

        // Now the org itself is flagged, and getAll under the filter must not mention its name
        // anywhere in the list's text.
        jdbc.update("update ORGS set DELETE_FLAG = now() where ORG_NAME = ?", branch.toString());
        assertFalse(inTransaction(() -> {
            sessionFactory.getCurrentSession().enableFilter("notDeleted");
            return orgs.getAll().toString();
        }).contains(branch.toString()));
    }

    /** Orgs and groups are what the config load checks the space names against. */
    @Test
    public void orgsAndGroupsNameTheSpacesOfTheConfigTree() throws Exception {
        final OrgDAO orgs = (OrgDAO) DAOFactory.getDAO("Orgs");
        final GroupDAO groups = (GroupDAO) DAOFactory.getDAO("Groups");
        final String branch = "Branch-" + RUN;
        final GroupKey tellers = new GroupKey(new GroupName("Tellers"), new OrgName(branch));
        inTransaction(() -> {
            // The branch has Org1 as parent, so Org1 must already exist in the database.
            orgs.add(new OrgValue(null, new OrgName(branch), "a branch", new OrgName("Org1")));
            groups.add(new GroupValue(null, tellers, "tellers", null));
            return null;
        });
        // Loaded by key in a new transaction, changed and updated, then read again outside any
        // transaction below.
        inTransaction(() -> {
            GroupValue group = groups.get(tellers);
            group.setDescr("front desk");
            groups.update(group);
            return null;
        });

        assertEquals("front desk", groups.get(tellers).getDescr());
        // A key with no row gives null, not an exception.
        assertNull(groups.get(new GroupKey(new GroupName("Nobody"), new OrgName(branch))));
        // The DAO calls above, made outside inTransaction, leave no transaction bound to the
        // thread.
        assertFalse(TransactionSynchronizationManager.isActualTransactionActive());
        // The hierarchy is listed from the top down: Org1 first, then the branch.
        assertEquals(Arrays.asList("Org1", branch), orgs.getOrgAndParentHeirarchy(new OrgName(branch)));
        assertEquals(Arrays.asList("Tellers"), orgs.getAllGroupsbyOrg(new OrgName(branch)));
        // Example: for branch "Branch-abc" the qualified name is "Org1/Branch-abc".
        assertEquals("Org1/" + branch, ConfigUtils.getOrgsQualifiedName(branch));
        // Each space path follows the org hierarchy below PMRoot, with the group under its org, so
        // the tree passes; placing the branch directly under PMRoot, without Org1, fails.
        assertTrue(ConfigUtils.validateSpaceNames(tree("PMRoot", "PMRoot/Org1/" + branch, "PMRoot/Org1/" + branch + "/Tellers")));
        assertFalse(ConfigUtils.validateSpaceNames(tree("PMRoot", "PMRoot/" + branch)));
    }

    /** The config services of the host read a sub-org's value from its parent org. */
    @Test
    public void configServicesReadTheValuesOfParentOrgs() throws Exception {
        final OrgDAO orgs = (OrgDAO) DAOFactory.getDAO("Orgs");
        final String sub = "CfgTestSub-" + RUN;
        inTransaction(() -> {
            // CfgTestOrg has a fixed name, so it survives from earlier runs and is only added when
            // absent; the sub-org is new each run.
            if (orgs.get(new OrgName("CfgTestOrg")) == null) {
                orgs.add(new OrgValue(null, new OrgName("CfgTestOrg"), "config service test", null));
            }
            orgs.add(new OrgValue(null, new OrgName(sub), "a sub-org", new OrgName("CfgTestOrg")));
            return null;
        });
        MCFConfigService service = GenConfigServiceFactory.createSVCHandler(MCFConfigService.class);
        service.setRegionContext(sub);
        // maxUserFailureCount@CfgTestOrg=5 in src/test/resources/genConfigServices.properties, 3 globally
        assertEquals(5, service.getMaxUserFailureCount());
    }

    /**
     * Builds a tree with one ConfigSpace per name, in the given order, setting nothing but the
     * space name.
     */
    private static ConfigSpaceTree tree(String... spaceNames) throws Exception {
        ConfigSpaceTree tree = new ConfigSpaceTree();
        for (String name : spaceNames) {
            ConfigSpace space = new ConfigSpace();
            space.setSpaceName(name);
            tree.addConfigSpace(space);
        }
        return tree;
    }

    @Test
    public void contactsOfAUserAreAddedChangedAndRemoved() throws Exception {
        final UserDAO users = (UserDAO) DAOFactory.getDAO("Users");
        final ContactsDAO contacts = (ContactsDAO) DAOFactory.getDAO("Contacts");
        final UserKey key = new UserKey(new UserName("contact-" + RUN), new OrgName("Org1"));
        // The contact is built before the user exists, and the same object is later changed,
        // updated and removed, so every step refers to one row.
        final ContactsValue email = new ContactsValue(key, 0, 0, "EMAIL", 0, "home", "a@example.com", 0, "T", 0, "USER");
        // The user must exist before a contact can be added for its key.
        inTransaction(() -> {
            UserValue user = new UserValue();
            user.setUserKey(key);
            user.setVerified("V");
            return users.add(user);
        });
        inTransaction(() -> contacts.add(email));
        email.setChannelAddress("b@example.com");
        // update reports success with true.
        assertTrue(inTransaction(() -> contacts.update(email)));

        // One contact, with the changed address; the label it was added with is unchanged.
        List<ContactsValue> read = inTransaction(() -> contacts.get(key));
        assertEquals(1, read.size());
        assertEquals("b@example.com", read.get(0).getChannelAddress());
        assertEquals("home", read.get(0).getChannelLabel());

        inTransaction(() -> {
            contacts.remove(email);
            return null;
        });
        // After removal the lookup gives an empty list, not null.
        assertTrue(inTransaction(() -> contacts.get(key)).isEmpty());
    }

    @Test
    public void efnVersionIsStoredReadAndCleanedUp() throws Exception {
        // This test calls the DAO directly, with no inTransaction around any step.
        EfnDAO efn = (EfnDAO) DAOFactory.getDAO("Efn");
        String type = "test-" + RUN;
        Timestamp now = new Timestamp(System.currentTimeMillis());
        EfnMetaDataValue meta = new EfnMetaDataValue();
        meta.setType(type);
        meta.setLocalVersion(1);
        meta.setUpdateStatus(EfnMetaDataValue.STATUS_SUCCESSFUL_WITH_RETURN_ROWS);
        meta.setPulledRowNum(1);
        meta.setLocalUpdateDate(now);
        EfnDataValue element = new EfnDataValue();
        element.setDataType(type);
        element.setDataValue("10.0.0.9");
        element.setVersion(1);
        element.setRiskScore(900);
        element.setCreateDate(now);
        // Expires one hour after creation: 3600 * 1000L = 3,600,000 ms.
        element.setExpiryDate(new Timestamp(now.getTime() + 3600 * 1000L));
        element.setLocalUpdateDate(now);

        // One element of version 1 and its metadata are stored in the same call.
        efn.putAllEfnElements(Arrays.asList(element), meta);
        // with fewer than four versions stored, no transaction stays open on the thread
        assertFalse(TransactionSynchronizationManager.isActualTransactionActive());

        assertEquals(1, efn.getLastLocalMetaData(type).getLocalVersion());
        assertEquals(900, efn.getEfnDataValue(type, "10.0.0.9", 1).getRiskScore());
        assertEquals(1, efn.getAllEfnElements(type, 1).size());
        // cleanup for type and version 1 removes the one element read just before.
        efn.cleanup(type, 1);
        assertTrue(efn.getAllEfnElements(type, 1).isEmpty());
    }

    @Test
    public void callerCredentialsFallBackToTheCallerOfNoOrg() throws Exception {
        CallerDAO callers = (CallerDAO) DAOFactory.getDAO("Caller");
        String name = "caller-" + RUN;
        // Two callers with the same name: one with a null org, which the later lookups fall back
        // to, and one for Org1.
        callers.addCaller(new CallerValue(name, "global-secret", "salt", null));
        callers.addCaller(new CallerValue(name, "org-secret", "salt", "Org1"));

        // The org's own caller wins for Org1; any org without one gets the caller of no org.
        assertEquals("org-secret", callers.getCallerByName(name, "Org1").getCredential());
        assertEquals("global-secret", callers.getCallerByName(name, "OtherOrg").getCredential());
        assertTrue(callers.callerExists(new CallerValue(name, "global-secret", "OtherOrg")));

        // The caller is looked up again so that its id is known; the update is then checked by
        // reading by id.
        CallerValue caller = callers.getCallerByName(name, "Org1");
        caller.setCredential("new-secret");
        callers.updateCaller(caller);
        assertEquals("new-secret", callers.getCallerById(caller.getId()).getCredential());
        // Once Org1's caller is deleted, Org1 falls back to the caller of no org.
        callers.deleteCaller(name, "Org1");
        assertEquals("global-secret", callers.getCallerByName(name, "Org1").getCredential());
        // an org without its own caller deletes nothing, not the global caller
        callers.deleteCaller(name, "OtherOrg");
        assertEquals("global-secret", callers.getCallerByName(name, "OtherOrg").getCredential());
    }

    /** Event log rows are written by the risk engine; here they are read and joined only. */
    @Test
    public void eventLogIsReadOnlyAndJoinsItsCaseNotifications() throws Exception {
        // Hex of nanoTime plus RUN gives an id unique to this run.
        final String eventId = Long.toHexString(System.nanoTime()) + RUN;
        // The row is inserted with SQL because the DAO refuses writes, as checked below.
        jdbc.update("insert into EVENT_LOG (EVENT_ID, SYS_CREATION_DATE, LASTMODIFIED, USER_ID, ORG_ID, EVENT_TIME,"
                + " SHORT_DATE, USER_HASH, EVENT_TYPE, PRELIMINARY_SCORE, RISK_SCORE, POLICY_ACTION)"
                + " values (?, now(), now(), ?, 'Org1', now(), '20260101', 1, 'SESSION_SIGNIN', 100, 900, 'REVIEW')",
                eventId, "user-" + RUN);
        // Cast to the Hibernate class to reach get, insert and getHibernateTemplate.
        final EventLogHibernate events = (EventLogHibernate) DAOFactory.getDAO("EventLog");
        EventLog event = events.get(eventId);
        assertEquals(900, event.getRiskScore());
        assertEquals("REVIEW", event.getPolicyAction());
        try {
            // insert must throw UnsupportedOperationException; the AssertionError of fail is not
            // caught here.
            events.insert(event);
            fail("an event was written");
        } catch (UnsupportedOperationException expected) {
        }

        final EventNotificationHibernate notifications = (EventNotificationHibernate) DAOFactory.getDAO("EventNotification");
        final EventNotification notification = new EventNotification();
        notification.setEventId(eventId);
        notification.setNotificationReason(NotificationReason.EVENT);
        notification.setNotificationQueue("CM");
        notification.setNotificationDate(new Date());
        notification.setShortDate("20260101");
        // The notification commits in its own transaction before the named query reads it.
        inTransaction(() -> notifications.create(notification));
        // The named query returns rows as Object arrays; index 2 is compared with the event id.
        List<?> queued = inTransaction(() -> events.getHibernateTemplate().findByNamedQuery("GetNewNotification"));
        boolean found = false;
        for (Object row : queued) {
            // The OR keeps found true once any row matches, whatever rows follow.
            found |= eventId.equals(((Object[]) row)[2]);
        }
        assertTrue(found);
    }

    /** The billing report per org, and the billing row of an out-of-band transaction. */
    @Test
    public void billingCountsTheUsersOfAnOrgAndKeepsTransactionRows() throws Exception {
        final OrgDAO orgs = (OrgDAO) DAOFactory.getDAO("Orgs");
        final UserDAO users = (UserDAO) DAOFactory.getDAO("Users");
        final String org = "Bill-" + RUN;
        UserValue user = new UserValue();
        user.setUserKey(new UserKey(new UserName("billed-" + RUN), new OrgName(org)));
        user.setVerified("V");
        // Org and user commit together; the value returned by add is kept for the facts update
        // that follows.
        final UserValue added = inTransaction(() -> {
            orgs.add(new OrgValue(null, new OrgName(org), null, null));
            return users.add(user);
        });
        // Runs in a later transaction than the one that added the user.
        inTransaction(() -> users.updateUserFacts(added));

        BillingValue report = null;
        // Rows are matched by FI name "Bank." plus the org; if several match, the last one wins.
        for (Object row : ((BillingDAO) DAOFactory.getDAO("Billing")).getBillingDetails("Acme", null, 6, "Bank")) {
            if (("Bank." + org).equals(((BillingValue) row).getFIName())) {
                report = (BillingValue) row;
            }
        }
        // One verified user in the new org: one enrolled, one billable, none on mobile.
        assertEquals(1, report.getEnrolledUsers());
        assertEquals(1, report.getBillableUsers());
        assertEquals(0, report.getMobileEnrolledUsers());

        // Cast to the Hibernate implementation to reach its create, find and update methods.
        final BillingTransHibernateDAOImpl billing = (BillingTransHibernateDAOImpl) DAOFactory.getDAO("OobBilling");
        final String transactionId = "bill-" + RUN;
        final BillingTransactionValue row = new BillingTransactionValue("billing-" + RUN, transactionId, new Date(),
                new Date(), "OOB", "OOBEMAIL", "a@example.com", "hash", "SENT", "OK", null, "Group1", "Org1");
        inTransaction(() -> {
            billing.createBillingTransaction(row);
            return null;
        });
        // Read and update run outside inTransaction; the raw column then confirms that the new
        // call status was stored.
        BillingTransactionValue read = billing.findBillingByTranasaction(transactionId);
        read.setCallStatus("DELIVERED");
        billing.updateBillingTransaction(read);
        assertEquals("DELIVERED", jdbc.queryForObject(
                "select CALL_STATUS from BILLING_TRANSACTIONS where TRANSACTION_ID = ?", String.class, transactionId));
    }

    /** A seed is used as an AES key, so it has 24 characters. */
    private static String seed(String kind) {
        // The 25 dashes make the text at least 26 characters long, so substring never runs short.
        // Example: with an eight-character RUN, "test-" (5) plus RUN (8) plus "-" (1) is 14
        // characters, followed by 10 dashes.
        return (kind + "-" + RUN + "-------------------------").substring(0, 24);
    }
}
