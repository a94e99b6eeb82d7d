/*
 * Checks that records in the old layout are brought up to date when the engine meets them, with
 * one engine started for the whole class. The first test writes an old-layout device row straight
 * through JDBC. It then loads the device inside a transaction and checks that the creation fields
 * were copied into the last-request fields. Next it analyzes an old-API enrolment carrying that
 * device's cookie token and reads the saved browser column back. The second test needs no
 * database; it maps an old payment event, an old challenge event and an old policy action to the
 * new API.
 */
package com.taldania.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.taldania.api.DevicePrint;
import com.taldania.api.PolicyAction;
import com.taldania.api.PolicyResult;
import com.taldania.dao.api.DeviceValue;
import com.taldania.impl.PassMarkDeviceImpl;
import com.taldania.impl.PassMarkSystemImpl;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkDeviceRequest;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserName;
import com.rsa.csd.api.event.EventData;
import com.rsa.csd.api.event.EventType;
import com.rsa.csd.api.event.attribute.transaction.OtherAccountBankType;
import com.rsa.csd.api.events.AuthEvent;
import com.rsa.csd.api.events.ProfileEvent;
import com.rsa.csd.api.events.TransactionEvent;
import com.rsa.csd.api.policy.ActionCode;
import com.rsa.csd.example.Engine;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Old records brought to the present layout where the engine meets them: a device row of the
 * old layout (the creation columns only, none of the last-request ones) when the device is loaded, an old-API event when it is analyzed, an old policy action as an action code.
 */
public class MigrationTest {

    /**
     * Set by start before any test runs, and used by the first test to fetch the data source and
     * transaction manager beans.
     */
    private static ClassPathXmlApplicationContext host;

    /**
     * Runs once for the class, so both tests share one started engine and its context.
     */
    @BeforeClass
    public static void start() {
        host = Engine.start();
    }

    /**
     * Runs once after every test in the class, pairing with start.
     */
    @AfterClass
    public static void stop() {
        Engine.stop();
    }

    @Test
    public void oldDeviceRowIsMigratedWhenTheDeviceIsLoaded() throws Exception {
        // far above the ids the DEVICEID sequence hands out
        final String id = BigInteger.valueOf(4000000000000000000L + System.nanoTime() % 1000000000000000000L).toString();
        // Written to the created column and expected back as the device's last date, since an old
        // row has no last-request date.
        Timestamp created = Timestamp.valueOf("2006-03-06 06:39:30");
        // Writing through plain JDBC leaves the newer columns empty, as an old row would have
        // them.
        JdbcTemplate db = new JdbcTemplate((DataSource) host.getBean("dataSource"));
        // the oldest rows hold the plain user agent in the browser column
        db.update("INSERT INTO DESKTOPS (pmid, browser, IP_ADDRESS, created) VALUES (?, ?, ?, ?)",
                new BigInteger(id), "Mozilla/4.0 (compatible; MSIE 6.0)", "203.0.113.5", created);

        // The device is loaded in a transaction from the engine's own manager, and getDeviceValue
        // is read before that transaction ends.
        DeviceValue dv = new TransactionTemplate((PlatformTransactionManager) host.getBean("transactionManager"))
                .execute(new TransactionCallback<DeviceValue>() {
                    public DeviceValue doInTransaction(TransactionStatus status) {
                        try {
                            return ((PassMarkDeviceImpl) PassMarkSystemFactory.getInstance().getDeviceById(id)).getDeviceValue();
                        } catch (Exception e) {
                            // doInTransaction cannot throw checked exceptions, so they are
                            // wrapped; the unchecked exception makes the template roll back and
                            // fails the test.
                            throw new RuntimeException(e);
                        }
                    }
                });

        // the last request is taken to be the creating one
        assertEquals("Mozilla/4.0 (compatible; MSIE 6.0)", dv.getCreateHeaderUserAgent());
        // No last user agent was stored, so a matching value can only come from the browser
        // column.
        assertEquals("Mozilla/4.0 (compatible; MSIE 6.0)", dv.getLastHeaderUserAgent());
        assertEquals(created, dv.getLastDate());
        assertEquals("203.0.113.5", dv.getLastIpAddress());
        // The last device print is parsed back from its stored form, and the print built from an
        // old row has SUPPRESSED set to false.
        assertEquals("false", new DevicePrint(dv.getLastDevicePrint()).get(DevicePrint.Type.SUPPRESSED));

        // an old-API enrolment from the device is analyzed (not ERROR) and saves the migrated row
        final PassMarkSystemImpl system = (PassMarkSystemImpl) PassMarkSystemFactory.getInstance();
        // The nanoTime suffix gives each run a fresh user name, so createUser does not meet a user
        // left behind by an earlier run.
        final UserKey key = new UserKey(new UserName("migrated" + System.nanoTime()), new OrgName("Org1"));
        PolicyResult enrolment = Engine.inTransaction(new Callable<PolicyResult>() {
            public PolicyResult call() throws Exception {
                // The user is created and committed before the event is analyzed for that key.
                system.createUser(key, Locale.US).commit();
                PassMarkDeviceRequest request = new PassMarkDeviceRequest();
                request.put("ipAddress", "203.0.113.9");
                // The cookie token read from the migrated device ties this request to the old row
                // rather than to a new device.
                request.put("cookieToken", ((PassMarkDeviceImpl) system.getDeviceById(id)).getToken());
                return system.getEventRiskPolicyResult(key, request, new ProfileEvent(ProfileEvent.ENROLL));
            }
        });
        assertSame(PolicyAction.ALLOW, enrolment.getAction());
        // The saved browser column is fed back through setCreateBrowser to check that its stored
        // format still yields the plain user agent.
        DeviceValue stored = new DeviceValue();
        stored.setCreateBrowser(db.queryForObject("SELECT browser FROM DESKTOPS WHERE pmid = ?", String.class, new BigInteger(id)));
        assertEquals("Mozilla/4.0 (compatible; MSIE 6.0)", stored.getCreateHeaderUserAgent());
    }

    @Test
    public void oldEventAndPolicyActionMapToTheNewApi() throws Exception {
        // An external payment is expected to map to PAYMENT with the other account at another
        // bank.
        TransactionEvent payment = new TransactionEvent(TransactionEvent.PAYMENT_EXTERNAL);
        // Old-API attributes are a raw map keyed by the event's constants.
        Map attributes = new HashMap();
        attributes.put(TransactionEvent.AMOUNT, Integer.valueOf(12500));
        attributes.put(TransactionEvent.CURRENCY, "USD");
        payment.setAttributes(attributes);

        EventData data = EventMigrator.getEventDataFromEvent(payment);
        assertSame(EventType.PAYMENT, data.getEventType());
        // The amount arrives unscaled: 12500 in, 12500 out.
        assertEquals(12500, data.getTransactionData().getAmount().getAmount());
        assertEquals("USD", data.getTransactionData().getAmount().getCurrency());
        assertSame(OtherAccountBankType.OTHER_BANK, data.getTransactionData().getOtherAccountBankType());
        // the value the event inspector gives the analyzer and the log as transfer.other.bank
        assertEquals("OTHER_BANK", data.getTransactionData().getOtherAccountBankType().getValue());

        // ALLOW_MONITOR has no direct counterpart and maps to REVIEW.
        assertSame(ActionCode.REVIEW, PolicyMigrator.getActionCodeFromPolicyAction(PolicyAction.ALLOW_MONITOR));
        // the answer to a challenge is authentication feedback
        assertSame(EventType.EXTRA_AUTH, EventMigrator.getEventDataFromEvent(new AuthEvent(AuthEvent.AUTH_CHALLENGE)).getEventType());
    }
}
